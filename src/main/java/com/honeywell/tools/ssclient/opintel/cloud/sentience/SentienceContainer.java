/*
 * Keeps a single process-wide connection to the Sentience cloud and routes telemetry, heartbeats
 * and events through it. initialize builds the cloud object on a dedicated looper thread and
 * blocks the caller until the connection handler reports AVAILABLE or a time limit passes.
 * sendTimeSeries likewise posts its work to that thread and waits on a lock condition for the send
 * callback. Connection events from the handler and the logger set mRestartRequired, stop the cloud
 * and ask DataPointEventService to restart clouds, while CloudAvailableBus is told when this
 * container becomes usable or unusable. mLock with mDone passes one result at a time in mResult,
 * and the object monitor guards the cloud reference and the restart flag.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.honeywell.sentience.cloud.connector.ConnectionStateEventArgs;
import com.honeywell.sentience.cloud.connector.IServiceCoreMessaging;
import com.honeywell.sentience.connector.services.event.NewEventMessageV1;
import com.honeywell.sentience.connector.services.heartbeat.HeartbeatRequestV1;
import com.honeywell.sentience.messagingapi.ISendMessageCallback;
import com.honeywell.sentience.messagingapi.MessageStatus;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEvent;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceExtendedEvent;
import com.honeywell.tools.ssclient.dropbox.service.DropboxService;
import com.honeywell.tools.ssclient.opintel.bus.CloudAvailableBus;
import com.honeywell.tools.ssclient.opintel.cloud.ICloudContainer;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventService;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventServiceCmd;
import com.honeywell.tools.ssclient.opintel.helpers.IsActiveRunnable;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.interfaces.IEventSender;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;
import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;
import com.honeywell.tools.ssclient.opintel.workers.SendSentienceEventWorker;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public class SentienceContainer implements ICloudContainer {
    /**
     * Compile-time switch; while false, the entry and exit traces in the list-based addTimeSeries
     * and in sendTimeSeries are skipped.
     */
    private static final boolean DBG = false;

    /**
     * Returned by getCloudID and used as the key when this container is removed from
     * CloudAvailableBus on shutdown and on lost connections.
     */
    public static final int ID = 1;

    /**
     * Created lazily by get; getExisting returns it without creating it, so it stays null until
     * get has run once.
     */
    private static ICloudContainer INSTANCE = null;

    /**
     * Live cloud connection; null before initialize succeeds and after any stop path, and every
     * public operation checks for null first.
     */
    protected HONSentienceCloud mHONSentienceCloud = null;

    /**
     * Held by a caller while it posts work to the looper thread and awaits mDone, so the worker's
     * own lock() cannot succeed, and so cannot signal, until the caller is already waiting.
     */
    protected final Lock mLock = new ReentrantLock();
    protected final Condition mDone = mLock.newCondition();
    /**
     * Result handed from the looper thread or the send callback to the waiting caller; every write
     * happens while mLock is held.
     */
    protected boolean mResult;

    // The callback of the send now waited for; a late one from a send that timed out is ignored.
    private ISendMessageCallback mCurrentCallback;

    /**
     * Built on the SentienceThread looper; initialize and sendTimeSeries post their cloud work
     * through it.
     */
    protected final IsActiveRunnable mHandler;

    /**
     * Receives connection-state changes; it is also set to null when initialize times out waiting
     * for AVAILABLE, so the next initialize creates a fresh one.
     */
    protected ExtendedActionHandler mConnectionHandler = null;

    /**
     * Created by the first initialize call and reused after that; its disconnectMessageSeen hook
     * triggers the same teardown as a lost heartbeat.
     */
    protected ExtendedICcLogger mLogger = null;

    // true means shutdown cloud, but do not restored
    protected boolean mRestartRequired = false;

    /**
     * Created on the first initialize; the heartbeat and event sendEvent overloads delegate to it.
     */
    private SentienceEventSenderImpl mSentienceEventSender = null;

    /**
     * Told through setCloudContainer on AVAILABLE and through unsetCloudContainer on every loss or
     * shutdown path.
     */
    private final CloudAvailableBus mCloudAvailableBus;

    /**
     * One-shot gate for the initialize in progress; non-null only while a build and its
     * availability wait are under way, so an AVAILABLE event outside that window signals nothing.
     */
    private CloudAvailable mCloudAvailable;

    /**
     * Set by setup and used by sendTimeSeries to record the last successful upload time, so setup
     * must run before a sendTimeSeries that succeeds.
     */
    private TroubleshootSettings mTroubleshootSettings;

    /**
     * Private, so instances come only from get; HandlerThread.getLooper blocks until the started
     * thread has its looper, so mHandler is ready on return.
     */
    private SentienceContainer() {
        final HandlerThread handlerThread = new HandlerThread("SentienceThread");
        handlerThread.start();
        final Looper looper = handlerThread.getLooper();

        mHandler = new IsActiveRunnable(looper);
        mCloudAvailableBus = CloudAvailableBus.get();
    }

    /**
     * Synchronized on the class so two first callers cannot build two containers.
     */
    public synchronized static ICloudContainer get() {
        if (INSTANCE == null)
            INSTANCE = new SentienceContainer();
        return INSTANCE;
    }

    public synchronized static ICloudContainer getExisting() {
        return INSTANCE;
    }

    /**
     * Blocks the caller until the cloud is built and reports AVAILABLE, or fails, and returns
     * whether it is usable. The worker holds mLock from the build through its wait on
     * CloudAvailable, and Condition.await must take mLock back before returning, so even a
     * timed-out await here returns only after the worker unlocks.
     */
    @Override
    public boolean initialize(final Context context) {
        Timber.d("initialize");
        if (mLogger == null) {
            mLogger = new SentienceAndroidLogger(context);

        }

        if (mConnectionHandler == null)
            mConnectionHandler = new SentienceExtendedActionHandler(context);

        if (mSentienceEventSender == null)
            mSentienceEventSender = new SentienceEventSenderImpl(context);

        // Taken before posting: the worker's lock() then blocks until mDone.await below releases
        // it, so its signal cannot be lost.
        mLock.lock();
        mHandler.post(new Runnable() {
            public void run() {
                mLock.lock();
                Timber.d("initialize 1");
                final long startTime = SystemClock.elapsedRealtime();
                // Created before the build so an AVAILABLE event fired while the cloud is still
                // being built already finds a gate to open.
                mCloudAvailable = new CloudAvailable();
                final HONSentienceCloud.Builder builder = new HONSentienceCloud.Builder(context, mConnectionHandler, mLogger);
                mHONSentienceCloud = builder.build();
                mResult = mHONSentienceCloud.isInitialized();
                Timber.d("mResult 1 %b", mResult);
                // A build that did not initialize ends here with false, and the caller is
                // signalled at once.
                if (!mResult) {
                    mHONSentienceCloud = null;
                    mDone.signal();
                    mLock.unlock();
                    mCloudAvailable = null;
                    return;
                }

                // A fresh cloud clears any earlier restart flag, so later AVAILABLE events are
                // acted on again.
                mRestartRequired = false;

                long elapsed = SystemClock.elapsedRealtime() - startTime;
                long delay = HONSentienceCloud.CLOUD_INIT_TIMEOUT_MS;
                // The availability wait gets whatever remains of CLOUD_INIT_TIMEOUT_MS after
                // building; for example, a 30000 ms limit and a 4000 ms build leave 26000 ms, and
                // a build that overran leaves a timeout of zero or less, which makes the latch
                // wait return at once.
                long timeout = delay - elapsed;

                mResult = mCloudAvailable.await(timeout, TimeUnit.MILLISECONDS);
                Timber.d("mResult 2 %b", mResult);
                // No AVAILABLE in time: the cloud is stopped and dropped, and the handler is
                // cleared so the next initialize builds a new one.
                if (!mResult) {
                    mConnectionHandler = null;
                    mHONSentienceCloud.stop();
                    mHONSentienceCloud = null;
                }
                mCloudAvailable = null;
                mDone.signal();
                mLock.unlock();
            }
        });
        try {
            // Waits in whole seconds on CLOUD_INIT_TIMEOUT; on expiry the cloud reference is
            // dropped and false is returned.
            if (!mDone.await(HONSentienceCloud.CLOUD_INIT_TIMEOUT, TimeUnit.SECONDS)) {
                Timber.e("Sentience cloud initialize timeout");
                mHONSentienceCloud = null;
                mResult = false;
            }
        } catch (InterruptedException e) {
            Timber.e(e);
            mResult = false;
        } finally {
            mLock.unlock();
        }
        Timber.d("mResult 3 %b", mResult);
        return mResult;
    }

    /**
     * Same handshake as the single-argument initialize, except that the builder also receives the
     * cloud id and the configuration map.
     */
    @Override
    public boolean initialize(final Context context,
                              final int cloudId,
                              final Map<String, String> cloudConfiguration) {
        Timber.d("initialize");
        if (mLogger == null)
            mLogger = new SentienceAndroidLogger(context);

        if (mConnectionHandler == null)
            mConnectionHandler = new SentienceExtendedActionHandler(context);

        if (mSentienceEventSender == null)
            mSentienceEventSender = new SentienceEventSenderImpl(context);

        mLock.lock();
        mHandler.post(new Runnable() {
            public void run() {
                mLock.lock();

                Timber.d("initialize 1");

                final long startTime = SystemClock.elapsedRealtime();
                mCloudAvailable = new CloudAvailable();
                final HONSentienceCloud.Builder builder = new HONSentienceCloud.Builder(context, mConnectionHandler, mLogger, cloudId, cloudConfiguration);
                mHONSentienceCloud = builder.build();
                mResult = mHONSentienceCloud.isInitialized();

                Timber.d("mResult 1 %b", mResult);

                if (!mResult) {
                    mHONSentienceCloud = null;
                    mDone.signal();
                    mLock.unlock();
                    mCloudAvailable = null;
                    return;
                }

                mRestartRequired = false;

                long elapsed = SystemClock.elapsedRealtime() - startTime;
                long delay = HONSentienceCloud.CLOUD_INIT_TIMEOUT_MS;
                // Same remaining-time rule as above: the availability wait shrinks by however long
                // the build took.
                long timeout = delay - elapsed;

                mResult = mCloudAvailable.await(timeout, TimeUnit.MILLISECONDS);
                Timber.d("mResult 2 %b", mResult);
                if (!mResult) {
                    mConnectionHandler = null;
                    mHONSentienceCloud.stop();
                    mHONSentienceCloud = null;
                }
                mCloudAvailable = null;
                mDone.signal();
                mLock.unlock();
            }
        });
        try {
            if (!mDone.await(HONSentienceCloud.CLOUD_INIT_TIMEOUT, TimeUnit.SECONDS)) {
                Timber.e("Sentience cloud initialize timeout");
                mHONSentienceCloud = null;
                mResult = false;
            }
        } catch (InterruptedException e) {
            Timber.e(e);
            mResult = false;
        } finally {
            mLock.unlock();
        }
        Timber.d("mResult 3 %b", mResult);
        return mResult;
    }


    /**
     * Returns 1 when a cloud exists and reports itself connected, -1 otherwise. It also caches
     * TroubleshootSettings from the application component, which needs the context's application
     * to be an SSClientApp.
     */
    @Override
    public int setup(Context c) {
        synchronized (this) {
            int result = 1;
            Timber.d("Enter");
            if (mHONSentienceCloud == null) {
                Timber.d("Exit");
                return -1;
            }

            mTroubleshootSettings =
                ((SSClientApp) c.getApplicationContext()).getApplicationComponent().provideTroubleshootSettings();

            if (mHONSentienceCloud.isConnected()) {
                result = 1;
            } else {
                result = -1;
            }

            Timber.d("Exit");
            return result;
        }
    }

    /**
     * Only disconnects; unlike shutdown, it leaves the cloud reference set and does not touch the
     * restart flag.
     */
    @Override
    public void teardown() {
        synchronized (this) {
            if (mHONSentienceCloud == null) {
                return;
            }

            mHONSentienceCloud.disconnect();
        }
    }

    /**
     * Returns 0 when there is no cloud or no point, otherwise whatever the cloud's addTimeSeries
     * returns for that point.
     */
    @Override
    public int addTimeSeries(final DataPoint dataPoint, final boolean fromGateway) {
        synchronized (this) {
            if (mHONSentienceCloud == null)
                return 0;

            if (dataPoint == null)
                return 0;

            return mHONSentienceCloud
                    .addTimeSeries(dataPoint.getName(), dataPoint.getValue(),
                            dataPoint.getTimeStamp(), dataPoint.getQuality(), fromGateway);
        }
    }

    /**
     * Adds each point and returns the sum of the per-point results; for three points returning 1,
     * 1 and 0 the result is 2. An empty list or a missing cloud returns 0 without touching the
     * cloud.
     */
    @Override
    public int addTimeSeries(final List<DataPoint> dataPointList, final boolean fromGateway) {
        synchronized (this) {
            if (DBG) Timber.d("Enteer");
            int result = 0;
            if (mHONSentienceCloud == null)
                return 0;

            if (dataPointList.size() == 0)
                return 0;

            Iterator<DataPoint> iter = dataPointList.iterator();
            while (iter.hasNext()) {
                final DataPoint dataPoint = iter.next();
                result += mHONSentienceCloud.addTimeSeries(dataPoint
                                .getName(), dataPoint.getValue(),
                        dataPoint.getTimeStamp(), dataPoint.getQuality(), fromGateway);
            }

            if (DBG) Timber.d("Exit");
            return result;
        }
    }

    @Override
    public boolean sendEvent(DataPoint gatewayEvent) {
        return true;
    }

    /**
     * Runs the send on the looper thread and blocks up to CLOUD_TRANSACTION_TIMEOUT seconds for
     * SendMessageCallback to set mResult. The monitor stops a second sendTimeSeries from starting
     * while one is waiting.
     */
    @Override
    public boolean sendTimeSeries() {
        synchronized (this) {
            if (DBG) Timber.d("Enter");
            if (mHONSentienceCloud == null)
                return false;

            mLock.lock();
            // A new callback for each send; storing it as the current one lets a callback that
            // arrives after this wait has ended be recognised and ignored.
            final ISendMessageCallback callback = mCurrentCallback = new SendMessageCallback();
            mHandler.post(new Runnable() {
                public void run() {
                    mHONSentienceCloud.sendTimeSeries(callback);
                }
            });
            try {
                if (!mDone.await(HONSentienceCloud.CLOUD_TRANSACTION_TIMEOUT, TimeUnit.SECONDS))
                    mResult = false;
            } catch (InterruptedException e) {
                mResult = false;
                Timber.e(e);
            } finally {
                // Cleared before unlocking, so a late callback that then takes mLock sees a
                // mismatch and does nothing.
                mCurrentCallback = null;
                mLock.unlock();
            }

            // Only a true result records the upload time; a timeout or interruption leaves mResult
            // false.
            if (mResult) {
                mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.LATEST_TELEMETRY_UPLOADED, System.currentTimeMillis());
            }

            if (DBG) Timber.d("Exit");
            return mResult;
        }
    }

    /**
     * Returns true only when the event sender reports SUCCCESS; a missing cloud gives false
     * without sending anything.
     */
    @Override
    public boolean sendEvent(final HeartbeatRequestV1 heartbeat) {
        synchronized (this) {
            Timber.d("Enter");
            if (mHONSentienceCloud == null)
                return false;

            IEventSender.EventSenderResults eventSenderResults = mSentienceEventSender.sendEvent(heartbeat);
            Timber.d("eventSenderResults %s", eventSenderResults);
            boolean result = eventSenderResults == IEventSender.EventSenderResults.SUCCCESS;

            Timber.d("Exit");
            return result;
        }
    }

    @Override
    public int addEvent(SentienceEvent sentienceEvent) {
        return 0;
    }

    /**
     * Hands the sender to the event's own send method and maps SUCCCESS to true, as for
     * heartbeats.
     */
    @Override
    public boolean sendEvent(final SentienceEvent sentienceEvent) {
        synchronized (this) {
            Timber.d("Enter");
            if (mHONSentienceCloud == null)
                return false;

            IEventSender.EventSenderResults eventSenderResults = sentienceEvent.send(mSentienceEventSender);
            boolean result = eventSenderResults == IEventSender.EventSenderResults.SUCCCESS;

            Timber.d("Exit");
            return result;
        }
    }

    @Override
    public int getCloudID() {
        return ID;
    }




    /**
     * Completes the pending sendTimeSeries. SUCCESS gives true; any other status also gives true
     * unless the payload is a HONSentienceCloud.NoClient, which gives false. Callbacks that are
     * not the current one are dropped under mLock, so they cannot overwrite a later send's result.
     */
    protected class SendMessageCallback implements ISendMessageCallback {
        @Override
        public void execute(MessageStatus status, Object payload, String type) {
            mLock.lock();
            if (this != mCurrentCallback) {
                mLock.unlock();
                return;
            }
            if (status == MessageStatus.SUCCESS) {
                // If no error
                mResult = true;

                Timber.d("Message of type %s sent successfully", type);

            } else {
                mResult = !(payload instanceof HONSentienceCloud.NoClient);
                Timber.d("IotHub responded with the status %s for message %s",
                        status.toString(), type);

            }
            mDone.signal();

            mLock.unlock();
        }
    }

    @Override
    public boolean getRestartRequired() {
        synchronized (this) {
            return mRestartRequired;
        }

    }

    /**
     * Setting true makes the event senders return NO_NETWORK, makes shutdown return early and
     * reduces AVAILABLE events to bus registration, until a successful initialize clears it.
     */
    @Override
    public void setRestartRequired(boolean restartRequired) {
        synchronized (this) {
            mRestartRequired = restartRequired;
        }
    }

    /**
     * Unregisters from the bus first, then, unless restart is already flagged or no cloud exists,
     * stops the cloud on a separate thread and waits up to 60 seconds for it. The worker changes
     * the fields while this thread still holds the monitor, so other synchronized members stay
     * blocked until the worker finishes or the wait expires. The RestartClouds command carries -1
     * where the restart paths pass one minute.
     */
    @Override
    public void shutdown() {
        mCloudAvailableBus.unsetCloudContainer(getCloudID());
        synchronized (this) {
            Timber.d("Enter");
            if (mRestartRequired) {
                Timber.d("mRestartRequired already");
                Timber.d("Exit");
                return;
            }
            if (mHONSentienceCloud == null) {
                Timber.d("mHONSentienceCloud == null");
                Timber.d("Exit");
                return;
            }

            // stopCloudLatch releases the worker once it is counted down below; the worker counts
            // down waitForCloudStopLatch after it has stopped the cloud and sent the command.
            final CountDownLatch stopCloudLatch = new CountDownLatch(1);
            final CountDownLatch waitForCloudStopLatch = new CountDownLatch(1);
            Thread disconnectAndStopIoTCloudTask = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopCloudLatch.await();
                    } catch (InterruptedException e) {
                    }

                    mRestartRequired = true;
                    mHONSentienceCloud.setAvailable(false);
                    mHONSentienceCloud.stop();
                    mHONSentienceCloud = null;
                    Timber.d("Removing restartClouds");
                    DataPointEventService.getCommandChannel().sendCommand(
                            new DataPointEventServiceCmd(
                                    DataPointEventServiceCmd.Actions.RestartClouds, -1));

                    Timber.d("waitForCloudStopLatch.countDown()");

                    waitForCloudStopLatch.countDown();
                }
            });
            disconnectAndStopIoTCloudTask.start();

            try {
                stopCloudLatch.countDown();
                waitForCloudStopLatch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Timber.e(e);
            }

            Timber.d("Exit");
        }
    }

    /**
     * Stops the cloud inline on the calling thread and asks DataPointEventService to restart
     * clouds after one minute, 60000 ms. The flag set here reduces later AVAILABLE events to bus
     * registration until initialize runs again.
     */
    @Override
    public void shutdownWithRestart() {
        mCloudAvailableBus.unsetCloudContainer(getCloudID());
        synchronized (this) {
            Timber.d("Enter");
            if (mRestartRequired) {
                Timber.d("mRestartRequired already");
                Timber.d("Exit");
                return;
            }
            if (mHONSentienceCloud == null)
                return;

            mRestartRequired = true;
            mHONSentienceCloud.setAvailable(false);
            mHONSentienceCloud.stop();
            mHONSentienceCloud = null;
            Timber.d("RestartClouds");
            DataPointEventService.getCommandChannel().sendCommand(
                    new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.RestartClouds,
                            TimeUnit.MINUTES.toMillis(1)));

            Timber.d("Exit");
        }
    }

    /**
     * Null when no cloud exists, which the sender overloads turn into NO_NETWORK.
     */
    private IServiceCoreMessaging getMessagingApiClient() {
        if (mHONSentienceCloud == null)
            return null;

        return mHONSentienceCloud.getMessagingApiClient();
    }

    /**
     * Turns connection-state events into container state; branches that touch the cloud or the
     * restart flag take the container monitor first.
     */
    private class SentienceExtendedActionHandler extends ExtendedActionHandler {

        SentienceExtendedActionHandler(Context c) {
            super(c);
        }

        /**
         * AVAILABLE while not flagged marks the cloud available, releases a waiting initialize,
         * resumes DropboxService and queues SendSentienceEventWorker. LOST only unregisters from
         * the bus. LOST_HEARTBEAT unregisters, flags restart, stops the cloud and keeps it in
         * mHONSentienceCloudTemp, pauses DropboxService and asks for a restart after one minute.
         */
        @Override
        protected void actionExecuted(Object sender, ConnectionStateEventArgs connectionStatus) {
            switch (connectionStatus.getConnectionStatus()) {
                case AVAILABLE:
                    synchronized (SentienceContainer.this) {
                        // Registered before the restart check, so the bus sees this container even
                        // when the rest of the event is skipped.
                        mCloudAvailableBus.setCloudContainer(SentienceContainer.this);

                        if (mRestartRequired) {
                            Timber.d("mRestartRequired already");

                            // This break leaves the whole switch, so a flagged AVAILABLE neither
                            // releases initialize nor resumes uploads.
                            break;
                        }

                        Timber.d("Internet connection available");

                        mHONSentienceCloudTemp = null;
                        if (mHONSentienceCloud != null)
                            mHONSentienceCloud.setAvailable(true);
                    }
                    // Read outside the monitor; it is non-null only while an initialize is in
                    // progress, so this opens that wait.
                    if (mCloudAvailable != null) {
                        Timber.d("mCloudAvailable.onAvailableCallback()");
                        mCloudAvailable.onAvailableCallback();
                    }
                    DropboxService.resume(mContext.getApplicationContext());
                    SendSentienceEventWorker.enqueue(mContext.getApplicationContext());
                    break;
                case RESUME:
                    synchronized (SentienceContainer.this) {
                        // RESUME matters only after a lost heartbeat has flagged restart; it stops
                        // the cloud kept aside there and releases it.
                        if (!mRestartRequired) {
                            break;
                        }

                        Timber.d("Enter");
                        if (mHONSentienceCloudTemp != null) {
                            mHONSentienceCloudTemp.stop();
                            mHONSentienceCloudTemp = null;
                        }
                        Timber.d("Exit");
                        break;
                    }
                case LOST:
                    mCloudAvailableBus.unsetCloudContainer(getCloudID());
                    break;
                case LOST_HEARTBEAT:
                    mCloudAvailableBus.unsetCloudContainer(getCloudID());

                    synchronized (SentienceContainer.this) {
                        if (mRestartRequired) {
                            Timber.d("mRestartRequired already");

                            break;
                        }

                        Timber.d("Enter");
                        mRestartRequired = true;
                        if (mHONSentienceCloud != null) {
                            mHONSentienceCloud.setAvailable(false);
                            mHONSentienceCloud.stop();
                            // Kept aside so that a later RESUME can stop it again and release it,
                            // or a later AVAILABLE can clear it.
                            mHONSentienceCloudTemp = mHONSentienceCloud;
                            mHONSentienceCloud = null;
                        }
                        Timber.d("Exit");
                    }

                    Timber.d("Internet connection lost");

                    DropboxService.pause(mContext);

                    Timber.d("RestartClouds");

                    DataPointEventService.getCommandChannel().sendCommand(
                            new DataPointEventServiceCmd(
                                    DataPointEventServiceCmd.Actions.RestartClouds, TimeUnit.MINUTES.toMillis(1)));

                    break;
                default:
                    Timber.d("connectionStatus.getConnectionStatus() %s",
                            connectionStatus.getConnectionStatus());
                    break;
            }
        }
    }

    /**
     * Every overload returns NO_NETWORK when restart is flagged or no messaging client exists, so
     * no send reaches a stopped cloud; the flag is read without taking the container monitor.
     */
    class SentienceEventSenderImpl
            extends SentienceEventSender {

        private static final boolean DBG = false;

        SentienceEventSenderImpl(final Context context) {
            super(context);
        }

        @Override
        public IEventSender.EventSenderResults sendEvent(final SentienceEvent sentienceEvent) {
            if (mRestartRequired) {
                return IEventSender.EventSenderResults.NO_NETWORK;
            }

            final NewEventMessageV1 message = makeEventMessage(sentienceEvent);

            // A null message, or one without an Events array, is reported as OUT_OF_MEMORY.
            if (message == null || message.Events == null) {
                return IEventSender.EventSenderResults.OUT_OF_MEMORY;
            }

            IServiceCoreMessaging messagingApiClient = getMessagingApiClient();
            if (messagingApiClient == null) {
                return IEventSender.EventSenderResults.NO_NETWORK;
            }

            return sendEvent(message, messagingApiClient);
        }

        @Override
        public IEventSender.EventSenderResults sendEvent(final SentienceExtendedEvent sentienceExtendedEvent) {
            if (mRestartRequired) {
                return IEventSender.EventSenderResults.NO_NETWORK;
            }

            final NewEventMessageV1 message = makeEventMessage(sentienceExtendedEvent);

            if (message == null || message.Events == null) {
                return IEventSender.EventSenderResults.OUT_OF_MEMORY;
            }

            // Only the first event receives the target type and context, so the built message must
            // hold at least one event.
            message.Events[0].setTargetType(sentienceExtendedEvent.getTargetType());
            message.Events[0].setTargetContext(sentienceExtendedEvent.getTargetContext());

            IServiceCoreMessaging messagingApiClient = getMessagingApiClient();
            if (messagingApiClient == null) {
                return IEventSender.EventSenderResults.NO_NETWORK;
            }

            return sendEvent(message, messagingApiClient);
        }

        @Override
        public IEventSender.EventSenderResults sendEvent(final HeartbeatRequestV1 heartbeatMessage) {
            if (mRestartRequired) {
                return IEventSender.EventSenderResults.NO_NETWORK;
            }

            IServiceCoreMessaging messagingApiClient = getMessagingApiClient();
            if (messagingApiClient == null) {
                return IEventSender.EventSenderResults.NO_NETWORK;
            }

            // Heartbeats need no message building and go straight to the inherited send.
            return sendEvent(heartbeatMessage, messagingApiClient);

        }
    }

    /**
     * Keeps its own context so it can pause DropboxService when the logger sees a disconnect
     * message.
     */
    private class SentienceAndroidLogger extends AndroidLogger {
        private final Context mContext;

        SentienceAndroidLogger(final Context context) {
            super(context);

            mContext = context;
        }

        /**
         * Same teardown as a lost heartbeat, except that the stopped cloud is discarded instead of
         * being kept for RESUME. The early return makes repeated disconnect messages do nothing
         * once restart is flagged.
         */
        @Override
        protected void disconnectMessageSeen() {
            if (mRestartRequired) {
                Timber.d("mRestartRequired already");
                return;
            }

            mCloudAvailableBus.unsetCloudContainer(getCloudID());

            synchronized (SentienceContainer.this) {
                Timber.d("Enter");

                mRestartRequired = true;
                if (mHONSentienceCloud != null) {
                    mHONSentienceCloud.setAvailable(false);
                    mHONSentienceCloud.stop();
                    mHONSentienceCloud = null;
                }
                Timber.d("Exit");
            }

            Timber.d("Internet connection lost");

            DropboxService.pause(mContext);

            Timber.d("RestartClouds");

            DataPointEventService.getCommandChannel().sendCommand(
                    new DataPointEventServiceCmd(
                            DataPointEventServiceCmd.Actions.RestartClouds,
                            TimeUnit.MINUTES.toMillis(1)));
        }
    }

    /**
     * One-shot gate between the connection handler and initialize: onAvailableCallback opens it
     * and await reports whether it opened in time. await returns false on timeout or interruption,
     * and once the gate is open every later await returns true at once.
     */
    private static class CloudAvailable {
        private final CountDownLatch mCountDownLatch;

        CloudAvailable() {
            mCountDownLatch = new CountDownLatch(1);
        }

        boolean await(long timeout, TimeUnit timeUnit) {
            boolean result = false;
            if (mCountDownLatch != null)
                try {
                    result = mCountDownLatch.await(timeout, timeUnit);
                } catch (InterruptedException e) {
                    Timber.e(e);
                }

            return result;
        }

        void onAvailableCallback() {
            if (mCountDownLatch != null)
                mCountDownLatch.countDown();
        }
    }
}
