/*
 * Runs one pass of a background job that refreshes tenant information and then queues its own next
 * run. Under a process-wide lock and the tenant settings lock, it sets up a
 * TenantInformationUpdater and requests fresh information using the stored API URL, keys and
 * tenant id. It saves the result only when it differs from what is stored. Each outcome picks a
 * delay from ten minutes to one day, and a one-time request for this same worker is queued with
 * that delay; a delay of zero ends the chain. Every return is success, so repeats come from this
 * self-scheduling rather than from WorkManager retries.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.interfaces.ICloudIds;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.TenantInformation;
import com.honeywell.tools.ssclient.opintel.tenant.TenantInformationUpdateStatus;
import com.honeywell.tools.ssclient.opintel.tenant.TenantInformationUpdater;
import com.honeywell.tools.ssclient.opintel.tenant.TenantSettings;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class TenantSettingsWorker extends Worker implements IConstants {

    final static String TAG = "tenant_settings_worker_tag";

    private static final boolean TEST_MODE = false;

    static UUID mId = new UUID(0, 0);

    private static final Object SYNC = new Object();

    public TenantSettingsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        // The lock is static, so overlapping runs of any instance in this process execute one
        // after another instead of interleaving on the shared tenant settings.
        synchronized (SYNC) {

            Timber.i("doWork");

            // A cancelled run exits without queuing a successor.
            if (isStopped()) {
                return Result.success();
            }

            // get tenant settings
            SSClientApp application = (SSClientApp) getApplicationContext();
            TenantSettings tenantSettings = application.getApplicationComponent().provideTenantSettings();

            // trigger task
            long triggerDelay = 1;
            TimeUnit triggerTimeUnit = TimeUnit.DAYS;

            OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();

            // False means the settings lock was not obtained. True and Default both let the update
            // go ahead, but only Default first checks whether settings are already present.
            TriState tryLockState = tenantSettings.tryLockWithTimeout();

            // The lock is held elsewhere, so this run tries again in ten minutes. This path
            // returns before the try block, so it never calls unlock.
            if (tryLockState.equals(TriState.False)) {

                if (!isStopped()) {
                    workerFactory.makeOneTimeWorkRequestWithReplace(getApplicationContext(), OpIntelWorkerTypes.TENANT_SETTINGS, 10, TimeUnit.MINUTES);
                }

                return Result.success();
            }

            try {
                // Check if we can get the lock and the  setting are updated
                boolean isTenantSettings = false;

                // With True, isTenantSettings stays false and the update always runs. With
                // Default, settings that are already present skip the update, and the run is
                // simply queued again a day later.
                if (tryLockState.equals(TriState.Default)) {
                    isTenantSettings = tenantSettings.isTenantSettings();
                }

                if (!isTenantSettings) {

                    // Carries the stored tenant endpoint, keys and id to updateTenantInformation
                    // under these fixed bundle keys.
                    Bundle applicationContextBundle = new Bundle();

                    int currentTenantCloudId = tenantSettings.getTenantCloudId();

                    Timber.i("currentTenantCloudId is %d", currentTenantCloudId);

                    applicationContextBundle.putString("tenantapiurl", tenantSettings.getTenantApiUrl());
                    applicationContextBundle.putString("tenantpublickey", tenantSettings.getTenantPublicKey());
                    applicationContextBundle.putString("tenantapikey", tenantSettings.getTenantApiKey());
                    applicationContextBundle.putString("tenantidkey", tenantSettings.getTenantId());

                    TenantInformationUpdater updater = new TenantInformationUpdater();

                    // setup reports whether an update can be attempted at all, and its status
                    // picks the branch below.
                    int updaterStatus = updater.setup(getApplicationContext());

                    switch (updaterStatus) {

                        // With no network, the worker tries again in one hour.
                        case TenantInformationUpdateStatus.NO_NETWORK:

                            triggerDelay = 1;
                            triggerTimeUnit = TimeUnit.HOURS;

                            break;

                        // With no keys the delay is 0, so the chain stops until something else
                        // queues this worker.
                        case TenantInformationUpdateStatus.NO_KEYS:

                            triggerDelay = 0;

                            break;

                        default:

                            // pair.first is a TenantInformationUpdateStatus code, and pair.second
                            // is the fetched information used when that code is SUCCESS.
                            Pair<Integer, TenantInformation> pair = updater.updateTenantInformation(getApplicationContext(), applicationContextBundle);

                            int tenantInformationUpdateStatus = pair.first;

                            Timber.i("tenantInformationUpdateStatus %d", tenantInformationUpdateStatus);

                            if (tenantInformationUpdateStatus == TenantInformationUpdateStatus.SUCCESS) {

                                // Only changed information is saved. An unchanged result just
                                // marks the attempt completed, and that mark is written only if it
                                // is not already recorded.
                                boolean isTenantInformationUpdated = tenantSettings.isTenantInformationUpdated(pair.second);

                                if (isTenantInformationUpdated) {

                                    tenantSettings.saveTenantInformation(pair.second);

                                } else {

                                    if (tenantSettings.getTenantInformationAttempted() != TenantSettings.ATTEMPT_COMPLETED) {
                                        tenantSettings.putTenantInformationAttempted(TenantSettings.ATTEMPT_COMPLETED);
                                    }
                                }

                                updater.teardown(getApplicationContext());

                            } else {

                                // On failure, the retry policy depends on the tenant's cloud: MQTT
                                // waits an hour, Sentience and IoT Hub look at the status code,
                                // and any other id waits a day.
                                switch (currentTenantCloudId) {

                                    case ICloudIds.MQTT_CLOUD_ID:

                                        triggerDelay = 1;
                                        triggerTimeUnit = TimeUnit.HOURS;

                                        updater.teardown(getApplicationContext());

                                        break;

                                    case ICloudIds.SENTIENCE_CLOUD_ID:
                                    case ICloudIds.IOTHUB_CLOUD_ID:

                                        Timber.i("tenantInformationUpdateStatus %d", tenantInformationUpdateStatus);

                                        // Case order does not affect matching. default catches
                                        // only statuses that have no case of their own, and each
                                        // case ends in break.
                                        switch (tenantInformationUpdateStatus) {

                                            case TenantInformationUpdateStatus.SUCCESS:

                                                boolean isTenantInformationUpdated = tenantSettings.isTenantInformationUpdated(pair.second);

                                                Timber.i("isTenantInformationUpdated %b", isTenantInformationUpdated);

                                                if (isTenantInformationUpdated) {

                                                    tenantSettings.saveTenantInformation(pair.second);

                                                } else {

                                                    if (tenantSettings.getTenantInformationAttempted() != TenantSettings.ATTEMPT_COMPLETED) {
                                                        tenantSettings.putTenantInformationAttempted(TenantSettings.ATTEMPT_COMPLETED);
                                                    }
                                                }

                                                triggerDelay = 1;
                                                break;

                                            // After an invalid response, the worker tries again in
                                            // ten minutes.
                                            case TenantInformationUpdateStatus.INVALID_RESPONSE:

                                                triggerDelay = 10;
                                                triggerTimeUnit = TimeUnit.MINUTES;

                                                break;

                                            // Any unlisted failure status sets the delay to 0 and
                                            // ends the chain.
                                            default:

                                                triggerDelay = 0;

                                                break;

                                            // On a fatal status, tenant information is marked as
                                            // failed and checked again in an hour.
                                            case TenantInformationUpdateStatus.FATAL:

                                                triggerDelay = 1;
                                                triggerTimeUnit = TimeUnit.HOURS;

                                                tenantSettings.failTenantInformation();

                                                break;

                                            // The first retry of a series resets the last-request
                                            // timer to 1 and marks the attempt in progress; later
                                            // retries leave the timer as it is.
                                            // retryTenantInformation returns the wait in
                                            // milliseconds, and a return of 0 falls back to one
                                            // day.
                                            case TenantInformationUpdateStatus.RETRY:

                                                if (tenantSettings.getTenantInformationAttempted() != TenantSettings.ATTEMPT_IN_PROGRESS) {
                                                    tenantSettings.putLastRequestTimer(1);
                                                }

                                                tenantSettings.putTenantInformationAttempted(TenantSettings.ATTEMPT_IN_PROGRESS);

                                                long delay = tenantSettings.retryTenantInformation();

                                                if (delay != 0) {
                                                    triggerDelay = delay;
                                                    triggerTimeUnit = TimeUnit.MILLISECONDS;
                                                } else {
                                                    triggerDelay = 1;
                                                    triggerTimeUnit = TimeUnit.DAYS;
                                                }

                                                break;
                                        }

                                        updater.teardown(getApplicationContext());

                                        break;

                                    default:

                                        triggerDelay = 1;
                                        triggerTimeUnit = TimeUnit.DAYS;

                                        updater.teardown(getApplicationContext());

                                        break;
                                }
                            }
                    }
                }
            } finally {
                // This runs even if the update throws, so the settings lock is released on every
                // path that got past the False check.
                tenantSettings.unlock();
            }

            // The next run is queued only for a positive delay and a worker that has not been
            // stopped. For example, NO_NETWORK leaves 1 HOURS, so the next run is queued an hour
            // out.
            if (triggerDelay > 0) {

                if (!isStopped()) {
                    workerFactory.makeOneTimeWorkRequestWithReplace(getApplicationContext(), OpIntelWorkerTypes.TENANT_SETTINGS, triggerDelay, triggerTimeUnit);
                }
            }
        }

        return Result.success();
    }
}
