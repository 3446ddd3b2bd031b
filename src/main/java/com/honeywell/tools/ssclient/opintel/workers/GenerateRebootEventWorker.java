/*
 * Background WorkManager job that builds a GenerateRebootEvent with the application context, calls
 * generate with no arguments and reports success.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.opintel.datapoints.event.generators.GenerateRebootEvent;

import timber.log.Timber;

public class GenerateRebootEventWorker extends Worker {
    private final Object mSync = new Object();
    static final String TAG = "generate_reboot_event_worker_tag";
    static final String REBOOT_STATE = "rebootState";

    public GenerateRebootEventWorker(final Context context, final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        synchronized (mSync) {
            Timber.d("GenerateRebootEventWorker");
            // Each run makes a fresh generator from the application context, so this worker keeps
            // no state of its own between runs.
            GenerateRebootEvent generateRebootEvent = new GenerateRebootEvent(getApplicationContext());
            generateRebootEvent.generate();
            return Result.success();
        }
    }
}
