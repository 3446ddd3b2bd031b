/*
 * Holds typed references to the views of the firewall fragment layout: a ConstraintLayout root
 * with a RelativeLayout header, a RecyclerView list, an ImageView and a header TextView. inflate
 * builds the tree from R.layout.fragment_firewall and passes it to bind. bind looks up each child
 * by id in a fixed order. If all four are present it returns a binding; otherwise it throws for
 * the first id not found.
 */
package com.honeywell.tools.ssclient.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.honeywell.tools.ssclient.R;

public final class FragmentFirewallBinding implements ViewBinding {
  /**
   * The root of the fragment layout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The header layout.
   */
  @NonNull
  public final RelativeLayout layoutHeader;

  /**
   * List of firewall entries.
   */
  @NonNull
  public final RecyclerView listFirewall;

  /**
   * Image view in the header.
   */
  @NonNull
  public final ImageView textGmail;

  /**
   * Header text for the firewall list.
   */
  @NonNull
  public final TextView textHeaderFirewall;

  private FragmentFirewallBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout layoutHeader, @NonNull RecyclerView listFirewall,
      @NonNull ImageView textGmail, @NonNull TextView textHeaderFirewall) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.listFirewall = listFirewall;
    this.textGmail = textGmail;
    this.textHeaderFirewall = textHeaderFirewall;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirewallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirewallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; when attaching is asked for, it is done explicitly
    // afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_firewall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirewallBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // Lookup order decides which id is reported: if both layout_header and list_firewall are
      // missing, only layout_header appears in the exception.
      id = R.id.layout_header;
      RelativeLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.list_firewall;
      RecyclerView listFirewall = ViewBindings.findChildViewById(rootView, id);
      if (listFirewall == null) {
        break missingId;
      }

      id = R.id.text_gmail;
      ImageView textGmail = ViewBindings.findChildViewById(rootView, id);
      if (textGmail == null) {
        break missingId;
      }

      id = R.id.text_header_firewall;
      TextView textHeaderFirewall = ViewBindings.findChildViewById(rootView, id);
      if (textHeaderFirewall == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a ConstraintLayout, and
      // it runs only after all four lookups have succeeded.
      return new FragmentFirewallBinding((ConstraintLayout) rootView, layoutHeader, listFirewall,
          textGmail, textHeaderFirewall);
    }
    // Turns the numeric id saved before the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
