/*
 * Sends a periodic heartbeat to the Sentience cloud and keeps the cycle going by rescheduling
 * itself. enqueue starts the chain only when CloudAvailableBus reports Sentience as available.
 * Each doWork then builds a heartbeat, sends it through the SentienceContainer singleton and
 * queues the next run after the configured interval. Static fields carry state across worker
 * instances: the interval, which each constructor reads from app settings, and a count of
 * consecutive failed sends. Once that count passes its limit, the cloud container is shut down and
 * restarted.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.sentience.connector.services.heartbeat.HeartBeatStore;
import com.honeywell.sentience.connector.services.heartbeat.HeartbeatRequestV1;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.bus.CloudAvailableBus;
import com.honeywell.tools.ssclient.opintel.cloud.ICloudContainer;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.SentienceContainer;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class SendHeartbeatWorker extends Worker {
    static final String TAG = "heartbeat_worker_tag";
    private static final Object SYNC_LOCK = new Object();
    private static final Object ENQUEUE_LOCK = new Object();
    static UUID mId = new UUID(0L, 0L);
    /**
     * Interval in milliseconds between heartbeats. It is static and overwritten by every
     * constructor, so rescheduling uses the value read by the most recent construction.
     */
    private static int mHeartbeat;
    final int MAX_FAILED_Heartbeat_ATTEMPTS = 3;
    /**
     * Consecutive failed sends since the last success or restart; static so the count survives
     * from one scheduled run to the next within the process.
     */
    private static int attempts = 0;
    private final TroubleshootSettings mTroubleshootSettings;
    private final CloudAvailableBus mCloudAvailableBus;
    private ICloudContainer mSentienceContainer;

    public SendHeartbeatWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        OpIntelAppSettings appSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();
        mTroubleshootSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideTroubleshootSettings();

        mHeartbeat = appSettings.getHeartBeat();
        mCloudAvailableBus = CloudAvailableBus.get();
        Timber.d("Heartbeat %d", mHeartbeat);
    }

    public static void enqueue(final Context context) {
        Timber.d("enqueue HeartbeatWorker");
        if (!CloudAvailableBus.get().isSentienceAvailable()) {
            Timber.d("cloud not available");
            return;
        }

        OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();
        workerFactory.makeOneTimeWorkRequestWithReplace(context, OpIntelWorkerTypes.HEARTBEAT_EVENT);
    }

    @NonNull
    @Override
    public Result doWork() {
        synchronized (SYNC_LOCK) {
            OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();
            try {
                Timber.d("doWork");
                mSentienceContainer = SentienceContainer.get();
                sendHeartbeatEvent();

                workerFactory.makeOneTimeWorkRequestWithReplace(getApplicationContext(), OpIntelWorkerTypes.HEARTBEAT_EVENT, mHeartbeat, TimeUnit.MILLISECONDS);

                return Result.success();
            } catch (Exception e) {
                Timber.e(e.getMessage());
                // The next heartbeat is queued on the exception path as well, so a throw from the
                // heartbeat store or the container does not end the chain; success is returned
                // either way.
                workerFactory.makeOneTimeWorkRequestWithReplace(getApplicationContext(), OpIntelWorkerTypes.HEARTBEAT_EVENT, mHeartbeat, TimeUnit.MILLISECONDS);

                return Result.success();
            }
        }
    }

    /**
     * Try to send a heartbeat to sentience cloud. We do not retry since we will try again in mHeartbeat in any case.
     * After too many failed attempts the cloud container is restarted.
     */
    private void sendHeartbeatEvent() {

        HeartbeatRequestV1 request = new HeartBeatStore().GenerateHeartBeat();

        Timber.i(request.getHeartbeat());
        if (mSentienceContainer.sendEvent(request)) {
            Timber.i("Heartbeat sent successfully");
            if (mTroubleshootSettings != null) {
                mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.LATEST_HEARTBEAT_PING, System.currentTimeMillis());
            }
            attempts = 0;
        } else {

            // With the limit of 3, failures raise attempts 0→1→2→3. The fourth failure in a row
            // finds attempts at 3, resets it to 0 and asks for a restart, so a restart comes on
            // every fourth consecutive failure.
            if (attempts >= MAX_FAILED_Heartbeat_ATTEMPTS) {
                Timber.i("Heartbeat attempts %s", attempts);
                attempts = 0;
                if (mCloudAvailableBus.isSentienceAvailable()) {
                    Timber.i("sentience available");
                    // The container to restart is looked up on the bus by the Sentience cloud ID.
                    // If the bus returns none for that ID, nothing is restarted, although the
                    // counter has already been reset.
                    ICloudContainer cloudContainer = mCloudAvailableBus.getCloudContainer(mSentienceContainer.getCloudID());
                    if (cloudContainer != null) {
                        cloudContainer.shutdownWithRestart();
                        Timber.d("cloudContainer shutdownWithRestart");
                    }

                }
            } else {
                attempts++;
            }
        }
    }

}
