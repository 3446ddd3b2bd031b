/*
 * Runs one data-point collector, named by a section string in the work input, when the battery
 * level allows, then triggers distribution. enqueueNow queues a run at once, and rescheduleJob
 * queues the same section after five seconds; both go through enqueueNowInner. doWork reads the
 * battery level, the cutoff and the collector from app components. Below the cutoff, with no
 * collector, or when scheduling yields zero, it requeues the section. Every run returns success,
 * so WorkManager itself never retries.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.bus.BatteryManagerDataPointsBus;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.DataPointsCollectorBase;
import com.honeywell.tools.ssclient.opintel.jobjar.CollectionJobJar;

import io.reactivex.disposables.CompositeDisposable;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class CollectorCollectionWorker extends Worker {
    static final String TAG = "Collector_collection_worker_tag";
    static final String OPINTEL_SELECTION_KEY = "OpIntelSectionSettingsKeys";
    private static final Object SYNC_LOCK = new Object();
    /**
     * Serialises building the input data and submitting the request.
     */
    private static final Object ENQUEUE_LOCK = new Object();
    static UUID mId = new UUID(0, 0);
    /**
     * Per instance and starts at 0, so it holds a real level only if the battery bus emits during
     * subscribe.
     */
    private int mBatteryPct;


    public CollectorCollectionWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueueNow(final Context context, String section) {
        Timber.d("enqueueNow");
        enqueueNowInner(context, 0, section);
    }

    private static void enqueueNowInner(final Context context, final long delaySeconds, String section) {
        synchronized (ENQUEUE_LOCK) {
            OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
            Data data = opIntelWorkerFactory.makeOneTimeWorkRequestData(context,
                    OpIntelWorkerTypes.COLLECTION_WORKER, section);
            opIntelWorkerFactory.makeOneTimeWorkRequest(context,
                    OpIntelWorkerTypes.COLLECTION_WORKER, delaySeconds,
                    TimeUnit.SECONDS, data);
        }
    }

    @Override
    public Result doWork() {

        synchronized (SYNC_LOCK) {
            Timber.d("doWork");

            CompositeDisposable compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(BatteryManagerDataPointsBus.get(getApplicationContext()).observe()
                    .subscribe(response ->
                            mBatteryPct = response.mLevelAsInt));
            // Clearing right after subscribe disposes the subscription, so only a value delivered
            // synchronously on subscribe reaches mBatteryPct.
            compositeDisposable.clear();

            OpIntelAppSettings opIntelAppSettings = ((SSClientApp) getApplicationContext()).
                    getApplicationComponent().provideOpIntelAppSettings();

            CollectionJobJar mCollectionJobJar = ((SSClientApp) getApplicationContext()).
                    getApplicationComponent().provideCollectionJobJar();

            String section = getInputData().getString(OPINTEL_SELECTION_KEY);
            Timber.d("onRunJob %d, %d", mBatteryPct, opIntelAppSettings.getBatteryCutoff());
            // The battery check runs before the section check, so below the cutoff even an empty
            // section is requeued. For example, level 15 with cutoff 20 requeues after five
            // seconds.
            if (mBatteryPct < opIntelAppSettings.getBatteryCutoff()) {
                rescheduleJob(getApplicationContext(), section);
                return Result.success();
            }

            // An empty or missing section ends the run without requeuing.
            if (TextUtils.isEmpty(section)) {
                return Result.success();
            }

            DataPointsCollectorBase dataPointsCollectorBase =
                    mCollectionJobJar.getDataPointsCollector(section);
            if (dataPointsCollectorBase == null) {
                rescheduleJob(getApplicationContext(), section);
                return Result.success();
            }

            // Collection runs only when scheduling returns a positive count; zero or less requeues
            // the section instead.
            int count = mCollectionJobJar.scheduleJobForCollector(true,
                    dataPointsCollectorBase);
            if (count > 0) {
                Timber.d("onRunJob: count %d", count);
                mCollectionJobJar.runJob(dataPointsCollectorBase);
            } else {
                rescheduleJob(getApplicationContext(), section);
            }
            Timber.d("StartDistributionWorker.enqueue");
            // Reached after both a run and a requeue, so distribution is enqueued on every pass
            // that found a collector.
            StartDistributionWorker.enqueue(getApplicationContext(), true);
            return Result.success();
        }
    }

    private void rescheduleJob(final Context context, String section) {
        final long delaySeconds = 5;
        enqueueNowInner(context, delaySeconds, section);
    }
}
