/*
 * Runs a single state machine on its own background HandlerThread that turns data point
 * distribution on or off from the battery charging state, the connected networks and the
 * transports allowed for upload. Network callbacks, updateBattery and other callers post
 * DataPointEvent messages, and handleMessage feeds each one to event() in the order it was queued.
 * event() reads the shared flags and mCurrentState, asks evaluateNetworkState for a target state,
 * and then selects, cancels or enables distribution jobs through StartDistributionWorker,
 * CloudAvailableBus and a command to DataPointEventService. Events that event() posts itself, such
 * as START or NETWORK, are handled only after the current event returns. updateTransports posts no
 * event, so changed transport settings apply at the next NETWORK, START or CONFIGURATION
 * evaluation.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.bus.BatteryManagerDataPointsBus;
import com.honeywell.tools.ssclient.opintel.bus.CloudAvailableBus;
import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.SentienceContainer;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.models.BatteryManagerDataPoints;
import com.honeywell.tools.ssclient.opintel.models.NetworkState;
import com.honeywell.tools.ssclient.opintel.workers.StartDistributionWorker;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import timber.log.Timber;

/**
 * Handler based state machine running on its own thread. It enables or disables the
 * data point distribution depending on the battery charging state and the permitted
 * network transports.
 */
class ConnectCloudStateMachine extends Handler implements ConnectivityManagerBus.INetworkChangedCallback {
    private static final boolean DBG = false;
    private static final boolean DBG_STATE_MACHINE = false;
    /**
     * Lazily created by get() and then reused for every caller.
     */
    private static ConnectCloudStateMachine INSTANCE = null;
    private final OpIntelAppSettings mOpIntelAppSettings;
    private final ConnectivityManagerBus mConnectivityManagerBus;
    private final BatteryManagerDataPointsBus mBatteryManagerDataPointsBus;
    private final CloudAvailableBus mCloudAvailableBus;
    /**
     * Value of Message.what for every message this handler posts; handleMessage acts on no other
     * value.
     */
    private final int MSG_DATAPOINT_EVENT = 0;
    /**
     * Starting state, so NETWORK and START events are ignored until a BATTERY_CHARGE or
     * CONFIGURATION event moves the machine out of it.
     */
    private States mCurrentState = States.WAIT_FOR_BATTERY_CHARGE;

    /**
     * Defaults to true, so until updateBattery says otherwise a non-charging battery keeps the
     * machine in WAIT_FOR_BATTERY_CHARGE.
     */
    private boolean mRequiresCharging = true;
    /**
     * Every transport permission starts as false, so evaluateNetworkState returns STOP until
     * updateTransports allows at least one.
     */
    private boolean mUseEthernetToUpload = false;
    private boolean mUseWiFiToUpload = false;
    private boolean mUseMobileToUpload = false;
    private boolean mUseMeteredNetworkToUpload = false;
    private boolean mUseUnmeteredNetworkToUpload = false;
    /**
     * Last known device state; the two update methods below refresh it before each decision that
     * reads it.
     */
    private boolean isCharging = false;
    private boolean isEthernetConnected = false;
    private boolean isWiFiConnected = false;
    private boolean isMobileConnected = false;
    private boolean isMetered = false;


    /**
     * The application context must be an SSClientApp, because the component that supplies the
     * settings and the connectivity bus is taken from it.
     */
    private ConnectCloudStateMachine(Context context, Looper looper) {
        super(looper);

        mOpIntelAppSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();
        mConnectivityManagerBus = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideConnectivityManagerBus();
        mConnectivityManagerBus.registerNetworkChangedCallback(this);
        mBatteryManagerDataPointsBus = BatteryManagerDataPointsBus.get(context);
        mCloudAvailableBus = CloudAvailableBus.get();
        isCharging = false;
    }

