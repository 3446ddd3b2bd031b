/*
 * Turns an inflated list_firewall layout into one object with a typed field for the card root and
 * for each of its five required children. Both inflate overloads end in bind, which can also be
 * called directly on a root that is already inflated. bind looks up each child by id and throws a
 * NullPointerException naming the first id it cannot find, so a returned binding never holds a
 * null field.
 */
package com.honeywell.tools.ssclient.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.honeywell.tools.ssclient.R;

public final class ListFirewallBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * bind fills this with the root view itself, not with a child lookup, so it is the same card
   * that getRoot returns.
   */
  @NonNull
  public final CardView constraint;

  @NonNull
  public final LinearLayout llLayout;

  @NonNull
  public final TextView textPath;

  @NonNull
  public final TextView textPort;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textUrl;

  private ListFirewallBinding(@NonNull CardView rootView, @NonNull CardView constraint,
      @NonNull LinearLayout llLayout, @NonNull TextView textPath, @NonNull TextView textPort,
      @NonNull TextView textStatus, @NonNull TextView textUrl) {
    this.rootView = rootView;
    this.constraint = constraint;
    this.llLayout = llLayout;
    this.textPath = textPath;
    this.textPort = textPort;
    this.textStatus = textStatus;
    this.textUrl = textUrl;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListFirewallBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListFirewallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use the parent's layout params, while attaching
    // is left to the explicit addView below.
    View root = inflater.inflate(R.layout.list_firewall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListFirewallBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The root must itself be a CardView, or this cast fails before any id is checked.
      CardView constraint = (CardView) rootView;

      // Ids are checked in this fixed order, and id keeps the last one tried; if text_path and
      // text_port are both absent, only text_path is reported.
      id = R.id.llLayout;
      LinearLayout llLayout = ViewBindings.findChildViewById(rootView, id);
      if (llLayout == null) {
        break missingId;
      }

      id = R.id.text_path;
      TextView textPath = ViewBindings.findChildViewById(rootView, id);
      if (textPath == null) {
        break missingId;
      }

      id = R.id.text_port;
      TextView textPort = ViewBindings.findChildViewById(rootView, id);
      if (textPort == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.text_url;
      TextView textUrl = ViewBindings.findChildViewById(rootView, id);
      if (textUrl == null) {
        break missingId;
      }

      return new ListFirewallBinding((CardView) rootView, constraint, llLayout, textPath, textPort,
          textStatus, textUrl);
    }
    // Reached only through a break, so id is the missing view's id, turned into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
