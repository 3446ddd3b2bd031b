/*
 * Wraps an inflated list_item_datapoint layout, a card with three text views and a relative
 * layout, as one object with typed fields. The inflate overloads inflate the layout, optionally
 * add it to a parent, and hand the root to bind. bind resolves every child by id, builds the
 * binding only when all of them are found, and otherwise throws a NullPointerException that
 * carries the missing id's resource name.
 */
package com.honeywell.tools.ssclient.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.honeywell.tools.ssclient.R;

public final class ListItemDatapointBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Holds the same object as rootView, because bind takes it from the root rather than from a
   * child.
   */
  @NonNull
  public final CardView constraint;

  @NonNull
  public final TextView datapointResult;

  @NonNull
  public final TextView datapointSection;

  @NonNull
  public final TextView datapointValue;

  @NonNull
  public final RelativeLayout llLayout;

  private ListItemDatapointBinding(@NonNull CardView rootView, @NonNull CardView constraint,
      @NonNull TextView datapointResult, @NonNull TextView datapointSection,
      @NonNull TextView datapointValue, @NonNull RelativeLayout llLayout) {
    this.rootView = rootView;
    this.constraint = constraint;
    this.datapointResult = datapointResult;
    this.datapointSection = datapointSection;
    this.datapointValue = datapointValue;
    this.llLayout = llLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDatapointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemDatapointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params; attaching happens in the addView call
    // below, and only when asked.
    View root = inflater.inflate(R.layout.list_item_datapoint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDatapointBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // A root that is not a CardView fails here with a ClassCastException, not with the
      // missing-view error.
      CardView constraint = (CardView) rootView;

      // Children are looked up in this order and the first null one ends the search, so a layout
      // missing several views reports only the earliest in this list.
      id = R.id.datapoint_result;
      TextView datapointResult = ViewBindings.findChildViewById(rootView, id);
      if (datapointResult == null) {
        break missingId;
      }

      id = R.id.datapoint_section;
      TextView datapointSection = ViewBindings.findChildViewById(rootView, id);
      if (datapointSection == null) {
        break missingId;
      }

      id = R.id.datapoint_value;
      TextView datapointValue = ViewBindings.findChildViewById(rootView, id);
      if (datapointValue == null) {
        break missingId;
      }

      // Here llLayout must be a RelativeLayout, unlike the LinearLayout of the same id in the
      // firewall binding.
      id = R.id.llLayout;
      RelativeLayout llLayout = ViewBindings.findChildViewById(rootView, id);
      if (llLayout == null) {
        break missingId;
      }

      return new ListItemDatapointBinding((CardView) rootView, constraint, datapointResult,
          datapointSection, datapointValue, llLayout);
    }
    // id still holds the value that failed the lookup, because each assignment comes just before
    // its check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
