/*
 * Runs as a sticky, started-only Android service that brings up the data-point pipeline and keeps
 * it configured. onCreate wires the cloud state machine, event handler, sensor and WWAN handlers
 * and a per-instance event receiver. Each start chooses initialization, configuration or both from
 * the caller extra. Commands posted on a static RxJava channel are handled on an io thread to
 * initialize or restart clouds, reload settings, and start or stop the cloud state machine.
 * Settings are pushed into the state machine and, through a bound MDM service, into battery
 * optimization and the receiver's wake lock. Cellular and display-info changes become one-time
 * network connected or disconnected work requests, with values kept in event settings used to
 * avoid repeating the same event.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.Utils;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettingKeys;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelEventSettings;
import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;
import com.honeywell.tools.ssclient.opintel.datapoints.network.CellularNetworkMonitor;
import com.honeywell.tools.ssclient.opintel.di.scopes.ServiceScoped;
import com.honeywell.tools.ssclient.opintel.fileobservers.ConfigFileObserver;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.interfaces.IHoneywellMdmService;
import com.honeywell.tools.ssclient.opintel.startup.StartupStateMachine;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerDataTypes;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Android service that is only started, never bound by clients (onBind returns null); it acts as
 * the ServiceConnection for its own binding to the MDM service.
 */
@ServiceScoped
public class DataPointEventService extends Service implements ServiceConnection, IConstants {

    /**
     * Start-up progress of the pipeline. mStatus is static, so a service instance recreated in the
     * same process sees the progress left by the previous one.
     */
    private enum Status {
        NotInitialized,
        Initializing,
        InitializationCompleted,
        ConfigurationCompleted
    }

    /**
     * Steps that onStartCommand queues and runs in order; Initialization must precede
     * Configuration for both to run in one start.
     */
    private enum StartActions {
        Initialization,
        Configuration
    }

    /**
     * Serializes loadDefaults and loadAppSettings, which run on the main thread from
     * onStartCommand and on an io thread from the command channel respectively.
     */
    private final Object mLock = new Object();
    /**
     * Static, so callers can post commands through getCommandChannel before or between service
     * instances; commands are acted on only while an instance's onCreate subscription is live.
     */
    private final static DataPointEventServiceCmdChannel mDataPointReceiverServiceCmdChannel =
            new DataPointEventServiceCmdChannel();
    private static Status mStatus = Status.NotInitialized;
    /**
     * True only from onCreate until the first onStartCommand, which lets a start without a caller
     * extra right after creation be told apart from later starts.
     */
    private boolean mOnCreate = false;
    private DataPointWWANHandler mDataPointWWANHandler;
    private DataPointEventReceiver mDataPointEventReceiver;
    private DataPointSensorHandler mDataPointSensorHandler;
    private IHoneywellMdmService mMDMService;
    private ConnectCloudStateMachine mConnectCloudStateMachine;
    private DataPointEventHandler mDataPointEventHandler;
    private OpIntelAppSettings mOpIntelAppSettings;
    private OpIntelAppSettings.DeviceType mDeviceType;
    private boolean mAbuseEnabled;
    private CompositeDisposable mDisposable;
    private ConfigFileObserver mConfigFileObserver;
    private PhoneSignalStateListener mPhoneSignalStateListener;
    private CellularNetworkMonitor mCellularNetworkMonitor;
    private OpIntelWorkerFactory mOpIntelWorkerFactory;

