/*
 * Binds an inflated list_item_event layout, a card holding four text views and a relative layout,
 * into one object of typed public fields. Callers either inflate through one of the two inflate
 * overloads or pass an existing root to bind. bind checks each required child in turn and, if one
 * is missing, throws a NullPointerException naming that view's id. Otherwise it returns a binding
 * in which every field is set.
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

public final class ListItemEventBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * bind assigns the root itself here, so this card and getRoot() refer to the same view.
   */
  @NonNull
  public final CardView constraint;

  @NonNull
  public final TextView eventDetails;

  @NonNull
  public final TextView eventName;

  @NonNull
  public final TextView eventTimestamp;

  @NonNull
  public final TextView eventUpload;

  @NonNull
  public final RelativeLayout llLayout;

  private ListItemEventBinding(@NonNull CardView rootView, @NonNull CardView constraint,
      @NonNull TextView eventDetails, @NonNull TextView eventName, @NonNull TextView eventTimestamp,
      @NonNull TextView eventUpload, @NonNull RelativeLayout llLayout) {
    this.rootView = rootView;
    this.constraint = constraint;
    this.eventDetails = eventDetails;
    this.eventName = eventName;
    this.eventTimestamp = eventTimestamp;
    this.eventUpload = eventUpload;
    this.llLayout = llLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemEventBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller gets back a root that is not in
    // any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching the root; the parent still supplies layout
    // params, and the attach happens in the addView call below.
    View root = inflater.inflate(R.layout.list_item_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemEventBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The cast requires the root to be a CardView; any other root type fails here before any
      // child is searched.
      CardView constraint = (CardView) rootView;

      // Lookups run event_details, event_name, event_timestamp, event_upload, then llLayout; each
      // one sets id before its check, so a break leaves id set to the first child that is missing.
      id = R.id.event_details;
      TextView eventDetails = ViewBindings.findChildViewById(rootView, id);
      if (eventDetails == null) {
        break missingId;
      }

      id = R.id.event_name;
      TextView eventName = ViewBindings.findChildViewById(rootView, id);
      if (eventName == null) {
        break missingId;
      }

      id = R.id.event_timestamp;
      TextView eventTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (eventTimestamp == null) {
        break missingId;
      }

      id = R.id.event_upload;
      TextView eventUpload = ViewBindings.findChildViewById(rootView, id);
      if (eventUpload == null) {
        break missingId;
      }

      id = R.id.llLayout;
      RelativeLayout llLayout = ViewBindings.findChildViewById(rootView, id);
      if (llLayout == null) {
        break missingId;
      }

      return new ListItemEventBinding((CardView) rootView, constraint, eventDetails, eventName,
          eventTimestamp, eventUpload, llLayout);
    }
    // The numeric id becomes its resource name so that the exception message shows which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
