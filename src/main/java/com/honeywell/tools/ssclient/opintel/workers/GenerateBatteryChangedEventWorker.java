/*
 * Generates the battery-changed event once per run by handing the application context to
 * GenerateBatteryChangedEvent, and always reports success.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.opintel.datapoints.event.generators.GenerateBatteryChangedEvent;

import timber.log.Timber;

public class GenerateBatteryChangedEventWorker extends Worker {
    static final String TAG = "generate_battery_changed_event_worker_tag";
    /**
     * Instance lock, so it serialises calls within one worker object but not across separate
     * instances.
     */
    private final Object mSync = new Object();

    public GenerateBatteryChangedEventWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        synchronized (mSync) {

            Timber.d("GenerateBatteryChangedEventWorker");

            GenerateBatteryChangedEvent generateBatteryChangedEvent =
                    new GenerateBatteryChangedEvent(getApplicationContext());

            generateBatteryChangedEvent.generate();

            return Result.success();
        }
    }
}
