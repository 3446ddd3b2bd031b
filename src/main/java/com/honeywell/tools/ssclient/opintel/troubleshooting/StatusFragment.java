/*
 * Shows a troubleshooting status screen. onCreateView takes the shared TroubleshootSettings,
 * connectivity bus and app settings from the application component. processDebugLog then wires the
 * log switch, and processData fills the build, enrollment, timestamp, secure-partition and network
 * fields from those stores. The refresh menu item reruns processData, which also re-attaches the
 * click, layout and tooltip hooks. Every method shares the view binding, which onDestroyView
 * nulls, so delayed work checks it before touching views. Logging state is kept in
 * TroubleshootSettings, OpIntelAppSettings and system properties, and the switch listener keeps
 * them in step.
 */
package com.honeywell.tools.ssclient.opintel.troubleshooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.Fragment;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.Utils;
import com.honeywell.tools.ssclient.databinding.FragmentStatusBinding;
import com.honeywell.tools.honeywellsinapsapi.common.reflectionApis.SystemPropertiesAccess;
import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.logging.SeedLogging;
import com.honeywell.tools.ssclient.opintel.utils.DeviceAliasNameProvider;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;
import com.honeywell.tools.ssclient.opintel.workers.PeriodicCollectionWorker;

import java.io.File;
import java.util.Locale;

import timber.log.Timber;

public class StatusFragment extends Fragment implements IConstants {
    /**
     * Milliseconds to wait before checking labels for truncation, giving them time to be laid out
     * so their Layout is not null.
     */
    private static final int TOOLTIP_DELAY = 100;
    private FragmentStatusBinding mFragmentStatusBinding;

    private Context mContext;
    private TroubleshootSettings mTroubleshootSettings;
    private ConnectivityManagerBus mConnectivityManagerBus;
    /**
     * Enrollment text last loaded by processData; the sync-data click handler reads it at click
     * time, so it reflects the latest refresh.
     */
    private String mEnrollmentStatus;
    private OpIntelAppSettings mOpIntelAppSettings;
    private DeviceAliasNameProvider mProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so this fragment receives onPrepareOptionsMenu and onOptionsItemSelected for the
        // refresh action.
        setHasOptionsMenu(true);

        mContext = getContext();
        // The binding must exist before processDebugLog and processData run, since both write
        // straight into its views.
        mFragmentStatusBinding = FragmentStatusBinding.inflate(inflater, container, false);
        View view = mFragmentStatusBinding.getRoot();

