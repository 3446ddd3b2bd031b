/*
 * Runs a hierarchical, message-driven state machine that takes service requests from vetted client
 * apps over async channels, queues them per client and services them one at a time. A request
 * arrives as CMD_SERVICE_REQUEST in WaitForServiceRequestState and is stored in its client's
 * ClientInfo maps and in mGlobalIdToClientInfoMap under a fresh global id.
 * ServiceRequestTimerState then starts the lowest pending id, arms its timeout and hands off to
 * RouteServiceRequestState, which picks the handler state for the command. Each handler replies
 * through mReplyChannel and calls advanceState, which drops the request and either returns to the
 * timer state for the next one or goes back to waiting. mServiceRequest, mServiceRequestMessage,
 * mGlobalIdInProgress and mClientInfoInProgress carry the current request between these states, so
 * they only hold meaning after the timer state's enter() has set them.
 */
package com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider;

import android.content.Context;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.honeywell.tools.honeywelloiprovidercommon.constants.ICommandNames;
import com.honeywell.tools.honeywelloiprovidercontract.HoneywellOIProviderContract;
import com.honeywell.tools.honeywelloiprovidercontract.models.ServiceRequest;
import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.helpers.IsPackageSigned;
import com.honeywell.tools.ssclient.dropbox.helpers.VettedApps;
import com.honeywell.tools.ssclient.dropbox.helpers.VettedAppsIntentBroadcaster;
import com.honeywell.tools.ssclient.dropbox.helpers.asyncchannel.AsyncChannel;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceExtendedEvent;
import com.honeywell.tools.ssclient.dropbox.modules.assetsync.AssetSync;
import com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider.resultbundles.GetTenantInfoResultBundle;
import com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider.resultbundles.OIProviderResultBundle;
import com.honeywell.tools.ssclient.opintel.bus.CloudAvailableBus;
import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.SentienceContainer;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.statemachine.LoggingState;
import com.honeywell.tools.ssclient.opintel.helpers.statemachine.State;
import com.honeywell.tools.ssclient.opintel.helpers.statemachine.StateMachine;
import com.honeywell.tools.ssclient.opintel.helpers.statemachine.WakeupMessage;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.CloudAvailable;
import com.honeywell.tools.ssclient.opintel.models.ConnectivityManagerDataPoints;
import com.honeywell.tools.ssclient.opintel.tenant.TenantSettings;

import io.reactivex.observers.DefaultObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * One instance exists per process, obtained through get(). Every state except StoppedState extends
 * SetupLoggingState, so those states log with mMessageClasses and with the names that cmdToString
 * supplies.
 */
class OIProviderStateMachine extends StateMachine implements IConstants {

    private static final String TAG = "OIProviderStateMachine";
    private static final boolean DBG = true;

    /**
     * Private commands are offsets from BASE, so CMD_KICK, CMD_SERVICE_REQUEST_TIMEOUT and
     * CMD_REMOTE_DIED are BASE+101, BASE+102 and BASE+103. The public start and stop commands use
     * the separate PUBLIC_BASE, which gives 2368 and 2369.
     */
    private static final int BASE = 196608;

    private static final int PRIVATE_BASE = BASE + 100;
    private static final int PUBLIC_BASE = 2367;
    private static final int TEST_BASE = BASE + 200;

    private static final boolean TEST_MODE = false;
    private static final boolean TEST_SERVICE_REQUEST_TIMEOUT = false;

    // Amount of time to wait until timing out a request
    private final long MAX_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(120);
    private final long MAX_TIMEOUT_PER_MB = TimeUnit.SECONDS.toMillis(30);


    private static final boolean DBG_REQUESTS = true;

    /**
     * getUniqueId skips this value, so zero is never issued as a global id.
     */
    private static final int INVALID_ID = 0;
    private static final int CMD_REMOTE_DIED = PRIVATE_BASE + 3;
    private static final int CMD_SERVICE_REQUEST_TIMEOUT = PRIVATE_BASE + 2;
    private static final int CMD_KICK = PRIVATE_BASE + 1;

    /**
     * Handed to LoggingState by the SetupLoggingState constructor, once for each state built from
     * it.
     */
    private final Class[] mMessageClasses = {
            AsyncChannel.class, HoneywellOIProviderContract.class,
            OIProviderStateMachine.class
    };
    private final CloudAvailableBus mCloudAvailableBus;

    // Handler states
    private final State mStoppedState = new StoppedState();
    private final State mServiceRequestState = new ServiceRequestState();
    private final State mWaitForAsyncChannelState = new WaitForAsyncChannelState();
    private final State mWaitForServiceRequestState = new WaitForServiceRequestState();
    private final State mRouteServiceRequestState = new RouteServiceRequestState();
    private final State mServiceRequestTimerState = new ServiceRequestTimerState();
    private final State mSendCommandToCloudState = new SendCommandToCloudState();
    private final State mSinapsApiHandlerState = new SinapsApiHandlerState();
    private final State mAssetSyncHandlerState = new AssetSyncHandlerState();

    // groups our inprogress tasks
    private final Map<Messenger, ClientInfo> mClients = new HashMap<>();

    /**
     * Machine-wide index of every queued or running request across all clients, keyed by global
     * id. Its size decides whether advanceState and the disconnect paths resume the timer state or
     * go idle. The timer state walks it in ascending key order, which is the order SparseArray
     * keeps its keys in.
     */
    private final SparseArray<ClientInfo> mGlobalIdToClientInfoMap = new SparseArray<>();
    /**
     * Log names are indexed by command minus 393216, as cmdToString computes. Only index 1 is
     * filled in, so any other in-range command maps to null.
     */
    private final int CMD_TO_STRING_COUNT = 65539;
    private final String[] sCmdToString = new String[CMD_TO_STRING_COUNT];
    /**
     * Assigned once by get() while holding the class lock.
     */
    private static OIProviderStateMachine INSTANCE;

    /**
     * Public commands that start and stop servicing. StoppedState handles the first;
     * ServiceRequestState handles the second for any state below it.
     */
    public static final int CMD_START_SERVICE_REQUESTS = PUBLIC_BASE + 1;
    public static final int CMD_STOP_SERVICE_REQUESTS = PUBLIC_BASE + 2;

    /**
     * Maps each command name to whether it needs a network connection. RouteServiceRequestState
     * fails a request with code 3 when the entry is true and the network flag is false. A command
     * with no entry is treated like false.
     */
    private final Map<String, Boolean> mCommandRequiresNetworkMap = new HashMap<>();

    /**
     * Global id of the request being serviced. timeout() compares the alarm's arg1 against it, so
     * an alarm for any other id is only logged.
     */
    private int mGlobalIdInProgress;
    /**
     * Holds the last issued global id. It starts at 1, so the first request gets 2.
     */
    private int mUniqueId = 1;
    /**
     * Owner of the running request. advanceState removes the finished id from it, and the
     * disconnect handler compares a departing client against it.
     */
    private ClientInfo mClientInfoInProgress;
    /**
     * Stored copy of the client's original request message. Every reply for the running request
     * goes to its replyTo and echoes its arg2.
     */
    private Message mServiceRequestMessage;
    /**
     * Alarm armed for the running request; ServiceRequestTimerState.exit() cancels it.
     */
    private WakeupMessage mServiceRequestTimeout;
    /**
     * Parsed request whose command name, package, parameters and bundle the route and handler
     * states read.
     */
    private ServiceRequest mServiceRequest;
    private AsyncChannel mReplyChannel = new AsyncChannel();
    private long mLastServiceRequestExitTime;
    private long mLastInitEnterTime;
    /**
     * Latest isConnected value from the connectivity bus. It is false until the first event
     * arrives, so commands that need the network fail with code 3 until then.
     */
    boolean mNetworkConnected;
    private final ConnectivityManagerBus mConnectivityManagerBus;
    private final OpIntelAppSettings mOpIntelAppSettings;
    private final VettedApps mVettedApps;

