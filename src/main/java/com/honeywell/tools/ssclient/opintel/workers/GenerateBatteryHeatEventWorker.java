/*
 * Generates a battery heat event from an integer array passed as work input. It skips generation
 * when either of the first two entries is -1, and always reports success.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.opintel.datapoints.event.generators.GenerateBatteryHeatEvent;

import timber.log.Timber;

public class GenerateBatteryHeatEventWorker extends Worker {
    static final String TAG = "generate_battery_heat_event_worker_tag";
    static final String BATTERY_HEAT_KEY = "batteryHeatMessage";
    private final Object mSync = new Object();
    /**
     * Field initialisers run after the super constructor returns, so getApplicationContext()
     * already has the context here.
     */
    GenerateBatteryHeatEvent mGenerateBatteryHeatEvent = new GenerateBatteryHeatEvent(getApplicationContext());

    public GenerateBatteryHeatEventWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        synchronized (mSync) {
            Timber.d("GenerateBatteryHeatEventWorker");

            // The array needs at least two entries; -1 in either of those positions marks missing
            // data.
            int[] batteryHeatData = getInputData().getIntArray(BATTERY_HEAT_KEY);

            if (batteryHeatData[0] != -1 && batteryHeatData[1] != -1)
                mGenerateBatteryHeatEvent.generate(batteryHeatData);

            return Result.success();
        }
    }
}
