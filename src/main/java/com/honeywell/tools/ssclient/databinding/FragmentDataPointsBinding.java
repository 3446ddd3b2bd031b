package com.honeywell.tools.ssclient.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.honeywell.tools.ssclient.R;

/**
 * Holds the views of fragment_data_points: the list that DataPointsFragment fills.
 */
public final class FragmentDataPointsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView datapointsList;

  private FragmentDataPointsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView datapointsList) {
    this.rootView = rootView;
    this.datapointsList = datapointsList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataPointsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataPointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_data_points, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataPointsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.datapoints_list;
      ListView datapointsList = ViewBindings.findChildViewById(rootView, id);
      if (datapointsList == null) {
        break missingId;
      }

      return new FragmentDataPointsBinding((ConstraintLayout) rootView, datapointsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
