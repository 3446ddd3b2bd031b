/*
 * Gives the status fragment typed, non-null access to each view in its layout: a ConstraintLayout
 * root, a CardView, an error image, three RelativeLayout rows, a LinearLayout, a Button, a Switch
 * and many header, subject and value TextViews. inflate builds R.layout.fragment_status and hands
 * the tree to bind. bind looks up each child id in field order and passes them all to the private
 * constructor. If any lookup returns null, bind stops at that id and throws a NullPointerException
 * naming it, so a binding object exists only when the layout holds every view.
 */
package com.honeywell.tools.ssclient.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.honeywell.tools.ssclient.R;

/**
 * Each field is final and set once by bind, so a view swapped out of the tree later is still the
 * one referenced here.
 */
public final class FragmentStatusBinding implements ViewBinding {
  /**
   * The root of the fragment layout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Card view.
   */
  @NonNull
  public final CardView constraint;

  /**
   * Error image.
   */
  @NonNull
  public final ImageView errorImageView;

  /**
   * The root container for this fragment.
   */
  @NonNull
  public final ConstraintLayout fragmetStatus;

  /**
   * The layout which holds the logs.
   */
  @NonNull
  public final RelativeLayout layoutLogs;

  /**
   * The layout which holds the securepath.
   */
  @NonNull
  public final RelativeLayout layoutSecurepath;

  /**
   * The layout which holds the SYNC Data.
   */
  @NonNull
  public final RelativeLayout layoutSyncData;

  /**
   * Bound from parent_layout and must be a LinearLayout for bind to succeed.
   */
  @NonNull
  public final LinearLayout parentLayout;

  /**
   * The five textHeader* fields hold header labels found by the matching text_header_* ids.
   */
  @NonNull
  public final TextView textHeaderDeviceInformation;

  @NonNull
  public final TextView textHeaderManagementStatus;

  @NonNull
  public final TextView textHeaderNetworkInformation;

  @NonNull
  public final TextView textHeaderOperationalIntelligence;

  @NonNull
  public final TextView textHeaderTroubleshooting;

  /**
   * Label for the logs setting.
   */
  @NonNull
  public final TextView textLogs;

  /**
   * textSubject* fields come from text_subject_* ids; those named textSubjectValue* also come from
   * text_subject_value_* ids, not from the text_value_* ids.
   */
  @NonNull
  public final TextView textSubjectAgentStarted;

  @NonNull
  public final TextView textSubjectAgentVersion;

  @NonNull
  public final TextView textSubjectEnrollmentStatus;

  @NonNull
  public final TextView textSubjectLastConnectedEvent;

  @NonNull
  public final TextView textSubjectLatestHeartbeatPing;

  @NonNull
  public final TextView textSubjectLatestTelemetryUpload;

  /**
   * Text header for Network connection at the status page.
   */
  @NonNull
  public final TextView textSubjectNetworkConnection;

  /**
   * Label for the securepath.
   */
  @NonNull
  public final TextView textSubjectSecurepath;

  @NonNull
  public final TextView textSubjectValueAndroid;

  @NonNull
  public final TextView textSubjectValueDevice;

  @NonNull
  public final TextView textSubjectValueModel;

  @NonNull
  public final TextView textSubjectValueSerial;

  /**
   * Label for the sync data.
   */
  @NonNull
  public final TextView textSyncData;

  /**
   * textValue* fields come from text_value_* ids and are all TextView except textValueSyncData,
   * which is a Button.
   */
  @NonNull
  public final TextView textValueAgentStarted;

  @NonNull
  public final TextView textValueAgentVersion;

  @NonNull
  public final TextView textValueAndroid;

  /**
   * The network connection and IP address values come from two separate ids,
   * text_value_current_network_connection and text_value_current_network_ip_address.
   */
  @NonNull
  public final TextView textValueCurrentNetworkConnection;

  @NonNull
  public final TextView textValueCurrentNetworkIpAddress;

  @NonNull
  public final TextView textValueDevice;

  @NonNull
  public final TextView textValueEnrollmentStatus;

  @NonNull
  public final TextView textValueLastConnectedEvent;

  @NonNull
  public final TextView textValueLatestHeartbeatPing;

  @NonNull
  public final TextView textValueLatestTelemetryUpload;

