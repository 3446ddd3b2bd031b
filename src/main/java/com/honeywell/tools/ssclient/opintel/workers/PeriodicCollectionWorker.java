/*
 * Runs one collection pass. It reads the battery level from a bus and skips the pass when the
 * level is below the configured cutoff. Otherwise it refreshes HSM counters, schedules and runs
 * due periodic jobs through CollectionJobJar, and enqueues StartDistributionWorker with the same
 * force flag. enqueue registers a 15-minute periodic request through the factory's replace method,
 * and enqueueNow a forced one-time request with zero delay. onStopped calls enqueue again. One
 * static lock serializes doWork across instances and a second one serializes one-time enqueues.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.bus.BatteryManagerDataPointsBus;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.hsmcounters.HSMCountersObservable;
import com.honeywell.tools.ssclient.opintel.jobjar.CollectionJobJar;
import com.honeywell.tools.ssclient.opintel.models.BatteryManagerDataPoints;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class PeriodicCollectionWorker extends Worker {

    private static final Object SYNC_LOCK = new Object();
    private static final Object ENQUEUE_LOCK = new Object();
    static final String KEY_FORCE = "force";
    static final String TAG = "periodic_collection_worker_tag";

    static UUID mId = new UUID(0,0);
    /**
     * Starts at 0 for each new worker object and is written only by the bus callback in doWork.
     */
    private int mBatteryPct;

    public PeriodicCollectionWorker(final Context context, final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public void onStopped() {
        Timber.d("onStopped");
        // Stopping the worker calls enqueue again, so the periodic request is submitted anew
        // through the factory's replace method.
        enqueue(getApplicationContext());
    }

    @NonNull
    @Override
    public Result doWork() {
        synchronized (SYNC_LOCK) {
            Timber.d("doWork");

            CompositeDisposable mCompositeDisposable = new CompositeDisposable();
            // The subscription is disposed right after it is made, so only a value the bus
            // delivers during subscribe reaches mBatteryPct before the cutoff check.
            mCompositeDisposable.add(BatteryManagerDataPointsBus.get(getApplicationContext()).observe().subscribe(new Consumer<BatteryManagerDataPoints>() {
                @Override
                public void accept(BatteryManagerDataPoints batteryManagerDataPoints) throws Exception {
                    mBatteryPct = batteryManagerDataPoints.mLevelAsInt;
                }
            }));
            mCompositeDisposable.clear();

            final OpIntelAppSettings opIntelAppSettings = ((SSClientApp)getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();
            final CollectionJobJar collectionJobJar = ((SSClientApp)getApplicationContext()).getApplicationComponent().provideCollectionJobJar();

            Timber.d("onRunJob %d, %d", mBatteryPct, opIntelAppSettings.getBatteryCutoff());

            // Example: with a cutoff of 20, a level of 15 skips collection and distribution and
            // still returns success, while a level of 20 goes on.
            if (mBatteryPct < opIntelAppSettings.getBatteryCutoff()) {
                rescheduleJob(getApplicationContext());
                return Result.success();
            }

            // An absent force key reads as false. The same value goes to both schedulePeriodicJobs
            // and StartDistributionWorker.enqueue.
            final boolean force = getInputData().getBoolean(KEY_FORCE, false);

            HSMCountersObservable.updateDataPoints();

            int count = collectionJobJar.schedulePeriodicJobs(force);
            // runPeriodicJobs runs only when scheduling reports at least one job. A count of 0
            // goes straight to distribution.
            if (count > 0) {
                Timber.d("onRunJob: count %d", count);
                collectionJobJar.runPeriodicJobs();
            }

            Timber.d("StartDistributionWorker.enqueue");
            StartDistributionWorker.enqueue(getApplicationContext(), force);

            rescheduleJob(getApplicationContext());

            return Result.success();
        }
    }

    private void rescheduleJob(final Context context) {
    }

    public static void enqueue(final Context context) {
        final OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
        opIntelWorkerFactory.makePeriodicWorkRequestWithReplace(context, OpIntelWorkerTypes.PERIODIC_COLLECTION_WORKER, 15L, TimeUnit.MINUTES);
    }

    public static void enqueueNow(final Context context) {
        Timber.d("enqueueNow");
        enqueueNowInner(context, 0, true);
    }

    private static void enqueueNowInner(final Context context, final long delay, final boolean force) {
        // ENQUEUE_LOCK keeps building the input data and submitting the one-time request together,
        // so concurrent callers do not interleave those steps. The delay is in seconds.
        synchronized (ENQUEUE_LOCK) {
            final OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
            Data inputData = opIntelWorkerFactory.makeOneTimeWorkRequestData(context, OpIntelWorkerTypes.PERIODIC_COLLECTION_WORKER, force);
            opIntelWorkerFactory.makeOneTimeWorkRequest(context, OpIntelWorkerTypes.PERIODIC_COLLECTION_WORKER, delay, TimeUnit.SECONDS, inputData);
        }
    }
}
