/*
 * Generates the manual opt-in event once per run by passing the application context to
 * GenerateManualOptInEvent, and always reports success. It takes no input data.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.opintel.datapoints.event.generators.GenerateManualOptInEvent;

import timber.log.Timber;

public class GenerateManualOptInEventWorker extends Worker {
    static final String TAG = "generate_manual_opt_in_event_worker_tag";
    /**
     * Instance lock, so it does not serialise separate worker instances.
     */
    private final Object mSync = new Object();

    public GenerateManualOptInEventWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        synchronized (mSync) {

            Timber.d("GenerateManualOptInEventWorker");

            GenerateManualOptInEvent generateManualOptInEvent = new
                    GenerateManualOptInEvent(getApplicationContext());

            generateManualOptInEvent.generate();

            return Result.success();
        }
    }
}
