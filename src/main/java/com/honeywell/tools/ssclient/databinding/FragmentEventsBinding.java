/*
 * Wraps the inflated events fragment layout, whose root must be a ConstraintLayout holding a
 * RecyclerView with id event_list. The inflate methods build the view tree from
 * R.layout.fragment_events and pass it to bind. bind looks up the list and casts the root, then
 * either returns a binding holding both or throws an exception naming the id it could not find.
 */
package com.honeywell.tools.ssclient.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.honeywell.tools.ssclient.R;

public final class FragmentEventsBinding implements ViewBinding {
  /**
   * The root of the fragment layout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * List of events.
   */
  @NonNull
  public final RecyclerView eventList;

  /**
   * The root container for this fragment.
   */
  @NonNull
  public final ConstraintLayout fragmetStatus;

  /**
   * Only bind calls this, after its null check, so every field is non-null once an instance
   * exists.
   */
  private FragmentEventsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView eventList, @NonNull ConstraintLayout fragmetStatus) {
    this.rootView = rootView;
    this.eventList = eventList;
    this.fragmetStatus = fragmetStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater derive layout params from it
    // without attaching; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_events, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.event_list;
      RecyclerView eventList = ViewBindings.findChildViewById(rootView, id);
      if (eventList == null) {
        break missingId;
      }

      // The root itself is exposed under this name, so fragmetStatus and getRoot return the same
      // object.
      ConstraintLayout fragmetStatus = (ConstraintLayout) rootView;

      return new FragmentEventsBinding((ConstraintLayout) rootView, eventList, fragmetStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
