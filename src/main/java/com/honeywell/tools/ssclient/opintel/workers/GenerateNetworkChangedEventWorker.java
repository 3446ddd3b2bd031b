/*
 * Background WorkManager job that reads a boolean flag and a network state string from its input
 * data and passes both to GenerateNetworkChangedEvent.generate, then reports success.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.opintel.datapoints.event.generators.GenerateNetworkChangedEvent;

import timber.log.Timber;

public class GenerateNetworkChangedEventWorker extends Worker {

    private final Object mSync = new Object();
    static final String TAG = "generate_network_changed_event_worker_tag";
    static final String IS_NSA_NETWORK = "isNsaNetwork";
    static final String NETWORK_STATE = "networkState";

    public GenerateNetworkChangedEventWorker(final Context context, final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The lock is a field of this worker object, so it only orders calls made on this same
        // instance, not runs of separate worker instances.
        synchronized (mSync) {
            Timber.d("GenerateNetworkChangedEventWorker");
            GenerateNetworkChangedEvent generateNetworkChangedEvent = new GenerateNetworkChangedEvent(getApplicationContext());
            // A missing flag reads as false and a missing state reads as null; the result is
            // success without looking at anything generate produces.
            generateNetworkChangedEvent.generate(getInputData().getBoolean(IS_NSA_NETWORK, false), getInputData().getString(NETWORK_STATE));
            return Result.success();
        }
    }
}
