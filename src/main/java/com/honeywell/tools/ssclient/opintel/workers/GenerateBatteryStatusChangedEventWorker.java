/*
 * Generates a battery status change event from two input values, a charger-state flag and a
 * message, and always reports success.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.opintel.datapoints.event.generators.GenerateBatteryStatusChangedEvent;

import timber.log.Timber;

public class GenerateBatteryStatusChangedEventWorker extends Worker {
    static final String TAG = "generate_battery_status_changed_event_worker_tag";
    static final String CHANGE_MESSAGE_KEY = "changeChargerMessage";
    /**
     * Keys read from the work input; whoever enqueues this worker must store the flag and the
     * message under these names.
     */
    static final String CHANGE_CHARGER_STATE_KEY = "changeChargerState";
    private final Object mSync = new Object();

    public GenerateBatteryStatusChangedEventWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        synchronized (mSync) {

            Timber.d("GenerateBatteryStatusChangedEventWorker");

            // A missing flag reads as false.
            boolean switchCharger = getInputData().getBoolean(CHANGE_CHARGER_STATE_KEY, false);
            // Data.getString returns null when the key is absent, so generate may receive a null
            // message.
            String changeMessage = getInputData().getString(CHANGE_MESSAGE_KEY);

            GenerateBatteryStatusChangedEvent generateBatteryStatusChangedEvent =
                    new GenerateBatteryStatusChangedEvent(getApplicationContext());

            generateBatteryStatusChangedEvent.generate(switchCharger,changeMessage);

            return Result.success();
        }
    }
}
