/*
 * Reads configuration text stored under the DeviceOpIntel key of the work input and passes it to
 * OpIntelConfigHandler.process. A static lock serializes runs across all instances.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.opintel.config.OpIntelConfigHandler;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;

import timber.log.Timber;

/**
 * Worker that processes an OpIntel configuration passed in its input data.
 */
public class OpIntelCommandWorker extends Worker {

    private static final Object mSync = new Object();
    static final String TAG = "opintel_command_worker_tag";
    static final String SUBSYSTEM_KEY = "DeviceOpIntel";

    public OpIntelCommandWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        synchronized (mSync) {
            Timber.d("doWork");
            String xmlData = getInputData().getString(SUBSYSTEM_KEY);
            // Null or empty input ends the run early with success rather than failure, so
            // WorkManager treats it as finished work.
            if (TextUtils.isEmpty(xmlData)) {
                return Result.success();
            }
            TriState result = new OpIntelConfigHandler(getApplicationContext()).process(xmlData);
            // The TriState outcome is only logged. Every outcome, including false, still returns
            // success.
            Timber.d("result %s", result.toString());
            return Result.success();
        }
    }
}