    /**
     * True while the timer state or one of its handler children owns a request.
     * WaitForServiceRequestState.enter() clears it, and a new request only triggers a move to the
     * timer state while it is false.
     */
    boolean mRequestInProgress;

    /**
     * Collaborators come from the application's dependency components. The application context
     * must therefore be an SSClientApp, or these casts throw ClassCastException.
     */
    private OIProviderStateMachine(final Context context) {
        super(context, TAG);

        mConnectivityManagerBus = ((SSClientApp) context.getApplicationContext())
                .getApplicationComponent().provideConnectivityManagerBus();

        mOpIntelAppSettings = ((SSClientApp) context.getApplicationContext())
                .getApplicationComponent().provideOpIntelAppSettings();

        mVettedApps = ((SSClientApp) context.getApplicationContext()).getDropboxComponent().provideVettedApps();

        mCloudAvailableBus = CloudAvailableBus.get();

        mRequestInProgress = false;

        // Gives command 393217 the log name SERVICE_REQUEST, because cmdToString subtracts 393216
        // and gets index 1.
        sCmdToString[1] = "SERVICE_REQUEST";

        // The two false entries are for the commands whose handlers in SinapsApiHandlerState read
        // only stored tenant settings.
        mCommandRequiresNetworkMap.put("GETJWTOKEN", true);
        mCommandRequiresNetworkMap.put("GETTENANTURL", false);
        mCommandRequiresNetworkMap.put("GETFILEBYSINAPSFILEID", true);
        mCommandRequiresNetworkMap.put("PUTFILEFORASSETSYNC", true);
        mCommandRequiresNetworkMap.put("GETTENANTINFO", false);

        // Builds two roots. StoppedState stands alone; the other chain runs ServiceRequest >
        // WaitForAsyncChannel > WaitForServiceRequest > ServiceRequestTimer, with Route,
        // SendCommandToCloud, SinapsApiHandler and AssetSyncHandler as siblings under the timer. A
        // message that a state returns NOT_HANDLED for goes to its parent. That is how stop
        // commands, new requests, timeouts and channel events reach the ancestors while a handler
        // child is active.
        addState(mStoppedState);
        addState(mServiceRequestState);
        addState(mWaitForAsyncChannelState, mServiceRequestState);
        addState(mWaitForServiceRequestState, mWaitForAsyncChannelState);
        addState(mServiceRequestTimerState, mWaitForServiceRequestState);
        addState(mRouteServiceRequestState, mServiceRequestTimerState);
        addState(mSendCommandToCloudState, mServiceRequestTimerState);
        addState(mSinapsApiHandlerState, mServiceRequestTimerState);
        addState(mAssetSyncHandlerState, mServiceRequestTimerState);
        // The machine accepts nothing until CMD_START_SERVICE_REQUESTS moves it into the
        // service-request branch.
        setInitialState(mStoppedState);

        obtainMessage(CMD_REMOTE_DIED);

        mReplyChannel = new AsyncChannel();


        // Each connectivity event overwrites the network flag through the synchronized setter.
        // RouteServiceRequestState reads that flag before it routes a request.
        mConnectivityManagerBus.observe()
                .subscribe(new DefaultObserver<ConnectivityManagerDataPoints>() {
                    @Override
                    public void onNext(ConnectivityManagerDataPoints connectivityManagerDataPoints) {
                        Timber.d("onNext %s", connectivityManagerDataPoints.toString());

                        setNetworkConnected(connectivityManagerDataPoints.isConnected);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("onError");
                    }

                    @Override
                    public void onComplete() {
                        Timber.d("onComplete");
                    }
                });

        // Each cloud-availability event is broadcast to all vetted apps as a boolean extra. The
        // extra is true only when the event reports both the cloud service and the network as
        // available.
        mCloudAvailableBus.observe()
                .subscribe(new DefaultObserver<CloudAvailable>() {
                    @Override
                    public void onNext(CloudAvailable cloudAvailable) {
                        Timber.d("onNext");

                        boolean sentienceAvailable = cloudAvailable.isSentienceAvailable()
                                && cloudAvailable.isNetworkAvailable();

                        new VettedAppsIntentBroadcaster(
                                OIProviderStateMachine.this.getBaseContext())
                                .broadcastIntentToAllVettedApps("com.honeywell.tools.ssclient.action.EXT_COMMAND",
                                        "com.honeywell.tools.ssclient.extra.KEY_CLOUD_AVAILABLE", sentienceAvailable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("onError");
                    }

                    @Override
                    public void onComplete() {
                        Timber.d("onComplete");
                    }
                });
    }

    /**
     * Creates and starts the single instance on first use. The method is synchronized on the
     * class, so two first callers cannot build two machines. Later calls ignore their context
     * argument.
     */
    static synchronized OIProviderStateMachine get(final Context context) {
        if (INSTANCE == null) {
            INSTANCE = new OIProviderStateMachine(context);
            INSTANCE.start();
        }
        return INSTANCE;
    }

    /**
     * Convert a command to its name for logging
     */
    private String cmdToString(final int cmd) {
        int index;
        // service request commands are numbered from 393216
        index = (cmd - 393216);
        // Example: 393217 gives index 1 and returns SERVICE_REQUEST. A command below 393216, or
        // 65539 or more above it, falls outside the array and returns an empty string.
        if ((0 <= index) && (index < sCmdToString.length)) {
            return sCmdToString[index];
        }
        return "";
    }

    /**
     * Builds an alarm that posts cmd to this machine's handler. The tag is prefixed with the class
     * name, for example OIProviderStateMachine.SERVICE_REQUEST_TIMEOUT.
     */
    private WakeupMessage makeWakeupMessage(String cmdName, int cmd) {
        cmdName = OIProviderStateMachine.class.getSimpleName() + "." + cmdName;
        WakeupMessage msg = new WakeupMessage(getBaseContext(), getHandler(), cmdName, cmd);
        return msg;
    }

    private WakeupMessage makeWakeupMessage(String cmdName, int cmd, int arg1, int arg2) {
        cmdName = OIProviderStateMachine.class.getSimpleName() + "." + cmdName;
        WakeupMessage msg = new WakeupMessage(getBaseContext(), getHandler(), cmdName, cmd, arg1, arg2);
        return msg;
    }

    /**
     * The request queueing code uses this overload for timeouts. It carries the global id in arg1,
     * the client's arg2 in arg2 and the request message as obj.
     */
    private WakeupMessage makeWakeupMessage(String cmdName, int cmd, int arg1, int arg2, Object obj) {
        cmdName = OIProviderStateMachine.class.getSimpleName() + "." + cmdName;
        WakeupMessage msg = new WakeupMessage(getBaseContext(), getHandler(), cmdName, cmd, arg1, arg2, obj);
        return msg;
    }

    /**
     * Supplies cmdToString names in place of raw message codes.
     */
    @Override
    protected String getWhatToString(final int what) {
        return cmdToString(what);
    }

    // whether a request is being serviced
    private synchronized boolean getRequestInProgress() {
        return mRequestInProgress;
    }

    private synchronized void setRequestInProgress(final boolean requestInProgress) {
        mRequestInProgress = requestInProgress;
    }

    /**
     * Both flags use synchronized accessors because the connectivity observer writes this one from
     * its own callback, not through a handler message.
     */
    private synchronized boolean isNetworkConnected() {
        return mNetworkConnected;
    }

    private synchronized void setNetworkConnected(final boolean networkConnected) {
        mNetworkConnected = networkConnected;
    }

    /**
     * Checks that packageName is one of the packages sharing the UID that the platform recorded in
     * msg.sendingUid, so the name a request claims must match its real sender. Returns false when
     * that UID has no packages or no name was given.
     */
    private boolean isSendingPackage(final Message msg, final String packageName) {
        String[] packages = getBaseContext().getPackageManager().getPackagesForUid(msg.sendingUid);
        if (packages == null || packageName == null) {
            return false;
        }
        for (final String sendingPackage : packages) {
            if (packageName.equals(sendingPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only packages on the vetted list get a Messenger; others get IllegalArgumentException. The
     * Messenger targets the machine's handler, so whatever a client sends through it reaches the
     * current state's processMessage.
     */
    Messenger getMessenger(final String callingPackage) throws IllegalArgumentException {
        if (mVettedApps.isAppNotIncluded(callingPackage)) {
            throw new IllegalArgumentException("package cannot access feature");
        }

        return new Messenger(getHandler());
    }

    /**
     * Applies the same vetted-package gate as getMessenger, logging the rejected name before it
     * throws.
     */
    String getPhoneHomeValue(final String callingPackage) throws IllegalArgumentException{

        if (mVettedApps.isAppNotIncluded(callingPackage)) {
            Timber.d("callingPackage %s", callingPackage);
            throw new IllegalArgumentException("package cannot access feature");
        }

        return "PHONE_HOME_VALUE_PLACEHOLDER";
    }

    /**
     * Pre-increments and skips INVALID_ID. Starting from 1, the first id issued is 2. After
     * Integer.MAX_VALUE the counter wraps to negative values; when it reaches 0 it moves straight
     * on to 1.
     */
    private int getUniqueId() {
        if (++mUniqueId == INVALID_ID) mUniqueId++;
        return mUniqueId;
    }

    /**
     * A result bundle pairs the value under service_request_result with its Java type name under
     * service_request_result_type. For example, true is paired with "boolean", so a client can
     * choose the matching getter.
     */
    private Bundle buildBundleForBooleanResult(final boolean result) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("service_request_result", result);
        bundle.putString("service_request_result_type", boolean.class.getName());
        return bundle;
    }

    private Bundle buildBundleForIntResult(final int result) {
        Bundle bundle = new Bundle();
        bundle.putInt("service_request_result", result);
        bundle.putString("service_request_result_type", int.class.getName());
        return bundle;
    }

    /**
     * The token and URL replies in SinapsApiHandlerState use this builder; the type name stored is
     * java.lang.String.
     */
    private Bundle buildBundleForStringResult(final String result) {
        Bundle bundle = new Bundle();
        bundle.putString("service_request_result", result);
        bundle.putString("service_request_result_type", String.class.getName());
        return bundle;
    }

    /**
     * A message with no replyTo gets no reply. Internal replies carry only what, arg1 and obj, and
     * do not echo arg2.
     */
    private void replyToInternalMessage(final Message inMsg, final int what) {
        if (inMsg.replyTo != null) {
            Message msg = Message.obtain();
            msg.what = what;
            mReplyChannel.replyToMessage(inMsg, msg);
        }
    }

    private void replyToInternalMessage(final Message inMsg, final int what, final int arg1, final Object obj) {
        if (inMsg.replyTo != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.obj = obj;
            mReplyChannel.replyToMessage(inMsg, msg);
        }
    }

    private void replyToInternalMessage(final Message inMsg, final int what, final Object obj) {
        if (inMsg.replyTo != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            mReplyChannel.replyToMessage(inMsg, msg);
        }
    }

    /**
     * Starts a reply that copies only the caller-chosen arg2 from the request, so the client can
     * match each reply to its request. Every external reply is built from it.
     */
    private Message obtainMessage(final Message srcMsg) {
        Message msg = Message.obtain();
        msg.arg2 = srcMsg.arg2;
        return msg;
    }

    /**
     * Example: a request with arg2=42 that hits the per-client limit gets SERVICE_REQUEST_FAILED
     * with arg1=1 and arg2=42. A request with no replyTo gets nothing back.
     */
    private void replyToExternalMessage(final Message inMsg, final int what) {
        if (inMsg.replyTo != null) {
            Message msg = obtainMessage(inMsg);
            msg.what = what;
            mReplyChannel.replyToMessage(inMsg, msg);
        }
    }

    private void replyToExternalMessage(final Message inMsg, final int what, final int arg1) {
        if (inMsg.replyTo != null) {
            Message msg = obtainMessage(inMsg);
            msg.what = what;
            msg.arg1 = arg1;
            mReplyChannel.replyToMessage(inMsg, msg);
        }
    }

    private void replyToExternalMessage(final Message inMsg, final int what, final Object obj) {
        if (inMsg.replyTo != null) {
            Message msg = obtainMessage(inMsg);
            msg.what = what;
            msg.obj = obj;
            mReplyChannel.replyToMessage(inMsg, msg);
        }
    }

    private void clearServiceRequestState() {
    }

    // dispatcher of external requests
    private class WaitForServiceRequestState extends SetupLoggingState {
        @Override
        public void enter() {
            super.enter();
            // Entering here means no request is being serviced, so the flag is cleared. The next
            // accepted request will then start the timer state.
            setRequestInProgress(false);
        }

        /**
         * A client may hold at most ClientInfo.MAX_LIMIT (10) ids, queued and running together,
         * because ids stay in mGlobalIds until advanceState removes them. The eleventh request
         * fails with code 1.
         */
        private boolean requestLimitReached(final ClientInfo clientInfo) {
            if (clientInfo.mGlobalIds.size() >= ClientInfo.MAX_LIMIT) {
                Timber.d("Exceeded max outstanding requests %s", clientInfo.toString());
                return true;
            }
            return false;
        }

        @Override
        public boolean processMessage(final Message msg) {
            super.processMessage(msg);

            switch (msg.what) {
                case CMD_REMOTE_DIED: {

                    // The dead client is looked up by the message's replyTo and all its requests
                    // are dropped. If requests from other clients remain, servicing resumes
                    // through the timer state.
                    ClientInfo deadClientInfo = mClients.get(msg.replyTo);
                    if (deadClientInfo != null) {
                        deadClientInfo.expungeAllRequests();
                        mClients.remove(msg.replyTo);
                        if (mGlobalIdToClientInfoMap.size() > 0) {
                            transitionTo(mServiceRequestTimerState);
                        }
                    }
                    return HANDLED;
                }
                case HoneywellOIProviderContract.CMD_SERVICE_REQUEST: {

                    Bundle bundle;
                    ServiceRequest serviceRequest;
                    String command;
                    ClientInfo clientInfo;

                    // A single-pass loop used as a breakable block: on the first iteration every
                    // path ends in a break or a return.
                    for (; ; ) {
                        try {
                            // The class loader must be set before getParcelable, so that the
                            // ServiceRequest parcelable can be unmarshalled. A malformed parcel
                            // fails the request with code 7.
                            bundle = (Bundle) msg.obj;
                            bundle.setClassLoader(ServiceRequest.class.getClassLoader());
                            serviceRequest = bundle.getParcelable("service_request");
                        } catch (BadParcelableException e) {
                            Timber.e(e);
                            replyToExternalMessage(msg, HoneywellOIProviderContract.SERVICE_REQUEST_FAILED, 7);
                            return HANDLED;
                        }

                        // A bundle without a service_request entry fails with code 2.
                        if (serviceRequest == null) {
                            replyToExternalMessage(msg, HoneywellOIProviderContract.SERVICE_REQUEST_FAILED, 2);
                            Timber.d("service request is null");
                            break;
                        }
                        if (DBG_REQUESTS) {
                            Timber.d("serviceRequest %s", serviceRequest.toString());
                        }

                        // Group per client
                        clientInfo = mClients.get(msg.replyTo);
                        // Requests are accepted only from senders that completed the async channel
                        // handshake, which registered them in mClients. Other senders get no reply
                        // at all.
                        if (clientInfo == null) {
                            // sender already disconnected
                            break;
                        }

                        // Check if we're already at our limit.
                        if (requestLimitReached(clientInfo)) {
                            replyToExternalMessage(msg, HoneywellOIProviderContract.SERVICE_REQUEST_FAILED, 1);

                        } else {
                            // Empty and unknown command names both fail with code 2, before any
                            // global id is consumed.
                            command = serviceRequest.getCommandName();
                            if (TextUtils.isEmpty(command)) {
                                replyToExternalMessage(msg, HoneywellOIProviderContract.SERVICE_REQUEST_FAILED, 2);
                                Timber.d("unrecognized command - empty");
                                break;
                            }
                            boolean ourCommand = false;
                            // Accepted names come from ICommandNames.OIPROVIDER_ALL_COMMANDS. A
                            // name in that list without a case in RouteServiceRequestState is
                            // still queued.
                            for (final String oiProviderCommand : ICommandNames.OIPROVIDER_ALL_COMMANDS) {
                                if (command.equals(oiProviderCommand)) {
                                    ourCommand = true;
                                    break;
                                }
                            }
                            if (!ourCommand) {
                                replyToExternalMessage(msg, HoneywellOIProviderContract.SERVICE_REQUEST_FAILED, 2);
                                Timber.d("unrecognized command %s", serviceRequest.toString());
                                break;
                            }

                            // Registers the request in all four per-client maps and in both id
                            // indexes under one global id. removeRequest and expungeAllRequests
                            // undo exactly these entries.
                            int globalId = getUniqueId();
                            // Holds only the arg2 of the latest request from this client.
                            clientInfo.mClientId = msg.arg2;

                            Message savedMsg = obtainMessage();

                            // The handler recycles the incoming Message once dispatch returns, so
                            // a copy is kept for the replies sent later.
                            savedMsg.copyFrom(msg);

                            clientInfo.mGlobalIdToMessageMap.put(globalId, savedMsg);
                            clientInfo.mGlobalIdToServiceRequestMap.put(globalId, serviceRequest);
                            // The alarm is created now but scheduled only when the timer state
                            // starts this request. Its arg1 (global id) and arg2 (the client's
                            // arg2) let timeout() match it to the running request.
                            clientInfo.mGlobalIdToServiceRequestTimeoutAlarmMap.put(globalId, makeWakeupMessage(
                                    "SERVICE_REQUEST_TIMEOUT",
                                    CMD_SERVICE_REQUEST_TIMEOUT, globalId, msg.arg2, msg));
                            clientInfo.mGlobalIdToRequestInProgressMap.put(globalId, false);

                            clientInfo.mGlobalIds.add(globalId);
                            mGlobalIdToClientInfoMap.put(globalId, clientInfo);
                            Timber.d("Service %d %d-%s", msg.arg2, globalId, command);

                            // QUEUED is sent even when servicing starts at once, so the client
                            // always sees QUEUED before STARTED.
                            replyToExternalMessage(msg, HoneywellOIProviderContract.SERVICE_REQUEST_QUEUED);

                            // start servicing unless a request is already in progress
                            if (!getRequestInProgress()) {
                                // While a request runs, this state is an ancestor of the active
                                // leaf and no transition happens. The new id stays queued until
                                // the timer state's next enter() picks it up.
                                transitionTo(mServiceRequestTimerState);
                            }
                        }
                        break;
                    }

                    break;
                }
                default: {
                    return NOT_HANDLED;
                }
            }

            return HANDLED;
        }

        @Override
        public void exit() {
            super.exit();
        }
    }

    // sets up the async channel with each client
    private class WaitForAsyncChannelState extends SetupLoggingState {
        @Override
        public void enter() {
            super.enter();
        }

        @Override
        public void exit() {
            super.exit();
        }

        /**
         * Handles connection setup and teardown for every state beneath it, because the
         * descendants pass channel messages up unhandled.
         */
        @Override
        public boolean processMessage(final Message msg) {
            super.processMessage(msg);

            ClientInfo cInfo;
            switch (msg.what) {
                // channel half connected
                case AsyncChannel.CMD_CHANNEL_HALF_CONNECTED:
                    // On success, the channel is told it is fully connected, and a ClientInfo is
                    // stored under msg.replyTo. Later request and disconnect messages are looked
                    // up by that same key.
                    if (msg.arg1 == AsyncChannel.STATUS_SUCCESSFUL) {
                        if (DBG) Timber.d("New client listening to asynchronous messages");
                        AsyncChannel channel = (AsyncChannel) msg.obj;
                        // channel fully connected
                        channel.sendMessage(AsyncChannel.CMD_CHANNEL_FULLY_CONNECTED);

                        cInfo = new ClientInfo(channel);
                        mClients.put(msg.replyTo, cInfo);
                    } else {
                        Timber.e("Client connection failure, error = %d", msg.arg1);
                    }

                    break;

                // client asks for a full connection
                case AsyncChannel.CMD_CHANNEL_FULL_CONNECTION:

                    // A client asking for a full connection gets a new channel connected back to
                    // its replyTo. The half-connected case above then registers it.
                    AsyncChannel ac = new AsyncChannel();
                    ac.connect(getBaseContext(), getHandler(), msg.replyTo);
                    break;

                // channel disconnected
                case AsyncChannel.CMD_CHANNEL_DISCONNECTED: {

                    switch (msg.arg1) {
                        case AsyncChannel.STATUS_SEND_UNSUCCESSFUL:
                            Timber.e("Send failed, client connection lost");
                            break;
                        case AsyncChannel.STATUS_REMOTE_DISCONNECTION:
                            Timber.d("Client disconnected");
                            break;
                        default:
                            Timber.d("Client connection lost with reason: %d", msg.arg1);
                            break;
                    }

                    // After dropping the departed client's requests, there are three outcomes. If
                    // another client's request is running, servicing continues untouched;
                    // otherwise the machine restarts from the timer state when requests remain, or
                    // goes idle.
                    cInfo = mClients.get(msg.replyTo);
                    if (cInfo != null) {
                        cInfo.expungeAllRequests();
                        mClients.remove(msg.replyTo);
                        if (getRequestInProgress() && cInfo != mClientInfoInProgress) {
                            Timber.d("request in progress, continue servicing");
                        } else if (mGlobalIdToClientInfoMap.size() > 0) {
                            transitionTo(mServiceRequestTimerState);
                        } else {
                            transitionTo(mWaitForServiceRequestState);
                        }
                    }
                    break;
                }

                case HoneywellOIProviderContract.CMD_SERVICE_REQUEST:

                    // Reached only when no descendant handled the request; it fails with code 13.
                    returnFailure(msg, 13);

                    break;
                default:

                    return NOT_HANDLED;
            }

            return HANDLED;
        }
    }

    /**
     * A separate root with no parent. It answers only CMD_START_SERVICE_REQUESTS, which enters the
     * service-request branch down to WaitForServiceRequestState.
     */
    class StoppedState extends State {
        @Override
        public boolean processMessage(final Message msg) {
            super.processMessage(msg);

            switch (msg.what) {
                case CMD_START_SERVICE_REQUESTS: {

                    transitionTo(mWaitForServiceRequestState);
                    break;
                }
                default: {

                    return NOT_HANDLED;
                }
            }
            return HANDLED;
        }
    }

    /**
     * Base for every state in the service-request branch. It supplies mMessageClasses to
     * LoggingState and provides the shared failure and completion steps.
     */
    private abstract class SetupLoggingState extends LoggingState {

        SetupLoggingState() {
            super(mMessageClasses);
        }

        protected void returnFailure(final Message msg, final int resultCode) {
            // Sends SERVICE_REQUEST_FAILED with resultCode in arg1, and the request's arg2 echoed
            // through replyToExternalMessage.
            replyToExternalMessage(msg, HoneywellOIProviderContract.SERVICE_REQUEST_FAILED, resultCode);
        }

        /**
         * Called after the final reply by the handler states, by the route's network check and by
         * timeout(). It requires mClientInfoInProgress to own globalId. Example: with ids 2 and 3
         * registered and 2 finishing, 3 remains and the timer state starts it; with only 2
         * registered, the machine goes idle and clears the in-progress flag.
         */
        protected void advanceState(final int globalId) {

            mClientInfoInProgress.removeRequest(globalId);
            mGlobalIdToClientInfoMap.delete(globalId);

            if (mGlobalIdToClientInfoMap.size() > 0) {
                transitionTo(mServiceRequestTimerState);
            } else {
                transitionTo(mWaitForServiceRequestState);
            }
        }
    }

    /**
     * Root of the working branch. Its only command is CMD_STOP_SERVICE_REQUESTS, which any
     * descendant passes up, returning the machine to StoppedState.
     */
    private class ServiceRequestState extends SetupLoggingState {
        @Override
        public void enter() {
            super.enter();
            clearServiceRequestState();
        }

        @Override
        public void exit() {
            super.exit();
            clearServiceRequestState();
        }

        @Override
        public boolean processMessage(final Message msg) {
            super.processMessage(msg);

            switch (msg.what) {
                case CMD_STOP_SERVICE_REQUESTS: {

                    transitionTo(mStoppedState);
                    break;
                }
                default: {

                    return NOT_HANDLED;
                }
            }
            return HANDLED;
        }
    }

    // monitors requests
    private class ServiceRequestTimerState extends SetupLoggingState {

        @Override
        public void enter() {
            // Scans pending ids in ascending order and starts the first one not yet marked in
            // progress. SparseBooleanArray.get returns false for a missing id. If the map is empty
            // or every id is already running, nothing happens and the machine stays here. Example:
            // with ids 2 and 3 queued, id 2 starts first; when it finishes, advanceState returns
            // here and id 3 starts.
            super.enter();
            ClientInfo clientInfo;
            int globalId;
            for (int j = 0; j < mGlobalIdToClientInfoMap.size(); j++) {
                globalId = mGlobalIdToClientInfoMap.keyAt(j);
                clientInfo = mGlobalIdToClientInfoMap.get(globalId);
                if (clientInfo != null) {
                    Timber.d("starting service of globalId %d", globalId);
                    if (!clientInfo.mGlobalIdToRequestInProgressMap.get(globalId)) {
                        setRequestInProgress(true);

                        // If the saved request, message or alarm is missing, the id is dropped
                        // from both indexes and the machine returns to waiting instead of
                        // servicing it.
                        mServiceRequest = clientInfo.mGlobalIdToServiceRequestMap.get(globalId);
                        if (mServiceRequest == null) {
                            Timber.d("mIdToServiceRequestMap.get failed %d", globalId);
                            clientInfo.removeRequest(globalId);
                            mGlobalIdToClientInfoMap.delete(globalId);
                            transitionTo(mWaitForServiceRequestState);
                            return;
                        }
                        mServiceRequestMessage = clientInfo.mGlobalIdToMessageMap.get(globalId);
                        if (mServiceRequestMessage == null) {
                            Timber.d("mIdToServiceRequestMap.get failed %d", globalId);
                            clientInfo.removeRequest(globalId);
                            mGlobalIdToClientInfoMap.delete(globalId);
                            transitionTo(mWaitForServiceRequestState);
                            return;
                        }
                        mServiceRequestTimeout = clientInfo.mGlobalIdToServiceRequestTimeoutAlarmMap.get(globalId);
                        if (mServiceRequestTimeout == null) {
                            Timber.d("missing service request timeout %d", globalId);
                            clientInfo.removeRequest(globalId);
                            mGlobalIdToClientInfoMap.delete(globalId);
                            transitionTo(mWaitForServiceRequestState);
                            return;
                        }
                        // These fields become the current-request context that the route and
                        // handler states read.
                        mGlobalIdInProgress = globalId;
                        mClientInfoInProgress = clientInfo;

                        // Marking the id as in progress stops a later enter() from starting it a
                        // second time.
                        mClientInfoInProgress.mGlobalIdToRequestInProgressMap.put(mGlobalIdInProgress, true);

                        // STARTED goes to the stored copy of the client's message, so it carries
                        // the same arg2 as QUEUED did.
                        replyToExternalMessage(mServiceRequestMessage, HoneywellOIProviderContract.SERVICE_REQUEST_STARTED);

                        Timber.d("will service globalId %d", mGlobalIdInProgress);

                        // The deadline is 120 seconds ahead on the elapsed-realtime clock, which
                        // keeps counting while the device sleeps.
                        long timeoutAt = SystemClock.elapsedRealtime() + MAX_TIMEOUT_MS;

                        mServiceRequestTimeout.schedule(timeoutAt, false);

                        transitionTo(mRouteServiceRequestState);

                        return;
                    }
                }
            }
        }

        @Override
        public boolean processMessage(final Message msg) {
            super.processMessage(msg);
            switch (msg.what) {
                // Timeouts land here because none of the handler children handles
                // CMD_SERVICE_REQUEST_TIMEOUT.
                case CMD_SERVICE_REQUEST_TIMEOUT: {

                    timeout(msg);
                    return HANDLED;
                }
                default: {

                    return NOT_HANDLED;
                }
            }
        }

        @Override
        public void exit() {

            // Leaving this state cancels the alarm of the most recently started request.
            if (mServiceRequestTimeout != null) {
                mServiceRequestTimeout.cancel();
            }
            super.exit();
        }

        /**
         * Acts only when the alarm's global id is the running id and its owner is the running
         * client; otherwise it just logs. Example: an alarm for id 5 while id 6 runs is ignored,
         * while an alarm for 6 fails request 6 with code 5 and advances.
         */
        protected void timeout(final Message msg) {

            int globalId = msg.arg1;

            if (globalId != mGlobalIdInProgress) {
                Timber.d("in progress audit failed - GlobalId %d - %d", globalId, mGlobalIdInProgress);
            } else {
                ClientInfo clientInfo = mGlobalIdToClientInfoMap.get(globalId);
                if (clientInfo != mClientInfoInProgress) {
                    Timber.d("in progress audit failed - ClientInfo %d - %d", globalId, mGlobalIdInProgress);
                } else {
                    returnFailure(mServiceRequestMessage, 5);
                    Timber.d("service request timeout %d", mGlobalIdInProgress);
                    advanceState(globalId);
                }
            }
        }
    }

    /**
     * Does all its work in enter(): it checks the network requirement, then picks the handler
     * state from the command name.
     */
    private class RouteServiceRequestState extends SetupLoggingState {

        @Override
        public void enter() {
            super.enter();

            Boolean requiresNetwork = mCommandRequiresNetworkMap.get(mServiceRequest.getCommandName());
            // Example: GETJWTOKEN maps to true, so while the network flag is false the request
            // fails with code 3. It then advances without reaching a handler.
            if(requiresNetwork != null && requiresNetwork) {
                if (!isNetworkConnected()) {
                    returnFailure(mServiceRequestMessage, 3);
                    Timber.d("command requires network %s", mServiceRequest.toString());
                    advanceState(mGlobalIdInProgress);
                    return;
                }
            }

            // The token and tenant commands go to SinapsApiHandlerState, the file-id lookup to
            // SendCommandToCloudState and the asset upload to AssetSyncHandlerState.
            switch (mServiceRequest.getCommandName()) {
                case "GETJWTOKEN": {
                    transitionTo(mSinapsApiHandlerState);
                    break;
                }
                case "GETTENANTURL": {
                    transitionTo(mSinapsApiHandlerState);
                    break;
                }
                case "GETFILEBYSINAPSFILEID": {
                    transitionTo(mSendCommandToCloudState);
                    break;
                }
                case "PUTFILEFORASSETSYNC": {
                    transitionTo(mAssetSyncHandlerState);
                    break;
                }
                case "GETTENANTINFO": {
                    transitionTo(mSinapsApiHandlerState);
                    break;
                }

                default: {

                    // An accepted name with no route here leaves its request registered and marked
                    // as in progress.
                    if (mGlobalIdToClientInfoMap.size() > 0) {
                        transitionTo(mServiceRequestTimerState);
                    } else {
                        transitionTo(mWaitForServiceRequestState);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Answers token and tenant-settings commands inside one CMD_KICK, replying and advancing
     * before it returns.
     */
    private class SinapsApiHandlerState extends SetupLoggingState {

        @Override
        public void enter() {
            super.enter();
            // Posts CMD_KICK to itself, so the work runs as an ordinary message after the
            // transition into this state has finished.
            sendMessage(CMD_KICK);
        }

        @Override
        public boolean processMessage(final Message msg) {
            super.processMessage(msg);

            switch (msg.what) {
                case CMD_KICK: {

                    String command = mServiceRequest.getCommandName();
                    boolean tenantSettingsConfigured;
                    TenantSettings tenantSettings;
                    int refreshToken;
                    switch (command) {
                        case "GETJWTOKEN": {
                            String packageName = mServiceRequest.getPackageName();
                            // A token request passes three gates. The claimed package must belong
                            // to the sender's UID and be platform-signed (otherwise code 8), and
                            // it must be on the vetted list (otherwise code 9).
                            if (!isSendingPackage(mServiceRequestMessage, packageName)
                                    || !IsPackageSigned.isPackagePlatformSigned(getBaseContext(), packageName)) {
                                returnFailure(mServiceRequestMessage, 8);
                                Timber.d("get JWToken signing issue");
                                advanceState(mGlobalIdInProgress);
                                return HANDLED;
                            } else {
                                if (mVettedApps.isAppNotIncluded(packageName)) {
                                    returnFailure(mServiceRequestMessage, 9);
                                    Timber.d("vetted app issue");
                                    advanceState(mGlobalIdInProgress);
                                    return HANDLED;
                                } else {

                                    String apiUrl;
                                    String publicKey;
                                    String apiKey;

                                    tenantSettings = ((SSClientApp) getApplicationContext())
                                            .getApplicationComponent().provideTenantSettings();

                                    apiUrl = tenantSettings.getTenantApiUrl();
                                    publicKey = tenantSettings.getTenantPublicKey();
                                    apiKey = tenantSettings.getTenantApiKey();

                                    // Without a configured tenant URL, the default URL is used
                                    // together with empty public and API keys.
                                    tenantSettingsConfigured = !TextUtils.isEmpty(apiUrl);
                                    if (!tenantSettingsConfigured) {
                                        apiUrl = tenantSettings.getDefaultTenantApiUrl();
                                        publicKey = "";
                                        apiKey = "";
                                    }

                                    // refreshToken stays 0 when reading it from the request
                                    // throws.
                                    refreshToken = 0;

                                    try {
                                        refreshToken = mServiceRequest.getRefreshToken();
                                    } catch (Exception e) {
                                        Timber.d(e.getMessage());
                                    }

                                    // The token call returns its result directly, so this handler
                                    // waits for it before replying. An empty token fails the
                                    // request with code 10.
                                    String token = HoneywellSinapsApi.getInstance().getTenantToken(apiUrl, publicKey, apiKey, refreshToken);

                                    if (TextUtils.isEmpty(token)) {
                                        returnFailure(mServiceRequestMessage, 10);
                                        Timber.d("no token returned");
                                        advanceState(mGlobalIdInProgress);
                                        return HANDLED;
                                    } else {
                                        // On success the reply carries the token as a String
                                        // result bundle and echoes the request's arg2.
                                        Bundle bundle = buildBundleForStringResult(token);
                                        replyToExternalMessage(mServiceRequestMessage, HoneywellOIProviderContract.SERVICE_REQUEST_SUCCESS, bundle);
                                        advanceState(mGlobalIdInProgress);
                                        return HANDLED;
                                    }
                                }
                            }
                        }

                        // Only the vetted-list check applies here, with no UID or signature check.
                        // The configured URL is returned, or the default one when it is unset;
                        // code 10 if both are empty.
                        case "GETTENANTURL": {
                            String packageName = mServiceRequest.getPackageName();
                            if (mVettedApps.isAppNotIncluded(packageName)) {
                                returnFailure(mServiceRequestMessage, 9);
                                Timber.d("vetted app issue");
                                advanceState(mGlobalIdInProgress);
                                return HANDLED;
                            } else {

                                String apiUrl;

                                tenantSettings = ((SSClientApp) getApplicationContext())
                                        .getApplicationComponent().provideTenantSettings();

                                apiUrl = tenantSettings.getTenantApiUrl();

                                tenantSettingsConfigured = !TextUtils.isEmpty(apiUrl);
                                if (!tenantSettingsConfigured) {
                                    apiUrl = tenantSettings.getDefaultTenantApiUrl();
                                }

                                if (TextUtils.isEmpty(apiUrl)) {
                                    returnFailure(mServiceRequestMessage, 10);
                                    Timber.d("no token returned");
                                    advanceState(mGlobalIdInProgress);
                                    return HANDLED;
                                } else {

                                    Bundle bundle = buildBundleForStringResult(apiUrl);
                                    replyToExternalMessage(mServiceRequestMessage, HoneywellOIProviderContract.SERVICE_REQUEST_SUCCESS, bundle);
                                    advanceState(mGlobalIdInProgress);
                                    return HANDLED;
                                }
                            }
                        }

                        // Example: with no configured URL, a default URL and no key,
                        // defaultTenantUrl becomes true and the reply succeeds with an empty key.
                        // With a configured URL but no key, the request fails with code 10.
                        case "GETTENANTINFO": {
                            String packageName = mServiceRequest.getPackageName();
                            if (mVettedApps.isAppNotIncluded(packageName)) {
                                returnFailure(mServiceRequestMessage, 9);
                                Timber.d("vetted app issue");
                                advanceState(mGlobalIdInProgress);
                                return HANDLED;
                            } else {

                                boolean defaultTenantUrl = false;

                                tenantSettings = ((SSClientApp) getApplicationContext())
                                        .getApplicationComponent().provideTenantSettings();

                                String tenantApiUrl = tenantSettings.getTenantApiUrl();


                                if (TextUtils.isEmpty(tenantApiUrl)) {
                                    tenantApiUrl = tenantSettings.getDefaultTenantApiUrl();
                                    defaultTenantUrl = true;
                                }

                                Timber.d("tenant URL %s", tenantApiUrl);
                                if (TextUtils.isEmpty(tenantApiUrl)) {
                                    returnFailure(mServiceRequestMessage, 10);
                                    Timber.d("no token returned");
                                    advanceState(mGlobalIdInProgress);
                                    return HANDLED;
                                } else {

                                    String tenantApiKey = tenantSettings.getTenantApiKey();

                                    Timber.d("tenantApiKey set %b", !TextUtils.isEmpty(tenantApiKey));
                                    if (!defaultTenantUrl && TextUtils.isEmpty(tenantApiKey)) {
                                        returnFailure(mServiceRequestMessage, 10);
                                        Timber.d("no api key returned");
                                        advanceState(mGlobalIdInProgress);
                                        return HANDLED;
                                    } else {

                                        OIProviderResultBundle bundle;

                                        // GetTenantInfoResultBundle builds the reply. The log
                                        // lines read its service_request_result_type,
                                        // tenant_api_url and tenant_api_key entries.
                                        bundle = new GetTenantInfoResultBundle
                                                .Builder()
                                                .addTenantApiUrl(tenantApiUrl)
                                                .addTenantApiKey(tenantApiKey)
                                                .build();
                                        Bundle resultBundle = bundle.getOIProviderResultBundle();

                                        Timber.d("tenantApiURL %s",
                                                resultBundle.getString("service_request_result_type"));

                                        Timber.d("tenantApiURL %s",
                                                resultBundle.getString("tenant_api_url"));

                                        Timber.d("tenantApiKey set %b",
                                                !TextUtils.isEmpty(resultBundle.getString("tenant_api_key")));

                                        replyToExternalMessage(mServiceRequestMessage, HoneywellOIProviderContract.SERVICE_REQUEST_SUCCESS,
                                                bundle.getOIProviderResultBundle());
                                        advanceState(mGlobalIdInProgress);
                                        return HANDLED;
                                    }
                                }
                            }
                        }
                        // A command routed here but not listed in this switch returns NOT_HANDLED,
                        // passing CMD_KICK up to the ancestors.
                        default:
                            return NOT_HANDLED;
                    }

                }
                default:
                    return NOT_HANDLED;
            }
        }

        @Override
        public void exit() {
            super.exit();
        }
    }

    /**
     * Turns the request into a command_event extended event. The builder's build() result decides
     * between a SUCCESS reply and failure with code 4.
     */
    private class SendCommandToCloudState extends SetupLoggingState {

        @Override
        public void enter() {
            super.enter();
            // As in SinapsApiHandlerState, the kick defers the work until entry has completed.
            sendMessage(CMD_KICK);
        }

        @Override
        public boolean processMessage(final Message msg) {
            super.processMessage(msg);

            switch (msg.what) {
                case CMD_KICK: {

                    if (!sendCommandEvent(getBaseContext())) {
                        returnFailure(mServiceRequestMessage, 4);
                        Timber.d("sendCommandEvent failed");
                        advanceState(mGlobalIdInProgress);
                    } else {
                        replyToExternalMessage(mServiceRequestMessage, HoneywellOIProviderContract.SERVICE_REQUEST_SUCCESS);
                        advanceState(mGlobalIdInProgress);
                    }

                    return HANDLED;
                }
                default:
                    return NOT_HANDLED;
            }
        }

        @Override
        public void exit() {
            super.exit();
        }

        /**
         * The target type is the command name and the target context is the request id. Each
         * command parameter becomes a key/value pair, in list order.
         */
        private boolean sendCommandEvent(final Context context) {

            SentienceExtendedEvent.Builder builder = new SentienceExtendedEvent.Builder("command_event");
            builder.addTargetType(mServiceRequest.getCommandName());
            builder.addTargetContext(mServiceRequest.getRequestId());

            for (Pair<String, String> entry : mServiceRequest.getCommandParameters()) {
                builder.addKeyValuePair(entry.first, entry.second);
            }
            return builder.build(context);
        }
    }

    /**
     * Copies the file content a client passes as a ParcelFileDescriptor into a temp file under
     * files/assetsync, optionally writes a metadata file beside it, and queues the file for
     * upload.
     */
    private class AssetSyncHandlerState extends SetupLoggingState {

        /**
         * The directory is fixed when the state object is built, from the base context's files
         * directory.
         */
        File ASSETSYNC_DIR = new File(getBaseContext().getFilesDir(), "assetsync");

        @Override
        public void enter() {
            super.enter();

            // The directory is created on each entry if it is missing.
            if (!ASSETSYNC_DIR.exists()) {
                ASSETSYNC_DIR.mkdirs();
            }

            sendMessage(CMD_KICK);
        }

        @Override
        public boolean processMessage(final Message msg) {
            super.processMessage(msg);

            switch (msg.what) {
                case CMD_KICK: {

                    // Upload must be enabled in settings, and the cloud setup call must return 1.
                    // Either failure gives code 12.
                    if (!mOpIntelAppSettings.getUploadTo().isUploadToSentienceEnabled()) {
                        returnFailure(mServiceRequestMessage, 12);
                        Timber.d("Sentience not configured");
                        advanceState(mGlobalIdInProgress);
                    } else {
                        boolean cloudAvailable = (SentienceContainer.get().setup(getBaseContext()) == 1);
                        if (!cloudAvailable) {
                            returnFailure(mServiceRequestMessage, 12);
                            Timber.d("Sentience not available");
                            advanceState(mGlobalIdInProgress);
                        } else {
                            // The content comes from the ParcelFileDescriptor stored as readSide
                            // in the request's bundle; if it is missing, the request fails with
                            // code 2.
                            ParcelFileDescriptor readSide = mServiceRequest.getBundle().getParcelable("readSide");
                            if (readSide == null) {
                                returnFailure(mServiceRequestMessage, 2);
                                Timber.d("readSide is null");
                                advanceState(mGlobalIdInProgress);
                            } else {
                                String prefix = "";
                                String suffix = "";
                                String metadata = "";
                                File tempFile;

                                // Example: prefix=scan, suffix=jpg and metadata=text give a temp
                                // file named scan, a generated part, then .jpg, plus a .desc file
                                // holding the text. Unknown keys are ignored, and a repeated key
                                // keeps its last value.
                                List<Pair<String, String>> params = mServiceRequest.getCommandParameters();
                                int size = params.size();
                                if (size > 0) {
                                    for (Pair<String, String> pair : params) {
                                        switch (pair.first) {
                                            case "prefix":
                                                prefix = pair.second;
                                                break;
                                            case "suffix":
                                                suffix = String.format(Locale.ENGLISH, ".%s", pair.second);
                                                break;
                                            case "metadata":
                                                metadata = pair.second;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }

                                // The defaults are prefix asset, which meets createTempFile's
                                // three-character minimum, and suffix .tmp.
                                if (TextUtils.isEmpty(prefix)) {
                                    prefix = "asset";
                                }

                                if (TextUtils.isEmpty(suffix)) {
                                    suffix = ".tmp";
                                }

                                // If the temp file cannot be created, the descriptor is closed
                                // here before the request fails with code 0, because nothing else
                                // will read from it.
                                try {
                                    tempFile = File.createTempFile(prefix, suffix, ASSETSYNC_DIR);
                                } catch (IOException e) {
                                    tempFile = null;
                                    try {
                                        readSide.close();
                                    } catch (IOException closeException) {
                                        Timber.e(closeException);
                                    }
                                    returnFailure(mServiceRequestMessage, 0);
                                    Timber.d("createTempFile failed");
                                    advanceState(mGlobalIdInProgress);
                                    return HANDLED;
                                }

                                // Metadata goes into a sibling file named from
                                // FileHelpers.getBaseName of the temp file name plus .desc. A
                                // write failure deletes the partial file but does not fail the
                                // request.
                                if (!TextUtils.isEmpty(metadata)) {
                                    // create the meta data file
                                    String baseFileName = FileHelpers.getBaseName(tempFile.getName());
                                    String descFileName = String.format(Locale.ENGLISH, "%s.desc", baseFileName);
                                    File mDescFile = new File(ASSETSYNC_DIR, descFileName);
                                    try (final OutputStream mWriter = new FileOutputStream(mDescFile)) {
                                        mWriter.write(metadata.getBytes());
                                        mWriter.flush();
                                    } catch (IOException e) {
                                        Timber.e(e);
                                        if (mDescFile.exists()) {
                                            mDescFile.delete();
                                        }
                                    }
                                }

                                // NEXT is sent to the client before GetFileProcessor reads from
                                // readSide into the temp file.
                                replyToExternalMessage(mServiceRequestMessage, HoneywellOIProviderContract.SERVICE_REQUEST_NEXT);

                                // After a successful copy, the file is queued with AssetSync under
                                // the request's package name, the file name and the request id,
                                // and SUCCESS is sent. A failed copy gives code 11.
                                boolean success = new GetFileProcessor().process(tempFile, readSide);
                                if (!success) {
                                    returnFailure(mServiceRequestMessage, 11);
                                    Timber.d("assetsync read file failed");
                                    advanceState(mGlobalIdInProgress);
                                } else {

                                    AssetSync.queueFileUploadCommand(tempFile, mServiceRequest.getPackageName(),
                                            tempFile.getName(), mServiceRequest.getRequestId());

                                    replyToExternalMessage(mServiceRequestMessage, HoneywellOIProviderContract.SERVICE_REQUEST_SUCCESS);
                                    advanceState(mGlobalIdInProgress);
                                }
                            }
                        }
                    }

                    return HANDLED;
                }
                default:
                    return NOT_HANDLED;
            }
        }

        @Override
        public void exit() {
            super.exit();
        }
    }

    // ClientInfo is a one-to-one mapping of AsyncChannel to Client
    private class ClientInfo {
        /**
         * A per-client store. Parallel maps keyed by global id hold the saved message, the parsed
         * request, the timeout alarm and the in-progress flag. mGlobalIds keeps the ids in arrival
         * order, and its size is checked against this limit.
         */
        private static final int MAX_LIMIT = 10;
        private final AsyncChannel mChannel;
        private final SparseArray<Message> mGlobalIdToMessageMap = new SparseArray<>();
        private final SparseBooleanArray mGlobalIdToRequestInProgressMap = new SparseBooleanArray();
        private final SparseArray<ServiceRequest> mGlobalIdToServiceRequestMap = new SparseArray<>();
        private final SparseArray<WakeupMessage> mGlobalIdToServiceRequestTimeoutAlarmMap =
                new SparseArray<>();
        /**
         * The arg2 of the most recent request accepted from this client.
         */
        private int mClientId;
        private final List<Integer> mGlobalIds = new ArrayList<>();

        private ClientInfo(final AsyncChannel c) {
            mChannel = c;
            Timber.d("New client, channel: %s", c);
        }

        // remove the stored message, timeout alarm & request reference
        void removeRequest(final int globalId) {

            // Removes the id from each of the five collections independently and logs an audit
            // line for any collection that lacks it, so a partly registered id is still cleaned
            // up.
            if (mGlobalIdToMessageMap.indexOfKey(globalId) < 0) {
                Timber.d("in progress audit failed - mIdToMessageMap %d", globalId);
            } else {
                mGlobalIdToMessageMap.delete(globalId);
            }

            if (mGlobalIdToServiceRequestMap.indexOfKey(globalId) < 0) {
                Timber.d("in progress audit failed - mIdToServiceRequestMap %d", globalId);
            } else {
                mGlobalIdToServiceRequestMap.delete(globalId);
            }

            if (mGlobalIdToServiceRequestTimeoutAlarmMap.indexOfKey(globalId) < 0) {
                Timber.d("in progress audit failed - mIdToServiceRequestTimeoutAlarmMap %d",
                        globalId);
            } else {
                mGlobalIdToServiceRequestTimeoutAlarmMap.delete(globalId);
            }

            if (mGlobalIdToRequestInProgressMap.indexOfKey(globalId) < 0) {
                Timber.d("in progress audit failed - mIdToRequestInProgressMap %d", globalId);
            } else {
                mGlobalIdToRequestInProgressMap.delete(globalId);
            }

            int index = getGlobalIdIndex(globalId);
            if (index == -1) {
                Timber.d("in progress audit failed - mGlobalIds %d", globalId);
            } else {
                // getGlobalIdIndex finds the position first, because remove(int) on a
                // List<Integer> removes by index, not by value.
                mGlobalIds.remove(index);
            }
        }

        @Override
        public String toString() {
            // Writes the channel, then one line per outstanding id with the what of its saved
            // message.
            StringBuilder dump = new StringBuilder();
            dump.append("mChannel ").append(mChannel).append("\n");
            for (int globalId : mGlobalIds) {
                dump.append("globalId ").append(globalId)
                        .append(" type ")
                        .append(mGlobalIdToMessageMap.get(globalId).what)
                        .append("\n");
            }
            return dump.toString();
        }

        /**
         * A client may disconnect during any stage of a request,
         * so expunge all references to its requests.
         */
        private void expungeAllRequests() {

            // Removes each of this client's ids from the machine-wide index, then clears the
            // per-client maps and cancels every stored alarm, so no timeout fires for a client
            // that has gone.
            for (int gId : mGlobalIds) {
                mGlobalIdToClientInfoMap.delete(gId);
                Timber.d("Terminating global-ID %d type %s", gId,
                        mGlobalIdToMessageMap.get(gId).what);

                Message message = mGlobalIdToMessageMap.get(gId);
                int whatMessage = message.what;
            }
            mGlobalIds.clear();

            mGlobalIdToMessageMap.clear();

            // drop each request
            mGlobalIdToServiceRequestMap.clear();

            // cancel each time-out task
            for (int i = 0; i < mGlobalIdToServiceRequestTimeoutAlarmMap.size(); ++i) {
                int key = mGlobalIdToServiceRequestTimeoutAlarmMap.keyAt(i);
                WakeupMessage wakeupMessage = mGlobalIdToServiceRequestTimeoutAlarmMap.get(key);
                if (wakeupMessage == null) continue;
                wakeupMessage.cancel();
            }
            mGlobalIdToServiceRequestTimeoutAlarmMap.clear();
        }

        /**
         * A linear search that returns -1 when the id is absent. The comparison unboxes each
         * Integer, so ids compare by value, not by reference.
         */
        private int getGlobalIdIndex(final int globalId) {
            int index = -1;
            for (int i = 0; i < mGlobalIds.size(); i++) {
                if (mGlobalIds.get(i) == globalId) {
                    index = i;
                    break;
                }
            }
            return index;
        }
    }

}
