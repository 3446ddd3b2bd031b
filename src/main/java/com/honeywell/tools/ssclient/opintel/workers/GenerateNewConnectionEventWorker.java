/*
 * Background WorkManager job that reads one boolean from its input data and passes it to
 * GenerateNewConnectionEvent.generate, then reports success once generate returns.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.opintel.datapoints.event.generators.GenerateNewConnectionEvent;

import timber.log.Timber;

public class GenerateNewConnectionEventWorker extends Worker {

    private final Object mSync = new Object();
    static final String TAG = "generate_new_connection_event_worker_tag";
    static final String TYPE_GATEWAY_KEY = "typeGateway";

    public GenerateNewConnectionEventWorker(final Context context, final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        synchronized (mSync) {
            Timber.d("GenerateNewConnectionEventWorker");
            // If the typeGateway key is absent, the value is false, so a caller that omits it gets
            // generate(false).
            boolean typeGateway = getInputData().getBoolean(TYPE_GATEWAY_KEY, false);
            GenerateNewConnectionEvent generateNewConnectionEvent = new GenerateNewConnectionEvent(getApplicationContext());
            // A new generator is built for each run, so nothing is carried between runs by this
            // class.
            generateNewConnectionEvent.generate(typeGateway);
            return Result.success();
        }
    }
}