  @NonNull
  public final TextView textValueModel;

  /**
   * Text value for the securepath.
   */
  @NonNull
  public final TextView textValueSecurepath;

  /**
   * Last TextView field; the two fields after it, a Button and a Switch, are the only other widget
   * types among the value fields.
   */
  @NonNull
  public final TextView textValueSerial;

  /**
   * Button to sync data.
   */
  @NonNull
  public final Button textValueSyncData;

  /**
   * Switch to turn logs on and off.
   */
  @NonNull
  public final Switch valueLogs;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The parameter order must match the argument order in bind's final return, since many
   * neighbours share the TextView type and a swap would still compile.
   */
  private FragmentStatusBinding(@NonNull ConstraintLayout rootView, @NonNull CardView constraint,
      @NonNull ImageView errorImageView, @NonNull ConstraintLayout fragmetStatus,
      @NonNull RelativeLayout layoutLogs, @NonNull RelativeLayout layoutSecurepath,
      @NonNull RelativeLayout layoutSyncData, @NonNull LinearLayout parentLayout,
      @NonNull TextView textHeaderDeviceInformation, @NonNull TextView textHeaderManagementStatus,
      @NonNull TextView textHeaderNetworkInformation,
      @NonNull TextView textHeaderOperationalIntelligence,
      @NonNull TextView textHeaderTroubleshooting, @NonNull TextView textLogs,
      @NonNull TextView textSubjectAgentStarted, @NonNull TextView textSubjectAgentVersion,
      @NonNull TextView textSubjectEnrollmentStatus,
      @NonNull TextView textSubjectLastConnectedEvent,
      @NonNull TextView textSubjectLatestHeartbeatPing,
      @NonNull TextView textSubjectLatestTelemetryUpload,
      @NonNull TextView textSubjectNetworkConnection, @NonNull TextView textSubjectSecurepath,
      @NonNull TextView textSubjectValueAndroid, @NonNull TextView textSubjectValueDevice,
      @NonNull TextView textSubjectValueModel, @NonNull TextView textSubjectValueSerial,
      @NonNull TextView textSyncData, @NonNull TextView textValueAgentStarted,
      @NonNull TextView textValueAgentVersion, @NonNull TextView textValueAndroid,
      @NonNull TextView textValueCurrentNetworkConnection,
      @NonNull TextView textValueCurrentNetworkIpAddress, @NonNull TextView textValueDevice,
      @NonNull TextView textValueEnrollmentStatus,
      @NonNull TextView textValueLastConnectedEvent,
      @NonNull TextView textValueLatestHeartbeatPing,
      @NonNull TextView textValueLatestTelemetryUpload, @NonNull TextView textValueModel,
      @NonNull TextView textValueSecurepath, @NonNull TextView textValueSerial,
      @NonNull Button textValueSyncData, @NonNull Switch valueLogs) {
    // Plain field assignment with no validation; when built by bind, rootView and fragmetStatus
    // receive the same object.
    this.rootView = rootView;
    this.constraint = constraint;
    this.errorImageView = errorImageView;
    this.fragmetStatus = fragmetStatus;
    this.layoutLogs = layoutLogs;
    this.layoutSecurepath = layoutSecurepath;
    this.layoutSyncData = layoutSyncData;
    this.parentLayout = parentLayout;
    this.textHeaderDeviceInformation = textHeaderDeviceInformation;
    this.textHeaderManagementStatus = textHeaderManagementStatus;
    this.textHeaderNetworkInformation = textHeaderNetworkInformation;
    this.textHeaderOperationalIntelligence = textHeaderOperationalIntelligence;
    this.textHeaderTroubleshooting = textHeaderTroubleshooting;
    this.textLogs = textLogs;
    this.textSubjectAgentStarted = textSubjectAgentStarted;
    this.textSubjectAgentVersion = textSubjectAgentVersion;
    this.textSubjectEnrollmentStatus = textSubjectEnrollmentStatus;
    this.textSubjectLastConnectedEvent = textSubjectLastConnectedEvent;
    this.textSubjectLatestHeartbeatPing = textSubjectLatestHeartbeatPing;
    this.textSubjectLatestTelemetryUpload = textSubjectLatestTelemetryUpload;
    this.textSubjectNetworkConnection = textSubjectNetworkConnection;
    this.textSubjectSecurepath = textSubjectSecurepath;
    this.textSubjectValueAndroid = textSubjectValueAndroid;
    this.textSubjectValueDevice = textSubjectValueDevice;
    this.textSubjectValueModel = textSubjectValueModel;
    this.textSubjectValueSerial = textSubjectValueSerial;
    this.textSyncData = textSyncData;
    this.textValueAgentStarted = textValueAgentStarted;
    this.textValueAgentVersion = textValueAgentVersion;
    this.textValueAndroid = textValueAndroid;
    this.textValueCurrentNetworkConnection = textValueCurrentNetworkConnection;
    this.textValueCurrentNetworkIpAddress = textValueCurrentNetworkIpAddress;
    this.textValueDevice = textValueDevice;
    this.textValueEnrollmentStatus = textValueEnrollmentStatus;
    this.textValueLastConnectedEvent = textValueLastConnectedEvent;
    this.textValueLatestHeartbeatPing = textValueLatestHeartbeatPing;
    this.textValueLatestTelemetryUpload = textValueLatestTelemetryUpload;
    this.textValueModel = textValueModel;
    this.textValueSecurepath = textValueSecurepath;
    this.textValueSerial = textValueSerial;
    this.textValueSyncData = textValueSyncData;
    this.valueLogs = valueLogs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout held in fragmetStatus, so callers can use either to reach
    // the root.
    return rootView;
  }

