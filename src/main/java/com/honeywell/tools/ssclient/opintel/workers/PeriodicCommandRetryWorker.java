/*
 * Calls DropboxService.queueRetry on each run and reports success, with a static lock serializing
 * runs across instances. enqueue first stops any worker of this type through OpIntelWorkerFactory.
 * It then registers a 15-minute periodic request with null input data and a connected-network
 * constraint.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.dropbox.service.DropboxService;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class PeriodicCommandRetryWorker extends Worker {

    private static final Object SYNC_LOCK = new Object();
    static final String TAG = "periodic_command_retry_worker_tag";

    static UUID mId = new UUID(0,0);

    public PeriodicCommandRetryWorker(@NonNull final Context context, @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        synchronized (SYNC_LOCK) {
            Timber.d("doWork");
            DropboxService.queueRetry();
            rescheduleJob();

            return Result.success();
        }
    }

    private void rescheduleJob() {
    }

    public static void enqueue(final Context context) {
        final OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
        // Stopping first means the new periodic request is built after any running worker of this
        // type has been asked to stop.
        opIntelWorkerFactory.stopWorker(context, OpIntelWorkerTypes.PERIODIC_COMMAND_RETRY_WORKER);
        // The factory receives the bit id 2 of NETWORK_CONNECTED, not the enum itself.
        Constraints workRequestConstraints = opIntelWorkerFactory.makeWorkRequestConstraints(OpIntelWorkerConstraintTypes.NETWORK_CONNECTED.getId());
        opIntelWorkerFactory.makePeriodicWorkRequestWithReplace(context, OpIntelWorkerTypes.PERIODIC_COMMAND_RETRY_WORKER, 15L, TimeUnit.MINUTES, null, workRequestConstraints);
    }

    /**
     * Private one-time variant whose delay is in seconds. For example, 30 asks WorkManager to run
     * the retry about half a minute after enqueueing.
     */
    private static void enqueueNow(final Context context, final int secondsDelay) {
        final OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
        opIntelWorkerFactory.makeOneTimeWorkRequest(context, OpIntelWorkerTypes.PERIODIC_COMMAND_RETRY_WORKER, secondsDelay, TimeUnit.SECONDS);
    }
}