    /**
     * Synchronized so that concurrent first calls create only one HandlerThread and one instance;
     * the context passed on later calls is not used.
     */
    synchronized static ConnectCloudStateMachine get(Context context) {
        if (INSTANCE == null) {
            // The thread is started before getLooper() is called, so a looper exists for the
            // Handler constructor.
            HandlerThread ht = new HandlerThread("ConnectCloudStateMachine", Process.THREAD_PRIORITY_BACKGROUND);
            ht.start();
            INSTANCE = new ConnectCloudStateMachine(context, ht.getLooper());
        }
        return INSTANCE;
    }


    @Override
    public void onNetworkChanged(NetworkState networkState) {
        sendDataPointEventMessage(DataPointEvent.NETWORK);
    }

    /**
     * Sets whether uploading requires the battery to be charging.
     *
     * @param requiresCharging true if the battery must be charging to upload
     */
    void updateBattery(boolean requiresCharging) {
        // Stored before posting, so the BATTERY_CHARGE handler reads the new requirement when it
        // runs.
        mRequiresCharging = requiresCharging;
        sendDataPointEventMessage(DataPointEvent.BATTERY_CHARGE);
    }

    /**
     * Sets which network types opintel is permitted to use for uploading.
     */
    void updateTransports(boolean useWiFiToUpload, boolean useEthernetToUpload, boolean useMobileToUpload, boolean useMeteredNetworkToUpload, boolean useUnmeteredNetworkToUpload) {
        // Only the flags are stored here; a running machine reacts to them when a later event
        // calls evaluateNetworkState, for example the NETWORK message that CONFIGURATION posts
        // from a scheduled state.
        mUseWiFiToUpload = useWiFiToUpload;
        mUseEthernetToUpload = useEthernetToUpload;
        mUseMobileToUpload = useMobileToUpload;
        mUseMeteredNetworkToUpload = useMeteredNetworkToUpload;
        mUseUnmeteredNetworkToUpload = useUnmeteredNetworkToUpload;
    }

    private void updateConnectivityManagerDataPoints() {
        // Takes a fresh snapshot of each transport and of the metered flag, so the decision that
        // follows does not use stale values from an earlier event.
        isWiFiConnected = mConnectivityManagerBus.isWiFiAvailable();
        isMobileConnected = mConnectivityManagerBus.isMobileAvailable();
        isEthernetConnected = mConnectivityManagerBus.isEthernetAvailable();
        isMetered = mConnectivityManagerBus.isMetered();
    }

    /**
     * Subscribes and disposes straight away, so isCharging only changes if observe() emits during
     * subscribe(); if it does not, the value from an earlier event remains.
     */
    private void updateBatteryManagerDataPoints() {
        CompositeDisposable disposables = new CompositeDisposable();
        disposables.add(mBatteryManagerDataPointsBus.observe().subscribe(new Consumer<BatteryManagerDataPoints>() {
            @Override
            public void accept(BatteryManagerDataPoints batteryManagerDataPoints) {
                isCharging = batteryManagerDataPoints.mChargingAsBoolean;
            }
        }));
        disposables.clear();
    }

    /**
     * Picks the target state in priority order: unmetered, then metered, then the permitted
     * connected transport. For example, with unmetered upload allowed, WiFi up and isMetered false
     * the result is PERIODIC_UNMETERED_JOB_SCHEDULED. With only metered upload allowed and any
     * transport up, the result is PERIODIC_METERED_JOB_SCHEDULED whatever isMetered says.
     */
    private States evaluateNetworkState() {
        updateConnectivityManagerDataPoints();
        // Default result, so the method returns STOP whenever no branch below picks another state.
        States newState = States.STOP;
        if (isEthernetConnected || isWiFiConnected || isMobileConnected) {
            // if no transport is allowed, the default state is STOP
            if (mUseEthernetToUpload || mUseWiFiToUpload || mUseMobileToUpload || mUseMeteredNetworkToUpload || mUseUnmeteredNetworkToUpload) {
                // an unmetered network is checked first, then the metered setting
                if (mUseUnmeteredNetworkToUpload && !isMetered) {
                    // This branch comes before the metered check, so a network that is unmetered
                    // and allowed as such never selects the metered job.
                    newState = States.PERIODIC_UNMETERED_JOB_SCHEDULED;
                } else // from settings metered upload is true
                    if (mUseMeteredNetworkToUpload) {
                        newState = States.PERIODIC_METERED_JOB_SCHEDULED;
                    } else
                        if (mUseEthernetToUpload && isEthernetConnected) {
                            newState = States.PERIODIC_CONNECTED_JOB_SCHEDULED;
                        } else if (mUseWiFiToUpload && isWiFiConnected) {
                            newState = States.PERIODIC_CONNECTED_JOB_SCHEDULED;
                        } else if (mUseMobileToUpload && isMobileConnected) {
                            newState = States.PERIODIC_CONNECTED_JOB_SCHEDULED;
                        } else {
                            // an available transport is not permitted as data distribution connection.
                            // --> keep the old state.
                            newState = mCurrentState;
                        }
            } else {
                // no transport is permitted by configuration
                // no distribution of data point will be allowed
                newState = States.STOP;
            }
        } else {
            // With no Ethernet, WiFi or mobile connection the result is STOP, whatever the
            // settings allow.
            newState = States.STOP;
        }
        return newState;
    }

