/*
 * Runs the device onboarding step as background work. Under a class-wide lock it looks for
 * DeviceOnboarding.xml in the app's private files directory and passes its contents through
 * OnboardConfigHandler. When that yields non-empty XML, the XML goes to the RegProvisionHandler
 * singleton to start provisioning. A missing file means nothing is done. An empty parse result or
 * an IOException deletes the file, so a later run finds no file and returns at once.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning.OnboardConfigHandler;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning.RegProvisionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import timber.log.Timber;

public class RegProvisionWorker extends Worker {
    static final String TAG = "reg_provisioner_worker_tag";
    private static final Object mSync = new Object();
    static UUID mId = new UUID(0L, 0L);

    public RegProvisionWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Worker.Result doWork() {
        // The lock is static, so two instances of this worker running at the same time still read
        // and delete the file one after the other.
        synchronized (mSync) {
            Timber.d("doWork");
            File rpcFile = new File(getApplicationContext().getFilesDir(), "DeviceOnboarding.xml");
            if (rpcFile.exists()) {
                // Parse the onboarding file; an empty result means the format is invalid
                try (InputStream inputStream = new FileInputStream(rpcFile)) {
                    OnboardConfigHandler handler = new OnboardConfigHandler(getApplicationContext());
                    String xmlString = handler.process(inputStream);
                    if (TextUtils.isEmpty(xmlString)) {
                        rpcFile.delete();
                        Timber.e("Onboarding XML format failure");
                    } else {
                        // Process the xml
                        RegProvisionHandler.get(getApplicationContext()).start(getApplicationContext(), xmlString);
                    }
                } catch (IOException e) {
                    Timber.e(e);
                    rpcFile.delete();
                    return Worker.Result.success();
                }
            }
            // Every path returns success, including a read failure, so WorkManager never retries
            // this work; a later run acts only if the file is present again.
            return Worker.Result.success();
        }
    }
}
