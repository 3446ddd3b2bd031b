/*
 * Listens for battery, power, screen, Wi‑Fi and heat-warning broadcasts and turns each into
 * follow-up work. Depending on the action, it refreshes the shared battery snapshot through the
 * bus, queues one-time worker requests, posts events to the cloud state machine and the event
 * handler, sends abuse-recording commands over the service channel, and holds a partial wake lock
 * while the screen is off. configureFilter registers the receiver for exactly the actions
 * onReceive switches on. The three collaborators are injected by setters after construction. The
 * event and cloud senders skip a missing target, but the screen cases call the sensor handler
 * directly, so setDataPointSensorHandler must run before screen broadcasts arrive.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;

import androidx.work.Data;

import com.honeywell.tools.honeywelloiprovidercommon.constants.ISinapsEventNames;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.bus.BatteryManagerDataPointsBus;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelEventSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelSettingsKeys;
import com.honeywell.tools.ssclient.opintel.interfaces.IWiFiStatsInterface;
import com.honeywell.tools.ssclient.opintel.models.BatteryManagerDataPoints;
import com.honeywell.tools.ssclient.opintel.workers.ApplicationDisruptionsWorker;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerDataTypes;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;

import timber.log.Timber;

public class DataPointEventReceiver extends BroadcastReceiver implements IWiFiStatsInterface, ISinapsEventNames {

    private final BatteryManagerDataPointsBus   mBatteryManagerDataPointsBus;
    private final OpIntelAppSettings.DeviceType mDeviceType;
    private final Context                       mContext;
    private final WifiManager                   mWifiManager;
    private final OpIntelWorkerFactory          mOpIntelWorkerFactory;
    /**
     * When true, a power or battery-level broadcast that repeats the last recorded state is
     * ignored, so only transitions queue work. It is read once in the constructor, so a later
     * settings change only applies to a newly built receiver.
     */
    private final boolean                       mCollectAsDelta;
    private final OpIntelAppSettings            mOpIntelAppSettings;
    private final OpIntelEventSettings          mOpIntelEventSettings;
    private PowerManager.WakeLock               mWakeLock;
    private final PowerManager                  mPm;
    /**
     * Last recorded battery-okay and charging states, used only by the delta checks. Both start
     * false, so with delta collection on, the first POWER_DISCONNECTED or BATTERY_LOW is dropped
     * until the opposite event has been seen.
     */
    private boolean                             mBatteryOkayValue, mBatteryChargingValue;
    /**
     * Latest snapshot from the bus. The low and okay cases read its status before refreshing it,
     * so the charging flag they queue comes from the previous snapshot.
     */
    private BatteryManagerDataPoints            mBatteryManagerDataPoints;
    /**
     * Custom action handled in onReceive and added to the filter in configureFilter.
     */
    private static final String                 BATTERY_HEAT_WARNING_MESSAGE = "PNW.clickedTempWarning";

    private ConnectCloudStateMachine mConnectCloudStateMachine;
    private DataPointEventHandler    mDataPointEventHandler;
    private DataPointSensorHandler   mDataPointSensorHandler;

    /**
     * Settings come from the application component, so the application context must be an
     * SSClientApp. The wake lock is created once here, tagged with the package name, and
     * afterwards only acquired or released.
     */
    public DataPointEventReceiver(Context context) {
        mPm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (mPm != null && mWakeLock == null) {
            mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());
        }
        mOpIntelAppSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();
        mOpIntelEventSettings = ((SSClientApp)context.getApplicationContext()).getApplicationComponent().provideOpIntelEventSettings();
        mContext = context;
        mDeviceType = mOpIntelAppSettings.getDeviceType();
        mBatteryManagerDataPointsBus = BatteryManagerDataPointsBus.get(context);
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mCollectAsDelta = mOpIntelEventSettings.getBoolean(OpIntelSettingsKeys.CollectAsDelta, false);
        mOpIntelWorkerFactory = new OpIntelWorkerFactory();
    }

    /**
     * Collaborators are set after construction; until then their events are dropped by the senders
     * below.
     */
    void setConnectCloudStateMachine(ConnectCloudStateMachine connectCloudStateMachine) {
        mConnectCloudStateMachine = connectCloudStateMachine;
    }

    void setDataPointEventHandler(DataPointEventHandler dataPointEventHandler) {
        mDataPointEventHandler = dataPointEventHandler;
    }

    void setDataPointSensorHandler(DataPointSensorHandler dataPointSensorHandler) {
        mDataPointSensorHandler = dataPointSensorHandler;
    }

    /**
     * Releases only while held, so a call before any acquire, or a repeated call, does nothing.
     */
    void setWakeLockRelease() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
           mWakeLock.release();
           Timber.d("Wakelock released");
        }
    }

    /**
     * Acquires with no timeout and only when not already held, so the lock is taken at most once
     * and a single release frees it.
     */
    void setWakeLockEnable() {
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
            Timber.d("Wakelock acquired");
        }
    }

    /**
     * Forwards to the event handler when one is set; otherwise the event is silently dropped.
     */
    private void sendDataPointEventMessage(DataPointEvent dataPointEvent, Context context, int param) {
        if (mDataPointEventHandler == null) {
            return;
        }

        mDataPointEventHandler.sendDataPointEventMessage(dataPointEvent, context, param);
    }

    /**
     * Same pattern for the cloud state machine: no machine set means no message.
     */
    private void sendCloudEventMessage(DataPointEvent dataPointEvent) {
        if (mConnectCloudStateMachine == null) {
            return;
        }

        mConnectCloudStateMachine.sendDataPointEventMessage(dataPointEvent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        // Read on every broadcast, but only the screen cases use it, as one condition for managing
        // the wake lock.
        boolean isAgentAwake = mOpIntelAppSettings.getAgentAwakeStatus();
        switch (action) {
            case Intent.ACTION_POWER_CONNECTED: {
                Timber.d("ACTION_POWER_CONNECTED");
                // The snapshot is refreshed first, then the disruptions worker, cloud and event
                // handler (param 1) are told of the charge, and a RecordAbuseStop command goes on
                // the service channel.
                mBatteryManagerDataPoints = mBatteryManagerDataPointsBus.update(intent);

                ApplicationDisruptionsWorker.update(context, intent);
                sendCloudEventMessage(DataPointEvent.BATTERY_CHARGE);

                sendDataPointEventMessage(DataPointEvent.BATTERY_CHARGE, this.mContext, 1);

                DataPointEventService.getCommandChannel().sendCommand(new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.RecordAbuseStop));

                // The delta check runs after the notifications above, so it only suppresses the
                // worker. Example: connect, connect gives one BATTERY_STATUS_EVENT worker with
                // delta on and two with it off.
                if (mCollectAsDelta && mBatteryChargingValue) break;
                mBatteryChargingValue = true;
                // Queued only when the BatteryCharging event is enabled; the boolean passed is the
                // new charging state.
                if (mOpIntelEventSettings.getBoolean(OpIntelEventSettings.IntelEventKeys.BatteryCharging)) {
                    Data data = mOpIntelWorkerFactory.makeOneTimeWorkRequestData(mContext, OpIntelWorkerTypes.BATTERY_STATUS_EVENT, OpIntelWorkerDataTypes.BATTERY_STATUS_EVENT_POWER_CONNECTED, true);
                    mOpIntelWorkerFactory.makeOneTimeWorkRequest(context.getApplicationContext(), OpIntelWorkerTypes.BATTERY_STATUS_EVENT, data);
                }
                break;
            }
            case Intent.ACTION_POWER_DISCONNECTED: {
                Timber.d("ACTION_POWER_DISCONNECTED");
                mBatteryManagerDataPoints = mBatteryManagerDataPointsBus.update(intent);

                ApplicationDisruptionsWorker.update(context, intent);
                // Unlike connect, the event handler is not notified here; the cloud gets
                // BATTERY_CHARGE, then abuse recording is started while off power.
                sendCloudEventMessage(DataPointEvent.BATTERY_CHARGE);

                DataPointEventService.getCommandChannel().sendCommand(new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.RecordAbuseStart));

                // Mirror of the connect check: a second disconnect in a row queues nothing when
                // delta is on.
                if (mCollectAsDelta && !mBatteryChargingValue) break;
                mBatteryChargingValue = false;
                if (mOpIntelEventSettings.getBoolean(OpIntelEventSettings.IntelEventKeys.BatteryCharging)){
                    Data data = mOpIntelWorkerFactory.makeOneTimeWorkRequestData(mContext, OpIntelWorkerTypes.BATTERY_STATUS_EVENT, OpIntelWorkerDataTypes.BATTERY_STATUS_EVENT_POWER_DISCONNECTED, false);
                    mOpIntelWorkerFactory.makeOneTimeWorkRequest(context.getApplicationContext(), OpIntelWorkerTypes.BATTERY_STATUS_EVENT, data);
                }
                break;
            }
            case Intent.ACTION_BATTERY_OKAY: {
                Timber.d("ACTION_BATTERY_OKAY");
                // A repeated okay is skipped before the snapshot refresh below, so the snapshot
                // stays unchanged too.
                if (mCollectAsDelta && mBatteryOkayValue) break;
                mBatteryOkayValue = true;
                if (mOpIntelEventSettings.getBoolean(OpIntelEventSettings.IntelEventKeys.BatteryLow)) {
                    // True when the last snapshot's status is CHARGING or FULL.
                    boolean value = (mBatteryManagerDataPoints.mStatusAsInt == BatteryManager.BATTERY_STATUS_CHARGING ||
                            mBatteryManagerDataPoints.mStatusAsInt == BatteryManager.BATTERY_STATUS_FULL);
                    Data data = mOpIntelWorkerFactory.makeOneTimeWorkRequestData(mContext, OpIntelWorkerTypes.BATTERY_STATUS_EVENT, OpIntelWorkerDataTypes.BATTERY_STATUS_EVENT_BATTERY_OKAY, value);
                    mOpIntelWorkerFactory.makeOneTimeWorkRequest(context.getApplicationContext(), OpIntelWorkerTypes.BATTERY_STATUS_EVENT, data);
                }
                // Refresh comes after the worker is queued, so the next event sees this intent's
                // data.
                mBatteryManagerDataPoints = mBatteryManagerDataPointsBus.update(intent);
                break;
            }
            case Intent.ACTION_BATTERY_LOW: {
                Timber.d("ACTION_BATTERY_LOW");
                // Same delta rule as okay, on the inverse flag.
                if (mCollectAsDelta && !mBatteryOkayValue) break;
                mBatteryOkayValue = false;
                if (mOpIntelEventSettings.getBoolean(OpIntelEventSettings.IntelEventKeys.BatteryLow)) {
                    boolean value = (mBatteryManagerDataPoints.mStatusAsInt == BatteryManager.BATTERY_STATUS_CHARGING ||
                            mBatteryManagerDataPoints.mStatusAsInt == BatteryManager.BATTERY_STATUS_FULL);
                    Data data = mOpIntelWorkerFactory.makeOneTimeWorkRequestData(mContext, OpIntelWorkerTypes.BATTERY_STATUS_EVENT, OpIntelWorkerDataTypes.BATTERY_STATUS_EVENT_BATTERY_LOW, value);
                    mOpIntelWorkerFactory.makeOneTimeWorkRequest(context.getApplicationContext(), OpIntelWorkerTypes.BATTERY_STATUS_EVENT, data);
                }
                mBatteryManagerDataPoints = mBatteryManagerDataPointsBus.update(intent);
                break;
            }
            case Intent.ACTION_BATTERY_CHANGED: {
                Timber.d("ACTION_BATTERY_CHANGED");
                // Every battery-changed broadcast refreshes the snapshot and queues a worker with
                // no input data; there is no delta check here.
                mBatteryManagerDataPoints = mBatteryManagerDataPointsBus.update(intent);
                mOpIntelWorkerFactory.makeOneTimeWorkRequest(context.getApplicationContext(), OpIntelWorkerTypes.BATTERY_CHANGED_EVENT);
                break;
            }
            case BATTERY_HEAT_WARNING_MESSAGE: {
                Timber.d("Heat Warning intent received");
                if (mOpIntelEventSettings.getBoolean(OpIntelEventSettings.IntelEventKeys.BatteryHeatWarning)) {
                    // Current temperature first, then warning temperature; either is -1 when its
                    // extra is missing.
                    int[] intArr = new int[]{intent.getIntExtra("CURRENT_TEMPERATURE", -1), intent.getIntExtra("WARNING_TEMPERATURE", -1)};
                    Data data = mOpIntelWorkerFactory.makeOneTimeWorkRequestData(mContext, OpIntelWorkerTypes.BATTERY_HEAT_EVENT, intArr);
                    // Unlike the other cases, this uses the WithKeep variant and passes the
                    // broadcast context rather than its application context.
                    mOpIntelWorkerFactory.makeOneTimeWorkRequestWithKeep(context, OpIntelWorkerTypes.BATTERY_HEAT_EVENT, data);
                } else {
                    Timber.d("Battery event is not configured");
                }
                break;
            }
            case Intent.ACTION_SCREEN_OFF: {
                Timber.d("ACTION_SCREEN_OFF");
                // The wake lock is acquired only when the app is exempt from battery optimizations
                // and the agent-awake setting is on, keeping the CPU running while the screen is
                // dark.
                mDataPointSensorHandler.handleIntentAction(Intent.ACTION_SCREEN_OFF);

                ApplicationDisruptionsWorker.update(context, intent);

                Timber.d("ACTION_SCREEN_OFF misAgentAwake:%b", isAgentAwake);
                if (mPm != null && mPm.isIgnoringBatteryOptimizations(context.getPackageName()) && isAgentAwake) {
                    Timber.d("ACTION_SCREEN_OFF Agent is removed from battery optimization");
                    setWakeLockEnable();
                }
                break;
            }
            case Intent.ACTION_SCREEN_ON: {
                Timber.d("ACTION_SCREEN_ON");
                mDataPointSensorHandler.handleIntentAction(Intent.ACTION_SCREEN_ON);

                ApplicationDisruptionsWorker.update(context, intent);

                Timber.d("ACTION_SCREEN_ON misAgentAwake:%b", isAgentAwake);
                // Release mirrors the screen-off acquire under the same two conditions.
                if (mPm != null && mPm.isIgnoringBatteryOptimizations(context.getPackageName()) && isAgentAwake) {
                    Timber.d("ACTION_SCREEN_ON  Agent is removed from battery optimization");
                    setWakeLockRelease();
                }
                break;
            }
            case WifiManager.WIFI_STATE_CHANGED_ACTION: {
                Timber.d("WIFI_STATE_CHANGED_ACTION");

                // A missing extra falls back to WIFI_STATE_UNKNOWN, which matches no case below,
                // so nothing further is logged for it.
                String newWifiState = wifiStateToStringMap.get(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));

                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    case WifiManager.WIFI_STATE_ENABLING:
                        Timber.d("Wifi Enabling");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Timber.d("Wifi Enabled");
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        Timber.d("Wifi Disabling");
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Timber.d("Wifi Disabled");
                        break;
                }
                break;
            }
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                Timber.d("NETWORK_STATE_CHANGED_ACTION");
                // Only Wi‑Fi network changes are examined, and the signal is read from the
                // WifiManager's current connection rather than from the intent.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    String BSSID = wifiInfo.getBSSID();
                    String SSID = wifiInfo.getSSID();
                    int RSSI = wifiInfo.getRssi();

                    // Only an RSSI strictly between -96 and -85 dBm logs as poor. Example: -90 is
                    // poor, while -85 and -100 both log as OK.
                    if (RSSI < -85 && RSSI > -96) {

                            Timber.d("Poor connection");

                    } else
                        Timber.d("OK connection");
                }
                break;
            // Charging and discharging broadcasts are only logged.
            case BatteryManager.ACTION_CHARGING:
                Timber.d("ACTION_CHARGING");
                break;
            case BatteryManager.ACTION_DISCHARGING:
                Timber.d("ACTION_DISCHARGING");
                break;
        }
    }

    /**
     * One filter covers every action onReceive handles, registered on the stored context.
     * RECEIVER_EXPORTED lets broadcasts from other apps, such as the heat warning, be delivered.
     */
    public void configureFilter() {

        IntentFilter f = new IntentFilter();

        f.addAction(BatteryManager.ACTION_CHARGING);
        f.addAction(BatteryManager.ACTION_DISCHARGING);
        f.addAction(Intent.ACTION_BATTERY_LOW);
        f.addAction(Intent.ACTION_BATTERY_OKAY);
        f.addAction(Intent.ACTION_BATTERY_CHANGED);

        f.addAction(Intent.ACTION_POWER_CONNECTED);
        f.addAction(Intent.ACTION_POWER_DISCONNECTED);

        f.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        f.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        f.addAction(Intent.ACTION_SCREEN_ON);
        f.addAction(Intent.ACTION_SCREEN_OFF);
        f.addAction(BATTERY_HEAT_WARNING_MESSAGE);

        mContext.registerReceiver(this, f, Context.RECEIVER_EXPORTED);
    }

    /**
     * Maps RSSI linearly onto levels 0 to 4. Values of -100 or lower give 0, and -55 or higher
     * give 4. In between, the offset from -100 is scaled by 4/45 and truncated. Example: -80 gives
     * 20*4/45 = 1.78, so level 1.
     */
    private int calculateSignalLevel(int rssi) {
        final int MIN_RSSI = -100;
        final int MAX_RSSI = -55;
        final int LEVELS = 5;
        if (rssi <= MIN_RSSI) return 0;
        else if (rssi >= MAX_RSSI) return LEVELS-1;
        else {
            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = (LEVELS - 1);
            return (int) ((float) (rssi - MIN_RSSI) * outputRange / inputRange);
        }
    }
}