    /**
     * Processes an event and moves the state machine to its new state, scheduling or
     * cancelling the distribution jobs as needed.
     *
     * @param event the event to process
     * @param flags for CONFIGURATION, 0 stops a running distribution
     */
    private void event(DataPointEvent event, int flags) {
        // Assigned only in the NETWORK branch, which is also reached from START by falling
        // through.
        States newState;
        // All transitions run while holding the instance lock, so they cannot overlap with any
        // other block that synchronizes on this handler.
        synchronized (this) {

            // While onboarding is in progress the event is dropped without changing state; it is
            // not queued again.
            if (mOpIntelAppSettings.getOnboardingInProgress()) {
                Timber.d("Onboarding in progress");
                return;
            }

            // BATTERY_LEVEL has no case here, so that event leaves the state unchanged.
            switch (event) {
                // Only a scheduled state needs distribution disabled; from WAIT_FOR_BATTERY_CHARGE
                // or START the machine moves straight to STOP. Jobs are disabled here, not
                // cancelled.
                case STOP: {
                    switch (mCurrentState) {
                        case PERIODIC_METERED_JOB_SCHEDULED:
                        case PERIODIC_UNMETERED_JOB_SCHEDULED:
                        case PERIODIC_CONNECTED_JOB_SCHEDULED: {
                            mCloudAvailableBus.setNetworkAvailable(false);
                            StartDistributionWorker.setDistributionEnable(false);
                            break;
                        }
                    }
                    mCurrentState = States.STOP;
                    break;
                }
                case START: {
                    // A START while waiting for charge is ignored. From STOP the state is reset to
                    // START, so the START row below decides the transition; a scheduled state is
                    // kept so its own row decides the transition.
                    if (mCurrentState.equals(States.WAIT_FOR_BATTERY_CHARGE)) {
                        break;
                    } else if (mCurrentState.equals(States.STOP)) {
                        mCurrentState = States.START;
                    }
                    // fall through
                }
                // For each pair of current and target state, the rows below pick the side effects.
                // From STOP or START into a scheduled state they choose the job type, enable it
                // and send InitializeClouds. Between scheduled states they cancel and reselect
                // jobs without re-initializing. From a scheduled state to STOP they cancel jobs
                // and restart the Sentience container.
                case NETWORK: {
                    if (!mCurrentState.equals(States.WAIT_FOR_BATTERY_CHARGE)) {
                        newState = evaluateNetworkState();
                        switch (mCurrentState) {
                            // STOP to STOP needs no action; only a move into a scheduled state
                            // does anything.
                            case STOP:
                                switch (newState) {
                                    case PERIODIC_METERED_JOB_SCHEDULED: {
                                        StartDistributionWorker.useMeteredDistributionJob();
                                        mCloudAvailableBus.setNetworkAvailable(true);
                                        StartDistributionWorker.setDistributionEnable(true);
                                        DataPointEventService.getCommandChannel().sendCommand(new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.InitializeClouds));
                                        break;
                                    }
                                    case PERIODIC_UNMETERED_JOB_SCHEDULED: {
                                        StartDistributionWorker.useUnmeteredDistributionJob();
                                        mCloudAvailableBus.setNetworkAvailable(true);
                                        StartDistributionWorker.setDistributionEnable(true);
                                        DataPointEventService.getCommandChannel().sendCommand(new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.InitializeClouds));
                                        break;
                                    }
                                    case PERIODIC_CONNECTED_JOB_SCHEDULED: {
                                        StartDistributionWorker.useConnectedDistributionJob();
                                        mCloudAvailableBus.setNetworkAvailable(true);
                                        StartDistributionWorker.setDistributionEnable(true);
                                        DataPointEventService.getCommandChannel().sendCommand(new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.InitializeClouds));
                                        break;
                                    }
                                }
                                break;
                            case START:
                                switch (newState) {
                                    case PERIODIC_METERED_JOB_SCHEDULED: {
                                        StartDistributionWorker.useMeteredDistributionJob();
                                        mCloudAvailableBus.setNetworkAvailable(true);
                                        StartDistributionWorker.setDistributionEnable(true);
                                        DataPointEventService.getCommandChannel().sendCommand(new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.InitializeClouds));
                                        break;
                                    }
                                    case PERIODIC_UNMETERED_JOB_SCHEDULED: {
                                        StartDistributionWorker.useUnmeteredDistributionJob();
                                        mCloudAvailableBus.setNetworkAvailable(true);
                                        StartDistributionWorker.setDistributionEnable(true);
                                        DataPointEventService.getCommandChannel().sendCommand(new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.InitializeClouds));
                                        break;
                                    }
                                    case PERIODIC_CONNECTED_JOB_SCHEDULED: {
                                        StartDistributionWorker.useConnectedDistributionJob();
                                        mCloudAvailableBus.setNetworkAvailable(true);
                                        StartDistributionWorker.setDistributionEnable(true);
                                        DataPointEventService.getCommandChannel().sendCommand(new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.InitializeClouds));
                                        break;
                                    }
                                    case START: {
                                        // staying in START: only mark the cloud as unavailable
                                        mCloudAvailableBus.setNetworkAvailable(false);
                                    }
                                }
                                break;
                            // A target equal to the current scheduled state has no case here, so a
                            // NETWORK event that leaves the job type unchanged causes no side
                            // effects.
                            case PERIODIC_METERED_JOB_SCHEDULED:
                                switch (newState) {
                                    case START:
                                    case STOP: {
                                        StartDistributionWorker.cancelDistributionJobs();
                                        mCloudAvailableBus.setNetworkAvailable(false);
                                        SentienceContainer.get().shutdownWithRestart();
                                    }
                                    // This break belongs to the START and STOP cases above; the
                                    // block does not end with its own break.
                                    break;
                                    case PERIODIC_UNMETERED_JOB_SCHEDULED: {
                                        StartDistributionWorker.cancelDistributionJobs();
                                        StartDistributionWorker.useUnmeteredDistributionJob();
                                        mCloudAvailableBus.setNetworkAvailable(true);
                                        StartDistributionWorker.setDistributionEnable(true);
                                        break;
                                    }
                                    case PERIODIC_CONNECTED_JOB_SCHEDULED: {
                                        StartDistributionWorker.cancelDistributionJobs();
                                        StartDistributionWorker.useConnectedDistributionJob();
                                        mCloudAvailableBus.setNetworkAvailable(true);
                                        StartDistributionWorker.setDistributionEnable(true);
                                        break;
                                    }
                                }
                                break;
                            case PERIODIC_UNMETERED_JOB_SCHEDULED:
                                switch (newState) {
                                    case START:
                                    case STOP: {
                                        StartDistributionWorker.cancelDistributionJobs();
                                        mCloudAvailableBus.setNetworkAvailable(false);
                                        SentienceContainer.get().shutdownWithRestart();
                                    }
                                    break;
                                    case PERIODIC_METERED_JOB_SCHEDULED: {
                                        StartDistributionWorker.cancelDistributionJobs();
                                        StartDistributionWorker.useMeteredDistributionJob();
                                        mCloudAvailableBus.setNetworkAvailable(true);
                                        StartDistributionWorker.setDistributionEnable(true);
                                        break;
                                    }
                                    case PERIODIC_CONNECTED_JOB_SCHEDULED: {
                                        StartDistributionWorker.cancelDistributionJobs();
                                        StartDistributionWorker.useConnectedDistributionJob();
                                        mCloudAvailableBus.setNetworkAvailable(true);
                                        StartDistributionWorker.setDistributionEnable(true);
                                        break;
                                    }
                                }
                                break;
                            case PERIODIC_CONNECTED_JOB_SCHEDULED:
                                switch (newState) {
                                    case START:
                                    case STOP: {
                                        StartDistributionWorker.cancelDistributionJobs();
                                        mCloudAvailableBus.setNetworkAvailable(false);
                                        SentienceContainer.get().shutdownWithRestart();
                                    }
                                    break;
                                    case PERIODIC_METERED_JOB_SCHEDULED: {
                                        StartDistributionWorker.cancelDistributionJobs();
                                        StartDistributionWorker.useMeteredDistributionJob();
                                        mCloudAvailableBus.setNetworkAvailable(true);
                                        StartDistributionWorker.setDistributionEnable(true);
                                        break;
                                    }
                                    case PERIODIC_UNMETERED_JOB_SCHEDULED: {
                                        StartDistributionWorker.cancelDistributionJobs();
                                        StartDistributionWorker.useUnmeteredDistributionJob();
                                        mCloudAvailableBus.setNetworkAvailable(true);
                                        StartDistributionWorker.setDistributionEnable(true);
                                        break;
                                    }
                                }
                                break;
                            case WAIT_FOR_BATTERY_CHARGE:
                                //Nothing to do here
                                break;
                        }
                        // Written after the side effects, so each row above compares against the
                        // previous state; STOP from evaluateNetworkState is stored here too.
                        mCurrentState = newState;
                    }
                    break;
                }
                case BATTERY_CHARGE: {
                    //Step 1.0: Check if service is permitted to start - if not, return
                    updateBatteryManagerDataPoints();
                    // Worked case: in STOP with charging not required, or with charging required
                    // and present, nothing happens; a later START or NETWORK event resumes from
                    // STOP.
                    if (mCurrentState.equals(States.STOP) && (!mRequiresCharging || isCharging)) {
                        // stopped: battery charge changes are ignored unless charging is required and absent
                    } else if (mRequiresCharging) {
                        //Step 2.0: start service if charging is required and battery is charging

                        if (isCharging) {
                            // Only WAIT_FOR_BATTERY_CHARGE is promoted; a scheduled state stays as
                            // it is, so the START posted next keeps it and the NETWORK evaluation
                            // decides whether the job type changes.
                            if (mCurrentState.equals(States.WAIT_FOR_BATTERY_CHARGE)) {
                                mCurrentState = States.START;
                            }
                            // Posted rather than handled inline, so the transition runs after this
                            // event releases the lock.
                            sendDataPointEventMessage(DataPointEvent.START);
                        } else if (!mCurrentState.equals(States.WAIT_FOR_BATTERY_CHARGE)) {
                            //Step 2.1: stop service if charging is required, battery is not charging and distribution jobs are currently running
                            StartDistributionWorker.cancelDistributionJobs();
                            // Reached from STOP, START or a scheduled state.
                            mCloudAvailableBus.setNetworkAvailable(false);
                            // Parking in WAIT_FOR_BATTERY_CHARGE makes NETWORK and START events
                            // no-ops until charging resumes.
                            mCurrentState = States.WAIT_FOR_BATTERY_CHARGE;
                        }
                    } else  //Charging is not required
                    {
                        //Start service
                        switch (mCurrentState) {
                            // STOP is not listed, because that state with charging not required
                            // already took the empty first branch; scheduled states are left
                            // running.
                            case WAIT_FOR_BATTERY_CHARGE:
                            case START: {
                                mCurrentState = States.START;
                                sendDataPointEventMessage(DataPointEvent.START);
                                break;
                            }
                        }
                    }
                    break;
                }

                // flags comes from msg.arg1, and the one-argument sendDataPointEventMessage leaves
                // it at 0, so a CONFIGURATION event sent that way stops a scheduled distribution.
                case CONFIGURATION:
                    //Step 1.0 if charging is required but the battery is not charging, stop all data distribution
                    updateBatteryManagerDataPoints();
                    switch (mCurrentState) {
                        // Leaves the wait as soon as charging is not required or the battery is
                        // charging, and posts START so the network rules then pick a job.
                        case WAIT_FOR_BATTERY_CHARGE: {
                            if (!mRequiresCharging || isCharging) {
                                mCurrentState = States.START;
                                sendDataPointEventMessage(DataPointEvent.START);
                            }
                            break;
                        }
                        // An idle machine only changes here when charging is now required and the
                        // battery is not charging.
                        case STOP:
                        case START:
                            if (mRequiresCharging && !isCharging) {
                                StartDistributionWorker.cancelDistributionJobs();
                                mCloudAvailableBus.setNetworkAvailable(false);
                                mCurrentState = States.WAIT_FOR_BATTERY_CHARGE;
                            }
                            break;
                        case PERIODIC_METERED_JOB_SCHEDULED:
                        case PERIODIC_UNMETERED_JOB_SCHEDULED:
                        case PERIODIC_CONNECTED_JOB_SCHEDULED:
                            // With flags 0, jobs are cancelled and the machine enters STOP without
                            // restarting the Sentience container, unlike the NETWORK path to STOP.
                            if (flags == 0) {
                                StartDistributionWorker.cancelDistributionJobs();
                                mCloudAvailableBus.setNetworkAvailable(false);
                                mCurrentState = States.STOP;
                                break;
                            }
                            if (!mRequiresCharging || isCharging) {
                                // Re-evaluates the network against the current transport settings,
                                // so a scheduled job can switch type or stop.
                                sendDataPointEventMessage(DataPointEvent.NETWORK);
                            } else if (mRequiresCharging) {
                                StartDistributionWorker.cancelDistributionJobs();
                                mCloudAvailableBus.setNetworkAvailable(false);
                                mCurrentState = States.WAIT_FOR_BATTERY_CHARGE;
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Message.obtain hands out a message with arg1 cleared, so the event arrives with flags 0.
     */
    void sendDataPointEventMessage(DataPointEvent event) {
        // Binding the message to this handler queues it on the HandlerThread looper, so event()
        // runs on that thread even when the caller is elsewhere.
        Message msg = Message.obtain(this, MSG_DATAPOINT_EVENT);
        msg.obj = event;
        sendMessage(msg);
    }

    /**
     * Use this overload for CONFIGURATION when a scheduled distribution should be re-evaluated
     * rather than stopped; any nonzero flags value does that.
     */
    void sendDataPointEventMessage(DataPointEvent event, int flags) {
        Message msg = Message.obtain(this, MSG_DATAPOINT_EVENT);
        msg.obj = event;
        msg.arg1 = flags;
        sendMessage(msg);
    }

    /**
     * Runs on the HandlerThread one message at a time, so events are processed in the order they
     * were posted.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DATAPOINT_EVENT: {
                // A message whose obj is not a DataPointEvent is dropped without effect.
                if (msg.obj instanceof DataPointEvent) {
                    event((DataPointEvent) msg.obj, msg.arg1);
                }
                break;
            }
        }
    }

    /**
     * The three PERIODIC states mean distribution is enabled with that job type; STOP and START
     * mean no job is enabled, and WAIT_FOR_BATTERY_CHARGE means network events are ignored until
     * charging allows a start.
     */
    enum States {
        STOP,
        START,
        WAIT_FOR_BATTERY_CHARGE,
        PERIODIC_METERED_JOB_SCHEDULED,
        PERIODIC_UNMETERED_JOB_SCHEDULED,
        PERIODIC_CONNECTED_JOB_SCHEDULED
    }
}