    /**
     * Returns without doing anything on two excluded device types. Only the four listed startup
     * commands start the service; any other id is ignored and nothing is recorded.
     */
    public static synchronized void start(Context context, int id) {

        OpIntelAppSettings opIntelAppSettings = ((SSClientApp) context
                .getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();
        SharedPreferencesBase mTroubleshootAppSettings =
                ((SSClientApp) context.getApplicationContext())
                        .getApplicationComponent().provideTroubleshootSettings();

        boolean runningOnInvalidDeviceType = false;

        switch (opIntelAppSettings.getDeviceType()) {
            case DEVICE_TYPE_CN51:
            case DEVICE_TYPE_CX75:
                runningOnInvalidDeviceType = true;
                break;
        }
        if (runningOnInvalidDeviceType)
            return;

        switch (id) {
            case StartupStateMachine.CMD_BOOT_COMPLETED:
            case StartupStateMachine.CMD_EZCONFIG_ADAPTER_OPINTEL:
            case StartupStateMachine.CMD_EZCONFIG_ADAPTER_ONBOARD:
            case StartupStateMachine.CMD_PACKAGED_REPLACED:
                // The start time goes into the troubleshoot settings before startService, so it is
                // recorded even if the service is already running.
                mTroubleshootAppSettings.put(
                        IConstants.TroubleshootAppKeys.AGENT_STARTED,
                        System.currentTimeMillis());
                Intent intent = new Intent(context, DataPointEventService.class);
                // onStartCommand reads this extra to decide which start actions to run.
                intent.putExtra("caller", id);
                context.startService(intent);
                break;
        }
    }

    public static DataPointEventServiceCmdChannel getCommandChannel() {
        return mDataPointReceiverServiceCmdChannel;
    }

    /**
     * Applies conservative defaults on first initialization: charging required, every upload
     * transport off, and uploads routed to the database location. A later loadAppSettings replaces
     * these with the stored choices.
     */
    private void loadDefaults() {

        synchronized (mLock) {

            mDeviceType = mOpIntelAppSettings.getDeviceType();
            Timber.d("mDeviceType %s", mDeviceType.name());

            mConnectCloudStateMachine.updateBattery(true);

            mConnectCloudStateMachine.updateTransports(
                    false,
                    false,
                    false,
                    false,
                    false);

            mConnectCloudStateMachine.sendDataPointEventMessage
                    (DataPointEvent.CONFIGURATION, OpIntelAppSettings.UploadLocation.DATABASE.getValue());
        }
    }

    private void loadAppSettings() {

        synchronized (mLock) {

            // Bitmask-style locations value from the settings; it is passed straight through as
            // the CONFIGURATION event argument.
            int uploadTo = mOpIntelAppSettings.getUploadTo().getLocations();

            mDeviceType = mOpIntelAppSettings.getDeviceType();

            boolean agentAwakeEnabled = mOpIntelAppSettings.getAgentAwakeStatus();

            boolean useWiFiToUpload =
                    mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.WiFi, false);
            boolean useEthernetToUpload =
                    mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.Ethernet, false);
            OpIntelAppSettings.WWANData wwanData = mOpIntelAppSettings.getWWANData();
            // Mobile data counts as an upload transport only for TransportOnly or Full; any other
            // WWANData value leaves it off.
            boolean useMobileToUpload =
                    wwanData.equals(OpIntelAppSettings.WWANData.TransportOnly)
                            || wwanData.equals(OpIntelAppSettings.WWANData.Full);
            boolean useMeteredNetworkToUpload =
                    mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.Metered, false);
            boolean useUnmeteredNetworkToUpload =
                    mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.Unmetered, false);
            boolean requiresCharging = mOpIntelAppSettings.getRequiresCharging();

            Timber.d("uploadTo %d", uploadTo);
            Timber.d("mDeviceType %s", mDeviceType.name());
            Timber.d("useWiFiToUpload %b", useWiFiToUpload);
            Timber.d("useEthernetToUpload %b", useEthernetToUpload);
            Timber.d("useMobileToUpload %b", useMobileToUpload);
            Timber.d("useMeteredNetworkToUpload %b", useMeteredNetworkToUpload);
            Timber.d("useUnmeteredNetworkToUpload %b", useUnmeteredNetworkToUpload);
            Timber.d("requiresCharging %b", requiresCharging);
            Timber.d("agentAwakeEnabled %b", agentAwakeEnabled);

            // Battery, then transports, then the CONFIGURATION event are sent in this order so the
            // state machine has its constraints before it reacts to the new upload locations.
            mConnectCloudStateMachine.updateBattery(requiresCharging);

            mConnectCloudStateMachine.updateTransports
                    (useWiFiToUpload,
                            useEthernetToUpload,
                            useMobileToUpload,
                            useMeteredNetworkToUpload,
                            useUnmeteredNetworkToUpload);

            mConnectCloudStateMachine.sendDataPointEventMessage
                    (DataPointEvent.CONFIGURATION, uploadTo);

            // If the MDM binding has not connected yet, only the wake-lock part takes effect here;
            // onServiceConnected applies it again with the MDM service present.
            setAgentAwakeConfiguration(agentAwakeEnabled);
        }
    }

    /**
     * Enabled: exempts the package from battery optimization only when it is not already exempt,
     * then tries to take the receiver's wake lock. Disabled: puts the package back under
     * optimization only if the stored flag shows the agent removed it, then releases the wake
     * lock.
     */
    private void setAgentAwakeConfiguration(boolean isEnable) {

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if(isEnable) {
            // Disable Battery Optimization
            if(mMDMService != null && !powerManager.isIgnoringBatteryOptimizations(getPackageName())) {

                // The flag is written before the MDM call, so it is set even when the call fails.
                mOpIntelAppSettings.putAgentBatteryOptimization(true);
                setBatteryOptimization(true);
                Timber.d("Removed from Battery Optimization");
            }
            // Runs whether or not the MDM service is bound, so the wake lock does not depend on
            // the binding.
            acquireWakeLock();
        }
        else {
            // Enable Battery Optimization if only the battery optimization was
            // disabled by Agent
            if(mMDMService != null && mOpIntelAppSettings.getAgentBatteryOptimizationStatus()) {
                setBatteryOptimization(false);
                // The flag is cleared after the restore call so a later enable can exempt the
                // package again.
                mOpIntelAppSettings.putAgentBatteryOptimization(false);
                Timber.d("Set into Battery Optimization");
            }
            releaseWakeLock();
        }
    }

    private void releaseWakeLock() {
        // Cancel the wake lock
        if (mDataPointEventReceiver != null)
            mDataPointEventReceiver.setWakeLockRelease();
    }

    /**
     * The wake lock is requested only while the screen is off; with the screen on, nothing is
     * requested until a later call finds it off.
     */
    private void acquireWakeLock() {

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = powerManager.isInteractive();
        Timber.d("isScreenOn %b", isScreenOn);
        if (mDataPointEventReceiver != null && !isScreenOn)
            mDataPointEventReceiver.setWakeLockEnable();
    }

    /**
     * true asks the MDM service to add the package to the battery-optimization whitelist, false to
     * remove it. A RemoteException is logged and not rethrown, so callers carry on as if the call
     * was made.
     */
    private void setBatteryOptimization(boolean isEnableOrDisable) {

        try {
            if (mMDMService != null) {
                mMDMService.setBatteryOptimizationsModesWhitelist(getPackageName(), isEnableOrDisable);
                Timber.d("isEnableOrDisable %b", isEnableOrDisable);
            }
        } catch (RemoteException e) {

            Timber.e(e);
        }
    }

    private void configureDataPointEventReceiver() {

        mDataPointEventReceiver.configureFilter();
    }

    private void configureDataPointEventHandler() {

        // The handler instance is created during OnCreate() to ensure that this
        // instance is always operable.
    }

    /**
     * Starts SIM detection by posting a delayed message on the WWAN handler rather than checking
     * the SIM at once.
     */
    private void configureDataPointWWANHandler() {

        if (mDataPointWWANHandler != null)
            mDataPointWWANHandler.sendStartSimDetectionDelayMessage(getApplicationContext());

    }

    private void configureDataPointSensorHandler() {
        if (mDataPointSensorHandler != null) {
            mDataPointSensorHandler.configure(getApplication());
        }
    }

    @Override
    public void onCreate() {

        // Every collaborator is set up here, before onStartCommand, because the command channel
        // subscription below can deliver commands as soon as it exists.
        super.onCreate();

        Timber.d("onCreate");
        mOnCreate = true;
        mOpIntelAppSettings = ((SSClientApp)
                getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();
        mOpIntelWorkerFactory = new OpIntelWorkerFactory();
        mConnectCloudStateMachine =
                ConnectCloudStateMachine.get(getApplicationContext());

        mDataPointEventHandler = DataPointEventHandler.get(getApplication());
        mDataPointSensorHandler = DataPointSensorHandler.get();
        mDataPointWWANHandler = DataPointWWANHandler.get(getApplication());
        // The WWAN handler and the receiver both get the same event handler instance, so events
        // from either path go through one queue.
        mDataPointWWANHandler.setDataPointEventHandler(mDataPointEventHandler);

        // A new receiver is built for each service instance, while the other collaborators come
        // from their get methods.
        mDataPointEventReceiver =
                new DataPointEventReceiver(getApplicationContext());
        mDataPointEventReceiver.setConnectCloudStateMachine(mConnectCloudStateMachine);
        mDataPointEventReceiver.setDataPointEventHandler(mDataPointEventHandler);
        mDataPointEventReceiver.setDataPointSensorHandler(mDataPointSensorHandler);


        mAbuseEnabled = false;

        // Subscribing and observing on Schedulers.io keeps command handling off the main thread;
        // the subscription is cleared in onDestroy.
        mDisposable = new CompositeDisposable();
        mDisposable.add(mDataPointReceiverServiceCmdChannel
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(cmd -> {

                    switch (cmd.mAction) {
                        case InitializeClouds:
                            Timber.d("InitializeClouds");
                            mDataPointEventHandler.sendInitializeCloudsMessage(getApplicationContext());
                            break;
                        case RestartClouds:
                            Timber.d("RestartClouds");
                            // cmd.mParametersAsLong is the delay passed to the event handler
                            // before clouds are initialized again.
                            mDataPointEventHandler.sendInitializeCloudsMessageDelayed(
                                    getApplicationContext(), cmd.mParametersAsLong);
                            break;
                        case LoadAppSettings:
                        {
                            // bindService connects asynchronously. Until onServiceConnected runs,
                            // mMDMService stays null, and the battery optimization change waits
                            // for onServiceConnected, which applies it.
                            startMDMService();
                            loadAppSettings();
                            // Posted after the settings reach the state machine, so the app
                            // configuration step sees the new values.
                            mDataPointEventHandler.sendConfigureAppMessage(getApplicationContext());
                        }
                        break;
                        case RecordAbuseEnable:
                        {
                            mAbuseEnabled = true;
                        }
                        break;
                        // Start and stop are forwarded as state-machine events; the null checks
                        // tolerate a command arriving before the field is set.
                        case StopCloudStateMachine:
                            if (mConnectCloudStateMachine != null) {
                                mConnectCloudStateMachine.sendDataPointEventMessage(DataPointEvent.STOP);
                            }
                            break;
                        case StartCloudStateMachine:
                            if (mConnectCloudStateMachine != null) {
                                mConnectCloudStateMachine.sendDataPointEventMessage(DataPointEvent.START);
                            }
                            break;
                    }
                }));
    }

    /**
     * The explicit package makes this an explicit service intent, which bindService requires on
     * Android 5.0 and later. Each LoadAppSettings command binds again; onServiceConnected then
     * delivers the binder.
     */
    private void startMDMService() {
        Intent intent = new Intent();
        intent.setAction("android.honeywell.mdm.HoneywellMdmService");
        intent.setPackage("com.honeywell.android.mdm");
        bindService(intent, this, BIND_AUTO_CREATE);
    }


    /**
     * Chooses start actions from the caller extra, then wires network listeners once per instance.
     * Examples: CMD_BOOT_COMPLETED runs Initialization only; a null intent right after onCreate,
     * as on a sticky restart, becomes Integer.MAX_VALUE and runs Initialization then
     * Configuration; any other caller runs Configuration only.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<StartActions> actions = new ArrayList<>();
        int caller = -1;
        if (intent != null) {
            // An int extra is stored boxed, so a non-null serializable lookup confirms the key
            // exists before reading it as an int.
            if (intent.getSerializableExtra("caller") != null) {
                caller = intent.getIntExtra("caller", -1);
            }
        }
        if (caller == -1 && mOnCreate)
            caller = Integer.MAX_VALUE;
        Timber.d("caller: %d", caller);
        // Cleared so that later starts without a caller extra fall to the default branch instead
        // of repeating initialization.
        mOnCreate = false;
        switch (caller) {
            case StartupStateMachine.CMD_BOOT_COMPLETED:
                actions.add(StartActions.Initialization);
                break;
            case StartupStateMachine.CMD_EZCONFIG_ADAPTER_OPINTEL:
                actions.add(StartActions.Initialization);
                break;
            case StartupStateMachine.CMD_EZCONFIG_ADAPTER_ONBOARD:
                actions.add(StartActions.Initialization);
                break;
            case StartupStateMachine.CMD_PACKAGED_REPLACED:
                actions.add(StartActions.Initialization);
                break;
            case Integer.MAX_VALUE:
                actions.add(StartActions.Initialization);
                actions.add(StartActions.Configuration);
                break;
            default:
                // Marks initialization as done without running it, so the Configuration step below
                // is never skipped for these callers.
                mStatus = Status.InitializationCompleted;
                actions.add(StartActions.Configuration);
                break;
        }
        for (int i = 0; i < actions.size(); ++i) {
            StartActions action = actions.get(i);
            Timber.d("Perform action: %s, current status: %s", action, mStatus);
            switch (action) {
                case Initialization:
                    // The static status makes initialization run once per process: a later start
                    // or a recreated instance finds InitializationCompleted and skips these steps.
                    if (mStatus == Status.NotInitialized) {
                        mStatus = Status.Initializing;
                        this.loadDefaults();
                        this.configureDataPointWWANHandler();
                        this.configureDataPointEventReceiver();
                        this.configureDataPointSensorHandler();
                        this.configureDataPointEventHandler();
                        mStatus = Status.InitializationCompleted;
                    }
                    break;
                case Configuration:
                    // In the Integer.MAX_VALUE case, Initialization has just set
                    // InitializationCompleted, so Configuration runs in the same loop; if status
                    // is still NotInitialized or Initializing, the step is skipped.
                    if (mStatus != Status.InitializationCompleted)
                        continue;
                    ((SSClientApp) getApplicationContext()).getApplicationComponent()
                            .provideStartupStateMachineFacade()
                            .sendCmdToStateMachine(StartupStateMachine.CMD_CRASH_OR_FORCE_RESTART);
                    break;
            }
        }

        // A new listener object is built on each start, but only the one passed to the first
        // CellularNetworkMonitor of this instance receives callbacks.
        CellularNetworkMonitor.NetworkMonitorListener mListener = new CellularNetworkMonitor.NetworkMonitorListener() {
            @Override
            public void onCapabilitiesChanged(boolean isMobileConnected) {
                Timber.d("mobile data connected : %b", isMobileConnected);

                if (isMobileConnected) {
                    int phoneStateListenerType = ((SSClientApp) getApplicationContext()).getApplicationComponent()
                            .provideOpIntelEventSettings().getInt(OpIntelAppSettingKeys.PhoneStateListenerType);
                    // A stored override type of NR NSA means the display-info listener has already
                    // reported a 5G NSA connection, so the generic connect event is suppressed to
                    // avoid a second report.
                    if (phoneStateListenerType != TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA)
                        onSendConnectEvent(TelephonyManager.NETWORK_TYPE_UNKNOWN);
                    else
                        Timber.i("NSA signal went before");
                } else {
                    // Losing mobile capability is treated like a disconnect and goes through the
                    // same duplicate check in onSendDisconnectEvent.
                    onSendDisconnectEvent();
                }
            }

            @Override
            public void onDisconnected() {
                Timber.d("On network disconnected");
                onSendDisconnectEvent();
            }
        };

        // Registered once per instance, and unregistered in onDestroy.
        if (mCellularNetworkMonitor == null)
            mCellularNetworkMonitor = new CellularNetworkMonitor(getApplicationContext(),  mListener);

        Timber.i("getApplicationContext : %s, %s", Utils.getContext(), getApplicationContext());

        // Registered once per instance, for display-info changes only, and unregistered in
        // onDestroy.
        if(mPhoneSignalStateListener == null) {
            Timber.i("mPhoneSignalStateListener");
            TelephonyManager manager =
                    (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            mPhoneSignalStateListener = new PhoneSignalStateListener();
            // Only display-info changes are subscribed to; onDisplayInfoChanged in
            // PhoneSignalStateListener handles them.
            manager.listen(mPhoneSignalStateListener, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
        }


        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand with a null intent, which takes the Integer.MAX_VALUE path above.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        // Clearing the disposable stops this instance from handling further channel commands; the
        // static channel itself stays usable.
        mDisposable.clear();

        // A null token removes every pending callback and message from each handler, so delayed
        // work such as cloud restarts and SIM detection does not run after destroy.
        mConnectCloudStateMachine.removeCallbacksAndMessages(null);
        mDataPointEventHandler.removeCallbacksAndMessages(null);
        mDataPointSensorHandler.removeCallbacksAndMessages(null);
        mDataPointWWANHandler.removeCallbacksAndMessages(null);

        if (mCellularNetworkMonitor != null)
            ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .unregisterNetworkCallback(mCellularNetworkMonitor);
        if (mPhoneSignalStateListener != null)
            ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(mPhoneSignalStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    /**
     * Wraps the binder in the AIDL proxy, then reapplies the stored awake setting so a battery
     * optimization change skipped while the service was unbound now takes effect.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mMDMService = IHoneywellMdmService.Stub.asInterface(service);
        Timber.d("MDM Service Connected");
        setAgentAwakeConfiguration(mOpIntelAppSettings.getAgentAwakeStatus());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the field null, later awake-configuration calls skip the MDM steps until the
        // service connects again.
        mMDMService = null;
        Timber.d("MDM Service Disconnected");
    }

    /**
     * Delays the event by 60 s when network monitoring is off at call time and sends it at once
     * when it is on. The Runnable reads the setting again when it runs, so nothing is sent unless
     * monitoring is on by then.
     */
    private void onSendConnectEvent(int networkType) {

        int timeInterval = 60 * 1000;

        OpIntelEventSettings opIntelEventSettings = ((SSClientApp)
                getApplicationContext()).getApplicationComponent().provideOpIntelEventSettings();

        if (opIntelEventSettings.getBoolean(OpIntelEventSettings.IntelEventKeys.NetworkMonitoring))
            timeInterval = 0;

        // Posted on the main looper so the delayed check runs on the main thread whichever thread
        // called this method.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {

                boolean networkMonitoringEnableStatus = opIntelEventSettings.getBoolean(OpIntelEventSettings.IntelEventKeys.NetworkMonitoring);

                Timber.i("Network monitoring event enable : %b", networkMonitoringEnableStatus);

                if(networkMonitoringEnableStatus) {

                    TelephonyManager manager =
                            (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                    Timber.i("network type : %s, Override type : %s", manager.getNetworkType(), networkType);

                    // No event is sent while the telephony network type is still unknown.
                    if(manager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) return;

                    String networkEvent = opIntelEventSettings.getString(OpIntelAppSettingKeys.NetworkEvent);
                    int networkDisplayType = opIntelEventSettings.getInt(OpIntelAppSettingKeys.NetworkType);
                    String event = getApplicationContext().getResources().getString(R.string.network_connected);

                    // A stored connected event on the same network type may be a duplicate. For 5G
                    // NSA, a connect is sent only if the stored display type is not NSA. Otherwise
                    // it returns when the passed type equals the stored display type; for example,
                    // NETWORK_TYPE_UNKNOWN passed with the same value stored means the event
                    // already went.
                    if (networkEvent.equals(getApplicationContext().getResources().getString(R.string.network_connected)) && (networkDisplayType == manager.getNetworkType())) {

                        if (networkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA) {
                            Timber.d("network_connected to NR NSA");

                            if(networkType != opIntelEventSettings.getInt(OpIntelAppSettingKeys.NetworkDisplayType)) {

                                Timber.i("5G NSA signal");
                                event = String.format(Locale.ENGLISH,"%s to %s",
                                        getApplicationContext().getResources().getString(R.string.network_connected), "5G NSA");
                            }
                            else {
                                Timber.i("network_connected to 5G NSA event is already went");
                                return;
                            }
                        } else if (networkType == opIntelEventSettings.getInt(OpIntelAppSettingKeys.NetworkDisplayType)) {
                            Timber.i("network_connected event is already went");
                            return;
                        }
                        else {
                            Timber.i("TelephonyDisplayType : %s", opIntelEventSettings.getInt(OpIntelAppSettingKeys.NetworkDisplayType));
                        }
                    } else if (networkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA) {

                        Timber.d("network_connected to NR NSA");

                        if(networkType != opIntelEventSettings.getInt(OpIntelAppSettingKeys.NetworkDisplayType)) {

                            Timber.i("5G NSA signal");
                            event = String.format(Locale.ENGLISH,"%s to %s",
                                    getApplicationContext().getResources().getString(R.string.network_connected), "5G NSA");
                        }
                        else {
                            Timber.i("network_connected to 5G NSA event is already went");
                            return;
                        }
                    }

                    Timber.d("Sending %s event", event);

                    // The plain connected text builds the work data with false as the last
                    // argument; the formatted "to 5G NSA" text uses true.
                    Data data = event.equals(getApplicationContext().getResources().getString(R.string.network_connected)) ?
                            mOpIntelWorkerFactory.makeOneTimeWorkRequestData(getApplicationContext(), OpIntelWorkerTypes.NETWORK_CHANGED_EVENT,
                                    OpIntelWorkerDataTypes.NETWORK_CONNECTED, false) : mOpIntelWorkerFactory.makeOneTimeWorkRequestData(getApplicationContext(), OpIntelWorkerTypes.NETWORK_CHANGED_EVENT,
                                                  OpIntelWorkerDataTypes.NETWORK_CONNECTED, true);

                    // Appends a one-time NETWORK_CHANGED_EVENT work request so that connect and
                    // disconnect events are queued in order.
                    mOpIntelWorkerFactory.makeOneTimeWorkRequestWithAppend(getApplicationContext(), OpIntelWorkerTypes.NETWORK_CHANGED_EVENT, data);

                }

            }
        }, timeInterval);


    }

    /**
     * Runs at once, unlike the connect path. The stored event defaults to the disconnected text,
     * so nothing is sent when no event has been stored yet or the last one was already a
     * disconnect.
     */
    private void onSendDisconnectEvent() {

        OpIntelEventSettings opIntelEventSettings = ((SSClientApp) getApplicationContext()).getApplicationComponent().provideOpIntelEventSettings();

        boolean networkMonitoringEnableStatus = opIntelEventSettings.getBoolean(OpIntelEventSettings.IntelEventKeys.NetworkMonitoring);

        Timber.i("Network monitoring event enable : %b", networkMonitoringEnableStatus);

        if(networkMonitoringEnableStatus) {

            String event =
                    opIntelEventSettings.getString(OpIntelAppSettingKeys.NetworkEvent, getApplicationContext().getResources().getString(R.string.network_disconnected));

            if(event.equals(getApplicationContext().getResources().getString(R.string.network_disconnected))) {
                Timber.i("network_disconnected event already went");
                return;
            }
            else
                Timber.d("sending network_disconnected event");

            // Resetting the stored override type to unknown lets the next mobile-connected
            // callback send a connect event instead of treating NSA as already reported.
            opIntelEventSettings.put(OpIntelAppSettingKeys.PhoneStateListenerType, TelephonyManager.NETWORK_TYPE_UNKNOWN);
            mOpIntelWorkerFactory = new OpIntelWorkerFactory();
            Data data = mOpIntelWorkerFactory.makeOneTimeWorkRequestData(getApplicationContext(), OpIntelWorkerTypes.NETWORK_CHANGED_EVENT, OpIntelWorkerDataTypes.NETWORK_DISCONNECTED, false);
            mOpIntelWorkerFactory.makeOneTimeWorkRequestWithAppend(getApplicationContext(), OpIntelWorkerTypes.NETWORK_CHANGED_EVENT, data);
        }

    }


    /**
     * True only when the active network is a connected mobile network; when Wi-Fi or Ethernet is
     * the active network, this returns false even if mobile data is up.
     */
    public boolean isMobileDataConnected(Context context) {
        boolean isMobileDataConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                isMobileDataConnected = info.isConnected();
            }
        }
        return isMobileDataConnected;
    }

    /**
     * Reports LTE-based display changes while mobile data is the active network, telling a 5G NSA
     * connection apart from plain 4G.
     */
    private class PhoneSignalStateListener extends PhoneStateListener {

        @Override
        public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
            super.onDisplayInfoChanged(telephonyDisplayInfo);

                if(!isMobileDataConnected(getApplicationContext())) {
                    Timber.i("mobile data connected false");
                    return;
                }

                SharedPreferencesBase opIntelEventSettings =
                        ((SSClientApp) getApplicationContext()).getApplicationComponent().provideOpIntelEventSettings();

                int networkType = telephonyDisplayInfo.getNetworkType();
                int overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();

                Timber.i("networkType : %s, OverrideNetworkType : %s", networkType, overrideNetworkType);

                if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {

                    // Stores the latest override type so the capability callback in onStartCommand
                    // can tell whether 5G NSA was already reported.
                    opIntelEventSettings.put(OpIntelAppSettingKeys.PhoneStateListenerType, overrideNetworkType);

                    // A 5G NSA connect event is sent only when the stored display type is not
                    // already NSA, so repeated NSA callbacks produce one event.
                    if ((overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA) && (overrideNetworkType != opIntelEventSettings.getInt(OpIntelAppSettingKeys.NetworkDisplayType))) {
                        Timber.i("5G NSA signal detected");
                        onSendConnectEvent(TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA);
                    }
                    else if ((opIntelEventSettings.getInt(OpIntelAppSettingKeys.NetworkType) != TelephonyManager.NETWORK_TYPE_LTE)
                            || (TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA == opIntelEventSettings.getInt(OpIntelAppSettingKeys.NetworkDisplayType))) {
                        Timber.i("4G signal detected");
                        onSendConnectEvent(TelephonyManager.NETWORK_TYPE_UNKNOWN);
                    }
                }
        }
    }
}