        // These three stores must be set before processDebugLog and processData, which read them
        // without null checks.
        mTroubleshootSettings = ((SSClientApp) getContext().getApplicationContext()).getApplicationComponent().provideTroubleshootSettings();
        mConnectivityManagerBus = ((SSClientApp) getContext().getApplicationContext()).getApplicationComponent().provideConnectivityManagerBus();
        mOpIntelAppSettings = ((SSClientApp) getContext().getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();

        mProvider = new DeviceAliasNameProvider(mContext);

        processDebugLog();

        processData();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the delayed tooltip runnable in processData see that the view
        // is gone and skip its work.
        mFragmentStatusBinding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_refresh:
                // Refresh rereads every stored value, and each time it also adds a new one-shot
                // layout listener and a new tooltip post.
                processData();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Assumes the inflated menu contains action_gmail; findItem returns null otherwise.
        MenuItem menuGmail = menu.findItem(R.id.action_gmail);
        menuGmail.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    public void processDebugLog() {

        Timber.d("Log is loading");

        // An empty log path property greys out the switch and makes it unclickable instead of
        // loading the stored setting.
        String path = SystemPropertiesAccess.getProperty("persist.sys.hsm.logpath", "");
        if(path.equals("")){
            mFragmentStatusBinding.valueLogs.setClickable(false);
            mFragmentStatusBinding.valueLogs.setThumbTintList(ColorStateList.valueOf(mContext.getColor(R.color.grey_disable)));
            mFragmentStatusBinding.valueLogs.setTrackTintList(ColorStateList.valueOf(mContext.getColor(R.color.grey_light_disable)));
            mFragmentStatusBinding.textLogs.setTextColor(mContext.getColor(R.color.grey_light));
        }else{
            // The checked state is set before the listener below is attached, so loading it does
            // not write back to the settings or system properties.
            mFragmentStatusBinding.valueLogs.setChecked(false);
            if(mTroubleshootSettings.getBoolean(IConstants.TroubleshootAppKeys.IS_UI_LOGS_ENABLED)) {
                mFragmentStatusBinding.valueLogs.setChecked(true);
            }
        }

        mFragmentStatusBinding.valueLogs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.IS_UI_LOGS_ENABLED, b);

                // Both values are read fresh on each toggle, so the branches act on the current
                // property and debug-log setting rather than those seen at screen creation.
                String property_HxLogs = SystemPropertiesAccess.getProperty("persist.sys.hsm.logger", "false");
                boolean uiLogs = mOpIntelAppSettings.getDebugLogsEnabled();
                if (b) {
                    //Hx Logs
                    if (property_HxLogs.equals("false")) {
                        // IS_HX_LOGS_ENABLED records that this switch turned the logger on; the
                        // off branch clears the property only when that flag is set, leaving a
                        // logger enabled elsewhere untouched.
                        SystemPropertiesAccess.setProperty("persist.sys.hsm.logger", "true");
                        mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.IS_HX_LOGS_ENABLED, true);
                        Timber.i("HXLogger Enabled");
                    }
                    //UI Logs
                    if (!uiLogs) {
                        // Debug logs follow the same pattern: IS_DEBUG_LOGS_ENABLED records that
                        // this switch enabled them, and the off branch requires that flag.
                        SeedLogging.plant(mContext, true);
                        mOpIntelAppSettings.putDebugLogsEnabled(true);
                        mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.IS_DEBUG_LOGS_ENABLED, true);
                        Timber.i("Debug logs Enabled");
                    }

                } else {
                    //Hx Logs
                    if (property_HxLogs.equals("true") && mTroubleshootSettings.getBoolean(IConstants.TroubleshootAppKeys.IS_HX_LOGS_ENABLED)) {
                        SystemPropertiesAccess.setProperty("persist.sys.hsm.logger", "false");
                        mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.IS_HX_LOGS_ENABLED, false);
                        Timber.i("HXLogger disabled");
                    }
                    //UI Logs
                    if (uiLogs && mTroubleshootSettings.getBoolean(IConstants.TroubleshootAppKeys.IS_DEBUG_LOGS_ENABLED)) {
                        Timber.i("logs Disabled");
                        SeedLogging.plant(mContext, false);
                        mOpIntelAppSettings.putDebugLogsEnabled(false);
                        mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.IS_DEBUG_LOGS_ENABLED, false);
                        // Turning logs off resets the stored plant count to zero and plants the
                        // release tree after the plant(false) call.
                        mOpIntelAppSettings.putDebugTreePlantCount(0);
                        SeedLogging.plantReleaseTree(mContext);
                        Timber.i("Debug logs disabled");
                    }
                }
            }
        });
        // The switch and its label are hidden after setup, whichever branch ran above.
        mFragmentStatusBinding.valueLogs.setVisibility(View.GONE);
        mFragmentStatusBinding.textLogs.setVisibility(View.GONE);
        mFragmentStatusBinding.errorImageView.setOnClickListener(view -> {
            // Setting the tooltip and then performing a long click shows the device-name error at
            // once on a normal tap.
            TooltipCompat.setTooltipText(view, mContext.getString(R.string.device_name_error));
            view.performLongClick();
        });
    }

    private void processData() {
        Timber.d("Status is loading");

        // Build properties.
        mFragmentStatusBinding.textValueAgentVersion.setText(Utils.getVersion(getContext()));
        // getDeviceAliasName also shows or hides the error icon, so it must run while the binding
        // is alive.
        mFragmentStatusBinding.textValueDevice.setText(getDeviceAliasName());
        mFragmentStatusBinding.textValueModel.setText(Build.PRODUCT);
        mFragmentStatusBinding.textValueAndroid.setText(Build.DISPLAY);
        mFragmentStatusBinding.textValueSerial.setText(MetadataObservable.getDeviceSerialNumber().getValue());
        // Enrollment status.
        mEnrollmentStatus = mTroubleshootSettings.getString(IConstants.TroubleshootAppKeys.ENROLMENT_STATUS, getResources().getString(R.string.filler_dots));

        // If nothing was stored but a new connection event has been flagged, the status becomes
        // Onboarded and is saved, so later loads read it directly.
        if (mEnrollmentStatus.equals(getResources().getString(R.string.filler_dots)) && mTroubleshootSettings.getBoolean(IConstants.TroubleshootAppKeys.NEW_CONNECTION_EVENT)) {
            mEnrollmentStatus = getResources().getString(R.string.Onboarded);
            mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.ENROLMENT_STATUS, mEnrollmentStatus);
        }
        mFragmentStatusBinding.textValueEnrollmentStatus.setText(mEnrollmentStatus);

        // A stored value of 0 means the event never happened, and the field keeps whatever text it
        // already shows; the three timestamps below follow the same rule.
        long agentStarted = mTroubleshootSettings.getLong(IConstants.TroubleshootAppKeys.AGENT_STARTED, 0);
        if (agentStarted != 0) {
            mFragmentStatusBinding.textValueAgentStarted.setText(TimestampHelpers.getTimestampWithLocalOffset(agentStarted));
        }
        // Latest Connected event.
        long latestConnectedEvent = mTroubleshootSettings.getLong(IConstants.TroubleshootAppKeys.LATEST_CONNECTED_EVENT, 0);
        if (latestConnectedEvent != 0) {
            mFragmentStatusBinding.textValueLastConnectedEvent.setText(TimestampHelpers.getTimestampWithLocalOffset(latestConnectedEvent));
        }

        // latest telemetry upload.
        long latestTelemetryUpload = mTroubleshootSettings.getLong(IConstants.TroubleshootAppKeys.LATEST_TELEMETRY_UPLOADED, 0);
        if (latestTelemetryUpload != 0) {
            mFragmentStatusBinding.textValueLatestTelemetryUpload.setText(TimestampHelpers.getTimestampWithLocalOffset(latestTelemetryUpload));
        }

        // latest heartbeat ping.
        long latestHeartbeatPing = mTroubleshootSettings.getLong(IConstants.TroubleshootAppKeys.LATEST_HEARTBEAT_PING, 0);
        if (latestHeartbeatPing != 0) {
            mFragmentStatusBinding.textValueLatestHeartbeatPing.setText(TimestampHelpers.getTimestampWithLocalOffset(latestHeartbeatPing));
        }

        // Secure Partition.
        mFragmentStatusBinding.textValueSecurepath.setText(R.string.no);
        if ((new File(getResources().getString(R.string.path_to_secure_partition)).exists())) {
            try {
                File clientCertLocation = new File(mContext.getResources().getString(R.string.path_to_client_cert_location));
                if (!clientCertLocation.exists()) {
                    // mkdir results are not checked; if the directory is still missing,
                    // createNewFile throws and the catch below logs it, leaving No shown.
                    clientCertLocation.mkdir();
                }
                File secureLocation = new File(mContext.getResources().getString(R.string.path_to_secure_location));
                if (!secureLocation.exists()) {
                    secureLocation.mkdir();
                }
                File sampleFile = new File(secureLocation, "Sample.txt");
                // exists() is checked first so a file left by an earlier run still counts as Yes,
                // since createNewFile returns false for an existing file.
                if (sampleFile.exists() || sampleFile.createNewFile()) {
                    mFragmentStatusBinding.textValueSecurepath.setText(R.string.yes);
                }
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
            }
        }

        // With no network, both connection type and IP show placeholders; otherwise the IP comes
        // from the metadata observable.
        if (!mConnectivityManagerBus.isNetworkAvailable()) {
            mFragmentStatusBinding.textValueCurrentNetworkConnection.setText(
                getResources().getString(R.string.no_connection)
            );
            mFragmentStatusBinding.textValueCurrentNetworkIpAddress.setText(getResources().getString(R.string.filler_dots));
        } else {
            mFragmentStatusBinding.textValueCurrentNetworkIpAddress.setText(
                MetadataObservable.getInetAddress().getValue()
            );
            // Types are checked in the order Wi-Fi, Ethernet, mobile; if none match, the
            // connection text keeps its previous value.
            if (mConnectivityManagerBus.isWiFiAvailable()) {
                mFragmentStatusBinding.textValueCurrentNetworkConnection.setText(R.string.Wifi);
            } else if (mConnectivityManagerBus.isEthernetAvailable()) {
                mFragmentStatusBinding.textValueCurrentNetworkConnection.setText(R.string.Ethernet);
            } else if (mConnectivityManagerBus.isMobileAvailable()) {
                mFragmentStatusBinding.textValueCurrentNetworkConnection.setText(R.string.MobileData);
            }
        }

        // Sync data
        mFragmentStatusBinding.textValueSyncData.setOnClickListener(view -> {
            // Formatting with "%s" yields the Onboarded string itself, so sync work is queued only
            // when the stored status is exactly Onboarded.
            String modifiedOnboardedText = String.format(Locale.ENGLISH, "%s", mContext.getString(R.string.Onboarded));

            if (mEnrollmentStatus.equals(modifiedOnboardedText)) {
                Timber.d("ONDEMAND_TELEMETRY");
                OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
                // Queues a collection run now plus a one-time new-connection-event request, then
                // confirms with a toast.
                PeriodicCollectionWorker.enqueueNow(mContext);
                opIntelWorkerFactory.makeOneTimeWorkRequestWithKeep(mContext, OpIntelWorkerTypes.NEW_CONNECTION_EVENT );
                Toast.makeText(mContext, R.string.message_syncdata, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.message_not_connected, Toast.LENGTH_SHORT).show();
            }
        });

        mFragmentStatusBinding.parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it runs once, because widthAlignment
                // requests a layout that would otherwise fire it again.
                mFragmentStatusBinding.parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                widthAlignment(mFragmentStatusBinding.textSubjectLastConnectedEvent);
                widthAlignment(mFragmentStatusBinding.textSubjectLatestHeartbeatPing);
                widthAlignment(mFragmentStatusBinding.textSubjectLatestTelemetryUpload);
            }
        });

        // The tooltip check is posted to the main looper because getEllipsisCount needs a laid-out
        // TextView; the binding check covers a view destroyed within the delay.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mFragmentStatusBinding) {
                    addTooltip(mFragmentStatusBinding.textSubjectLastConnectedEvent, mContext.getString(R.string.title_event_connected));
                    addTooltip(mFragmentStatusBinding.textSubjectLatestHeartbeatPing, mContext.getString(R.string.title_latest_heartbeat));
                    addTooltip(mFragmentStatusBinding.textSubjectLatestTelemetryUpload, mContext.getString(R.string.title_latest_telemetry));
                }
            }
        }, TOOLTIP_DELAY);
    }

    // Limits the label width so it ends at the middle of the screen.
    private void widthAlignment(TextView textView) {
        int location[] = new int[2];
        textView.getLocationOnScreen(location);
        // Example: a 1080-pixel-wide screen with the label starting at x = 40 gives 1080 / 2 - 40
        // = 500 pixels.
        int targetWidth = ((StatusFragment.this.getContext().getResources().getDisplayMetrics().widthPixels) / 2) - location[0];
        // The new RelativeLayout.LayoutParams carry only this width and a WRAP_CONTENT height,
        // replacing any rules or margins the label had before.
        textView.setLayoutParams(new RelativeLayout.LayoutParams(targetWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        textView.invalidate();
        textView.requestLayout();
    }

    /**
     * Adds a tooltip only when the label's last line is ellipsized, so the full text of a
     * truncated label stays reachable.
     */
    private void addTooltip(TextView view, String text) {
        if (view == null)
            return;

        // getLayout is null until the view has been laid out, and in that case no tooltip is
        // added.
        if (view.getLayout() == null)
            return;

        // Only the last line's ellipsis count is read; a count above zero means characters were
        // cut from that line.
        int ellipsisCount = view.getLayout().getEllipsisCount(view.getLineCount() - 1);

        if (ellipsisCount > 0) {
            TooltipCompat.setTooltipText(view, text);
        }
    }

    // get the alias/custom device name
    @SuppressLint("UseCompatLoadingForDrawables")
    private String getDeviceAliasName() {
        // An empty alias falls back to Build.DEVICE. The error icon is shown for an invalid name
        // and hidden for a valid one.
        String aliasName = mProvider.getAliasNameForStatusFragment();
        if (TextUtils.isEmpty(aliasName)) {
            // use default model number
            aliasName = Build.DEVICE;
        }
        if (!mProvider.validateDeviceAliaName(aliasName)) {
            mFragmentStatusBinding.errorImageView.setVisibility(View.VISIBLE);
        } else {
            mFragmentStatusBinding.errorImageView.setVisibility(View.GONE);
        }
        return aliasName;
    }
}