  @NonNull
  public static FragmentStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflated root gets no parent-generated layout params and stays
    // unattached, for callers that add the view themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the inflated root rather than the
    // parent; the parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_status, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; a null parent then throws before
      // bind runs.
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view still throws even though the root may already
    // be in the parent.
    return bind(root);
  }

  /**
   * Expects the root of an inflated fragment_status layout; any other view fails either at a root
   * cast or at the first id it lacks.
   */
  @NonNull
  public static FragmentStatusBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // Lookups follow the alphabetical order of the id names. When several ids are absent, the
      // exception names only the first in this order, for example constraint before
      // error_image_view.
      id = R.id.constraint;
      // Typed as CardView; if the view under this id is another type, the implicit cast from the
      // generic lookup throws ClassCastException instead of the missing-view error.
      CardView constraint = ViewBindings.findChildViewById(rootView, id);
      if (constraint == null) {
        break missingId;
      }

      id = R.id.error_image_view;
      ImageView errorImageView = ViewBindings.findChildViewById(rootView, id);
      if (errorImageView == null) {
        break missingId;
      }

      // The root itself, taken with no lookup and no null check; this cast throws
      // ClassCastException if the layout root is not a ConstraintLayout, before any later child is
      // looked up.
      ConstraintLayout fragmetStatus = (ConstraintLayout) rootView;

      // The three RelativeLayout rows for logs, securepath and sync data come next; each needs
      // both its id and its type to match.
      id = R.id.layout_logs;
      RelativeLayout layoutLogs = ViewBindings.findChildViewById(rootView, id);
      if (layoutLogs == null) {
        break missingId;
      }

      id = R.id.layout_securepath;
      RelativeLayout layoutSecurepath = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecurepath == null) {
        break missingId;
      }

      // layout_sync_data is the container row, distinct from text_sync_data and
      // text_value_sync_data looked up later.
      id = R.id.layout_sync_data;
      RelativeLayout layoutSyncData = ViewBindings.findChildViewById(rootView, id);
      if (layoutSyncData == null) {
        break missingId;
      }

      id = R.id.parent_layout;
      LinearLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentLayout == null) {
        break missingId;
      }

      // The five header labels are found in a row; a layout lacking all of them reports
      // text_header_device_information.
      id = R.id.text_header_device_information;
      TextView textHeaderDeviceInformation = ViewBindings.findChildViewById(rootView, id);
      if (textHeaderDeviceInformation == null) {
        break missingId;
      }

      id = R.id.text_header_management_status;
      TextView textHeaderManagementStatus = ViewBindings.findChildViewById(rootView, id);
      if (textHeaderManagementStatus == null) {
        break missingId;
      }

      id = R.id.text_header_network_information;
      TextView textHeaderNetworkInformation = ViewBindings.findChildViewById(rootView, id);
      if (textHeaderNetworkInformation == null) {
        break missingId;
      }

      id = R.id.text_header_operational_intelligence;
      TextView textHeaderOperationalIntelligence = ViewBindings.findChildViewById(rootView, id);
      if (textHeaderOperationalIntelligence == null) {
        break missingId;
      }

      id = R.id.text_header_troubleshooting;
      TextView textHeaderTroubleshooting = ViewBindings.findChildViewById(rootView, id);
      if (textHeaderTroubleshooting == null) {
        break missingId;
      }

      // text_logs is a TextView label; the Switch under value_logs is looked up last of all.
      id = R.id.text_logs;
      TextView textLogs = ViewBindings.findChildViewById(rootView, id);
      if (textLogs == null) {
        break missingId;
      }

      id = R.id.text_subject_agent_started;
      TextView textSubjectAgentStarted = ViewBindings.findChildViewById(rootView, id);
      if (textSubjectAgentStarted == null) {
        break missingId;
      }

      id = R.id.text_subject_agent_version;
      TextView textSubjectAgentVersion = ViewBindings.findChildViewById(rootView, id);
      if (textSubjectAgentVersion == null) {
        break missingId;
      }

      id = R.id.text_subject_enrollment_status;
      TextView textSubjectEnrollmentStatus = ViewBindings.findChildViewById(rootView, id);
      if (textSubjectEnrollmentStatus == null) {
        break missingId;
      }

      id = R.id.text_subject_last_connected_event;
      TextView textSubjectLastConnectedEvent = ViewBindings.findChildViewById(rootView, id);
      if (textSubjectLastConnectedEvent == null) {
        break missingId;
      }

      id = R.id.text_subject_latest_heartbeat_ping;
      TextView textSubjectLatestHeartbeatPing = ViewBindings.findChildViewById(rootView, id);
      if (textSubjectLatestHeartbeatPing == null) {
        break missingId;
      }

      id = R.id.text_subject_latest_telemetry_upload;
      TextView textSubjectLatestTelemetryUpload = ViewBindings.findChildViewById(rootView, id);
      if (textSubjectLatestTelemetryUpload == null) {
        break missingId;
      }

      id = R.id.text_subject_network_connection;
      TextView textSubjectNetworkConnection = ViewBindings.findChildViewById(rootView, id);
      if (textSubjectNetworkConnection == null) {
        break missingId;
      }

      id = R.id.text_subject_securepath;
      TextView textSubjectSecurepath = ViewBindings.findChildViewById(rootView, id);
      if (textSubjectSecurepath == null) {
        break missingId;
      }

      // The four text_subject_value_* ids are still subject labels bound to textSubjectValue*
      // fields, separate from the text_value_* ids looked up after text_sync_data.
      id = R.id.text_subject_value_android;
      TextView textSubjectValueAndroid = ViewBindings.findChildViewById(rootView, id);
      if (textSubjectValueAndroid == null) {
        break missingId;
      }

      id = R.id.text_subject_value_device;
      TextView textSubjectValueDevice = ViewBindings.findChildViewById(rootView, id);
      if (textSubjectValueDevice == null) {
        break missingId;
      }

      id = R.id.text_subject_value_model;
      TextView textSubjectValueModel = ViewBindings.findChildViewById(rootView, id);
      if (textSubjectValueModel == null) {
        break missingId;
      }

      id = R.id.text_subject_value_serial;
      TextView textSubjectValueSerial = ViewBindings.findChildViewById(rootView, id);
      if (textSubjectValueSerial == null) {
        break missingId;
      }

      // text_sync_data is bound as a TextView label; the separate id text_value_sync_data is bound
      // later as a Button.
      id = R.id.text_sync_data;
      TextView textSyncData = ViewBindings.findChildViewById(rootView, id);
      if (textSyncData == null) {
        break missingId;
      }

      id = R.id.text_value_agent_started;
      TextView textValueAgentStarted = ViewBindings.findChildViewById(rootView, id);
      if (textValueAgentStarted == null) {
        break missingId;
      }

      id = R.id.text_value_agent_version;
      TextView textValueAgentVersion = ViewBindings.findChildViewById(rootView, id);
      if (textValueAgentVersion == null) {
        break missingId;
      }

      id = R.id.text_value_android;
      TextView textValueAndroid = ViewBindings.findChildViewById(rootView, id);
      if (textValueAndroid == null) {
        break missingId;
      }

      id = R.id.text_value_current_network_connection;
      TextView textValueCurrentNetworkConnection = ViewBindings.findChildViewById(rootView, id);
      if (textValueCurrentNetworkConnection == null) {
        break missingId;
      }

      id = R.id.text_value_current_network_ip_address;
      TextView textValueCurrentNetworkIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (textValueCurrentNetworkIpAddress == null) {
        break missingId;
      }

      id = R.id.text_value_device;
      TextView textValueDevice = ViewBindings.findChildViewById(rootView, id);
      if (textValueDevice == null) {
        break missingId;
      }

      id = R.id.text_value_enrollment_status;
      TextView textValueEnrollmentStatus = ViewBindings.findChildViewById(rootView, id);
      if (textValueEnrollmentStatus == null) {
        break missingId;
      }

      id = R.id.text_value_last_connected_event;
      TextView textValueLastConnectedEvent = ViewBindings.findChildViewById(rootView, id);
      if (textValueLastConnectedEvent == null) {
        break missingId;
      }

      id = R.id.text_value_latest_heartbeat_ping;
      TextView textValueLatestHeartbeatPing = ViewBindings.findChildViewById(rootView, id);
      if (textValueLatestHeartbeatPing == null) {
        break missingId;
      }

      id = R.id.text_value_latest_telemetry_upload;
      TextView textValueLatestTelemetryUpload = ViewBindings.findChildViewById(rootView, id);
      if (textValueLatestTelemetryUpload == null) {
        break missingId;
      }

      id = R.id.text_value_model;
      TextView textValueModel = ViewBindings.findChildViewById(rootView, id);
      if (textValueModel == null) {
        break missingId;
      }

      // text_value_securepath follows text_value_model, keeping the alphabetical order; inserting
      // a new id out of that order changes only which id an error names.
      id = R.id.text_value_securepath;
      TextView textValueSecurepath = ViewBindings.findChildViewById(rootView, id);
      if (textValueSecurepath == null) {
        break missingId;
      }

      id = R.id.text_value_serial;
      TextView textValueSerial = ViewBindings.findChildViewById(rootView, id);
      if (textValueSerial == null) {
        break missingId;
      }

      // Unlike its text_value_* neighbours, this id must resolve to a Button; a TextView here
      // would fail the cast.
      id = R.id.text_value_sync_data;
      Button textValueSyncData = ViewBindings.findChildViewById(rootView, id);
      if (textValueSyncData == null) {
        break missingId;
      }

      // Last lookup; the logs Switch must be found before the binding can be built.
      id = R.id.value_logs;
      Switch valueLogs = ViewBindings.findChildViewById(rootView, id);
      if (valueLogs == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast again here and ends up both in
      // rootView and, through fragmetStatus, in the container field.
      return new FragmentStatusBinding((ConstraintLayout) rootView, constraint, errorImageView,
          fragmetStatus, layoutLogs, layoutSecurepath, layoutSyncData, parentLayout,
          textHeaderDeviceInformation, textHeaderManagementStatus, textHeaderNetworkInformation,
          textHeaderOperationalIntelligence, textHeaderTroubleshooting, textLogs,
          textSubjectAgentStarted, textSubjectAgentVersion, textSubjectEnrollmentStatus,
          textSubjectLastConnectedEvent, textSubjectLatestHeartbeatPing,
          textSubjectLatestTelemetryUpload, textSubjectNetworkConnection, textSubjectSecurepath,
          textSubjectValueAndroid, textSubjectValueDevice, textSubjectValueModel,
          textSubjectValueSerial, textSyncData, textValueAgentStarted, textValueAgentVersion,
          textValueAndroid, textValueCurrentNetworkConnection, textValueCurrentNetworkIpAddress,
          textValueDevice, textValueEnrollmentStatus, textValueLastConnectedEvent,
          textValueLatestHeartbeatPing, textValueLatestTelemetryUpload, textValueModel,
          textValueSecurepath, textValueSerial, textValueSyncData, valueLogs);
    }
    // Reached only through a break, with id holding the first missing view's id; getResourceName
    // turns that number into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
