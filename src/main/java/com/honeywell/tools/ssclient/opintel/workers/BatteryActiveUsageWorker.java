/*
 * Refreshes the battery discharge duration roughly every five minutes by having each run schedule
 * the next one. enqueue starts the chain at once through OpIntelWorkerFactory. Each doWork asks
 * BatteryObservable to update the duration, then requests a replacing one-time run delayed by five
 * minutes, whether the update succeeded or threw.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.battery.BatteryObservable;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class BatteryActiveUsageWorker extends Worker {
    static final String TAG = "heartbeat_worker_tag";

    /**
     * Static, so runs in separate worker instances update the observable one at a time.
     */
    private static final Object SYNC_LOCK = new Object();

    private final OpIntelAppSettings.DeviceType mDeviceType;
    private final BatteryObservable mBatteryObservable;
    private final Context mContext;
    static UUID mId = new UUID(0, 0);

    public BatteryActiveUsageWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        OpIntelAppSettings appSettings = ((SSClientApp) context.getApplicationContext()).
                getApplicationComponent().provideOpIntelAppSettings();

        mContext = context;
        mDeviceType = appSettings.getDeviceType();
        // Looked up once per worker, using the configured device type.
        mBatteryObservable = BatteryObservable.get(context, mDeviceType);
    }

    public static void enqueue(final Context context) {
        Timber.d("enqueue BatteryActiveUsageWorker");
        OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
        opIntelWorkerFactory.makeOneTimeWorkRequestWithReplace(context,
                OpIntelWorkerTypes.BATTERY_ACTIVE_USAGE_WORKER);
    }

    @Override
    public Result doWork() {
        synchronized (SYNC_LOCK) {
            final OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
            try {
                Timber.d("doWork BatteryActiveUsageWorker");
                updateBatteryUsage();
                opIntelWorkerFactory.makeOneTimeWorkRequestWithReplace
                        (getApplicationContext(),
                                OpIntelWorkerTypes.BATTERY_ACTIVE_USAGE_WORKER, 5,
                                TimeUnit.MINUTES);
                return Result.success();
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
                opIntelWorkerFactory.makeOneTimeWorkRequestWithReplace(getApplicationContext(),
                        OpIntelWorkerTypes.BATTERY_ACTIVE_USAGE_WORKER, 5,
                        TimeUnit.MINUTES);
                return Result.success();
            }
        }
    }

    /**
     * Skips the update when there is no context or no observable.
     */
    private void updateBatteryUsage() {
        if (mContext == null)
            return;

        if(mBatteryObservable != null)
        {
            Timber.d("updateBatteryUsage");
            mBatteryObservable.updateBatteryDischargeDuration();
        }
    }
}
