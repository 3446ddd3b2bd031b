/*
 * Work item that, under a class-wide static lock, asks DropboxService to queue a Sinaps retry and
 * then reports success; the static lock keeps overlapping runs in one process from queueing at the
 * same time.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.dropbox.service.DropboxService;

import java.util.UUID;

import timber.log.Timber;

public class SinapsRetryWorker extends Worker {
    static final String TAG = "sinaps_retry_worker_tag";
    private static final Object mSync = new Object();
    static UUID mId = new UUID(0L, 0L);

    public SinapsRetryWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

    }

    @NonNull
    @Override
    public Worker.Result doWork() {
        synchronized (mSync) {
            Timber.d("doWork");
            DropboxService.queueSinapsRetry();
            return Worker.Result.success();
        }
    }
}
