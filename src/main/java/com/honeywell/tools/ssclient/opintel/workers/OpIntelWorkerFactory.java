package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * This class is used to manage all work manager workers of the library
 */
public class OpIntelWorkerFactory implements IConstants {

    //region --- members ---
    private static final Object MAKE_LOCK = new Object();
    /**
     * One lock per enqueue policy. MAKE_LOCK is shared by the plain one-time and plain periodic
     * calls. These locks only serialize callers of this class; they do not coordinate with
     * WorkManager itself.
     */
    private static final Object MAKE_WITH_REPLACE_LOCK = new Object();
    private static final Object MAKE_WITH_KEEP_LOCK = new Object();
    private static final Object MAKE_WITH_APPEND_LOCK = new Object();
    private static final Object MAKE_DATA_LOCK = new Object();
    private static final Object STOP_WORKER_LOCK = new Object();
    //endregion


    //region --- one time worker requests ---

    /**
     * This method is used to make a one time work request without data
     * @param context
     * @param opIntelWorkerType
     */
    public void makeOneTimeWorkRequest(final Context context, final OpIntelWorkerTypes opIntelWorkerType) {
        makeOneTimeWorkRequest(context, opIntelWorkerType, (Data)null);
    }

    /***
     * This method is used to make a one time work request with data and enqueue it
     * @param context
     * @param opIntelWorkerType
     * @param data the data of work to push into the worker
     */
    public OneTimeWorkRequest makeOneTimeWorkRequest(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final Data data) {
        // Each call enqueues an independent request under the worker's tag, with no uniqueness.
        // Returns null and enqueues nothing for a type with no mapping.
        synchronized (MAKE_LOCK) {
            final Pair<String, OneTimeWorkRequest> item = makeOneTimeWorkRequestInner(opIntelWorkerType, data, -1, null);
            if (item.second == null) {
                return null;
            }
            enqueue(context, item.second);
            return item.second;
        }
    }

    /**
     * This method is used to make a one time work request without data and to enqueue it after some time
     * @param context
     * @param opIntelWorkerType
     * @param initialDelay
     * @param initialDelayTimeUnit
     */
    public OneTimeWorkRequest makeOneTimeWorkRequest(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final long initialDelay, final TimeUnit initialDelayTimeUnit) {
        synchronized (MAKE_LOCK) {
            final Pair<String, OneTimeWorkRequest> item = makeOneTimeWorkRequestInner(opIntelWorkerType, null, initialDelay, initialDelayTimeUnit);
            if (item.second == null) {
                return null;
            }
            enqueue(context, item.second);
            return item.second;
        }
    }

    /**
     * This method is used to make a one time work request with data and to enqueue it after some time
     * @param context
     * @param opIntelWorkerType
     * @param data the data of work to push into the worker
     * @param initialDelay
     * @param initialDelayTimeUnit
     */
    public OneTimeWorkRequest makeOneTimeWorkRequest(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final long initialDelay, final TimeUnit initialDelayTimeUnit, final Data data) {
        synchronized (MAKE_LOCK) {
            final Pair<String, OneTimeWorkRequest> item = makeOneTimeWorkRequestInner(opIntelWorkerType, data, initialDelay, initialDelayTimeUnit);
            if (item.second == null) {
                return null;
            }
            enqueue(context, item.second);
            return item.second;
        }
    }

    /**
     * This method is used to make a one time work request without data and to enqueue it by replace an existing worker request
     * @param context
     * @param opIntelWorkerType
     */
    public void makeOneTimeWorkRequestWithReplace(final Context context, final OpIntelWorkerTypes opIntelWorkerType) {
        makeOneTimeWorkRequestWithReplace(context, opIntelWorkerType, (Data)null);
    }

    /**
     * This method is used to make a one time work request with data and to enqueue it by replace an existing worker request
     * @param context
     * @param opIntelWorkerType
     * @param data the data of work to push into the worker
     */
    public void makeOneTimeWorkRequestWithReplace(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final Data data) {
        synchronized (MAKE_WITH_REPLACE_LOCK) {
            final Pair<String, OneTimeWorkRequest> item = makeOneTimeWorkRequestInner(opIntelWorkerType, data, -1, null);
            if (item.second == null) {
                return;
            }
            // REPLACE cancels any pending or running unique work with the same name before
            // enqueueing this request.
            enqueue(context, item.first, ExistingWorkPolicy.REPLACE, item.second);
        }
    }

    /**
     * This method is used to make a one time work request without data and to enqueue it by replace an existing worker request after some time
     * @param context
     * @param opIntelWorkerType
     * @param initialDelay
     * @param initialDelayTimeUnit
     */
    public void makeOneTimeWorkRequestWithReplace(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final long initialDelay, final TimeUnit initialDelayTimeUnit) {
        synchronized (MAKE_WITH_REPLACE_LOCK) {
            final Pair<String, OneTimeWorkRequest> item = makeOneTimeWorkRequestInner(opIntelWorkerType, null, initialDelay, initialDelayTimeUnit);
            if (item.second == null) {
                return;
            }
            enqueue(context, item.first, ExistingWorkPolicy.REPLACE, item.second);
        }
    }

    /**
     * This method is used to make a one time work request without data and to enqueue it by keep an existing worker request
     * @param context
     * @param opIntelWorkerType
     */
    public void makeOneTimeWorkRequestWithKeep(final Context context, final OpIntelWorkerTypes opIntelWorkerType) {
        makeOneTimeWorkRequestWithKeep(context, opIntelWorkerType, (Data)null);
    }

    /**
     * This method is used to make a one time work request with data and to enqueue it by keep an existing worker request
     * @param context
     * @param opIntelWorkerType
     * @param data the data of work to push into the worker
     */
    public void makeOneTimeWorkRequestWithKeep(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final Data data) {
        synchronized (MAKE_WITH_KEEP_LOCK) {
            final Pair<String, OneTimeWorkRequest> item = makeOneTimeWorkRequestInner(opIntelWorkerType, data, -1, null);
            if (item.second == null) {
                return;
            }
            // KEEP leaves existing pending or running unique work of the same name in place, and
            // the new request is dropped.
            enqueue(context, item.first, ExistingWorkPolicy.KEEP, item.second);
        }
    }

    /**
     * This method is used to make a one time work request without data and to enqueue it by keep an existing worker request after some time
     * @param context
     * @param opIntelWorkerType
     * @param initialDelay
     * @param initialDelayTimeUnit
     */
    public void makeOneTimeWorkRequestWithKeep(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final long initialDelay, final TimeUnit initialDelayTimeUnit) {
        synchronized (MAKE_WITH_KEEP_LOCK) {
            final Pair<String, OneTimeWorkRequest> item = makeOneTimeWorkRequestInner(opIntelWorkerType, null, initialDelay, initialDelayTimeUnit);
            if (item.second == null) {
                return;
            }
            enqueue(context, item.first, ExistingWorkPolicy.KEEP, item.second);
        }
    }

    /**
     * This method is used to make a one time work request without data and to enqueue it by append an existing worker request
     * @param context
     * @param opIntelWorkerType
     */
    public void makeOneTimeWorkRequestWithAppend(final Context context, final OpIntelWorkerTypes opIntelWorkerType) {
        makeOneTimeWorkRequestWithAppend(context, opIntelWorkerType, (Data)null);
    }

    /**
     * This method is used to make a one time work request with data and to enqueue it by append an existing worker request
     *
     * @param context
     * @param opIntelWorkerType
     * @param data the data of work to push into the worker
     */
    public void makeOneTimeWorkRequestWithAppend(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final Data data) {
        synchronized (MAKE_WITH_APPEND_LOCK) {
            final Pair<String, OneTimeWorkRequest> item = makeOneTimeWorkRequestInner(opIntelWorkerType, data, -1, null);
            if (item.second == null) {
                return;
            }
            // APPEND chains this request after any existing unique work of the same name. If that
            // earlier work fails or is cancelled, the appended request ends the same way.
            enqueue(context, item.first, ExistingWorkPolicy.APPEND, item.second);
        }
    }

    /**
     * This method is used to make a one time work request without data and to enqueue it by append an existing worker request after some time
     * @param context
     * @param opIntelWorkerType
     * @param initialDelay
     * @param initialDelayTimeUnit
     */
    public void makeOneTimeWorkRequestWithAppend(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final long initialDelay, final TimeUnit initialDelayTimeUnit) {
        synchronized (MAKE_WITH_APPEND_LOCK) {
            final Pair<String, OneTimeWorkRequest> item = makeOneTimeWorkRequestInner(opIntelWorkerType, null, initialDelay, initialDelayTimeUnit);
            if (item.second == null) {
                return;
            }
            enqueue(context, item.first, ExistingWorkPolicy.APPEND, item.second);
        }
    }

    /**
     * This method is used to stop an worker
     * @param context
     * @param opIntelWorkerType
     */
    public void stopWorker(final Context context, final OpIntelWorkerTypes opIntelWorkerType) {
        // Each call takes its own lock, but the locks for plain, REPLACE, KEEP and APPEND calls
        // differ, so calls with different policies are not serialized against each other. A null
        // worker type throws NullPointerException at the switch.
        synchronized (STOP_WORKER_LOCK) {
            String tag = "";

            switch (opIntelWorkerType) {
                case TENANT_SETTINGS:
                    tag = "tenant_settings_worker_tag";
                    break;
                case APPLICATION_DISRUPTIONS_WORKER:
                    tag = "applicationdisruptions_logs_worker_tag";
                    break;
                case APPLICATION_DISRUPTIONS_LOG_UPLOAD_WORKER:
                    tag = "applicationdisruptions_logs_upload_worker_tag";
                    break;
                case HEARTBEAT_EVENT:
                    tag = "heartbeat_worker_tag";
                    break;
                case BATTERY_ACTIVE_USAGE_WORKER:
                    tag = "battery_active_usage_worker_tag";
                    break;

            }

            // Worker types with no case above leave the tag empty, so for them this method cancels
            // nothing and returns silently.
            if (TextUtils.isEmpty(tag)) {
                return;
            }
            WorkManager.getInstance(context).cancelAllWorkByTag(tag);
        }
    }

    /**
     * Returns the tag paired with the built request. The tag serves both as the WorkManager tag
     * and, in the unique-work enqueues, as the unique work name. A type with no case yields an
     * empty tag and a null request, which every caller checks through item.second. A null type
     * throws NullPointerException at the switch.
     */
    private Pair<String, OneTimeWorkRequest> makeOneTimeWorkRequestInner(final OpIntelWorkerTypes opIntelWorkerType, final Data data, final long initialDelay, final TimeUnit initialDelayTimeUnit) {
        String tag = "";
        OneTimeWorkRequest request = null;
        Class workerClass = null;

        switch (opIntelWorkerType) {
            case TENANT_SETTINGS:
                tag = "tenant_settings_worker_tag";
                workerClass = TenantSettingsWorker.class;
                break;
            case APPLICATION_DISRUPTIONS_WORKER:
                tag = "applicationdisruptions_logs_worker_tag";
                workerClass = ApplicationDisruptionsWorker.class;
                break;
            case APPLICATION_DISRUPTIONS_LOG_UPLOAD_WORKER:
                tag = "applicationdisruptions_logs_upload_worker_tag";
                workerClass = ApplicationDisruptionsUploadWorker.class;
                break;
            case HEARTBEAT_EVENT:
                Timber.i("HEARTBEAT_EVENT");
                tag = "heartbeat_worker_tag";
                workerClass = SendHeartbeatWorker.class;
                break;
            case BATTERY_ACTIVE_USAGE_WORKER:
                Timber.i("BATTERY_ACTIVE_USAGE_WORKER");
                tag = "battery_active_usage_worker_tag";
                workerClass = BatteryActiveUsageWorker.class;
                break;
            case NEW_CONNECTION_EVENT:
                tag = "generate_new_connection_event_worker_tag";
                workerClass = GenerateNewConnectionEventWorker.class;
                break;
            case BATTERY_CHANGED_EVENT:
                tag = "generate_battery_changed_event_worker_tag";
                workerClass = GenerateBatteryChangedEventWorker.class;
                break;
            case NETWORK_CHANGED_EVENT:
                tag = "generate_network_changed_event_worker_tag";
                workerClass = GenerateNetworkChangedEventWorker.class;
                break;
            case BATTERY_STATUS_EVENT:
                tag = "generate_battery_status_changed_event_worker_tag";
                workerClass = GenerateBatteryStatusChangedEventWorker.class;
                break;
            case BATTERY_HEAT_EVENT:
                tag = "generate_battery_heat_event_worker_tag";
                workerClass = GenerateBatteryHeatEventWorker.class;
                break;
            case MANUAL_OPT_IN_EVENT:
                tag = "generate_manual_opt_in_event_worker_tag";
                workerClass = GenerateManualOptInEventWorker.class;
                break;
            case REG_PROVISION:
                tag = "reg_provisioner_worker_tag";
                workerClass = RegProvisionWorker.class;
                break;
            case OPINTEL_CONFIGURATION:
                tag = "opintel_config_worker_tag";
                workerClass = OpIntelConfigWorker.class;
                break;
            case OPINTEL_COMMAND:
                tag = "opintel_command_worker_tag";
                workerClass = OpIntelCommandWorker.class;
                break;
            case SINAPS_RETRY:
                tag = "sinaps_retry_worker_tag";
                workerClass = SinapsRetryWorker.class;
                break;
            case ADD_SENTIENCE_EVENT:
                tag = "add_sentience_event_to_list_worker_tag";
                workerClass = AddSentienceEventToDatabaseWorker.class;
                break;
            case SEND_SENTIENCE_EVENT:
                tag = "send_sentience_event_worker_tag";
                workerClass = SendSentienceEventWorker.class;
                break;
            case PERIODIC_COLLECTION_WORKER:
                tag = "periodic_collection_worker_tag";
                workerClass = PeriodicCollectionWorker.class;
                break;
            case START_DISTRIBUTION_WORKER:
                tag = "start_distribution_worker_tag";
                workerClass = StartDistributionWorker.class;
                break;
            case REBOOT_EVENT:
                Timber.i("REBOOT_EVENT");
                tag = "generate_reboot_event_worker_tag";
                workerClass = GenerateRebootEventWorker.class;
                break;
            case COLLECTION_WORKER:
                Timber.i("COLLECTION_WORKER");
                tag = "Collector_collection_worker_tag";
                workerClass = CollectorCollectionWorker.class;
                break;
        }

        // Every case that sets a tag also sets workerClass, so past this check workerClass is
        // never null.
        if (TextUtils.isEmpty(tag)) {
            return new Pair<>(tag, request);
        }

        // The tag is added to the request so that stopWorker can cancel it with
        // cancelAllWorkByTag.
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerClass).addTag(tag);

        if (data != null) {
            builder.setInputData(data);
        }

        // Callers pass -1 for no delay, and 0 also means no delay. For example, 30 with
        // TimeUnit.SECONDS starts the worker about 30 seconds after it is enqueued.
        if (initialDelay > 0) {
            builder.setInitialDelay(initialDelay, initialDelayTimeUnit);
        }

        request = builder.build();
        Timber.d("opIntelWorkerType %s id %s", opIntelWorkerType.name(), request.getId());

        // The static id is stored as soon as the request is built, before any enqueue policy
        // applies, and each build overwrites the previous value. Types with no case here leave
        // their worker's id untouched.
        switch (opIntelWorkerType) {
            case TENANT_SETTINGS:
                TenantSettingsWorker.mId = request.getId();
                break;
            case APPLICATION_DISRUPTIONS_WORKER:
                ApplicationDisruptionsWorker.mId = request.getId();
                break;
            case APPLICATION_DISRUPTIONS_LOG_UPLOAD_WORKER:
                ApplicationDisruptionsUploadWorker.mId = request.getId();
                break;
            case HEARTBEAT_EVENT:
                SendHeartbeatWorker.mId = request.getId();
                break;
            case BATTERY_ACTIVE_USAGE_WORKER:
                BatteryActiveUsageWorker.mId = request.getId();
                break;
            case REG_PROVISION:
                RegProvisionWorker.mId = request.getId();
                break;
            case OPINTEL_CONFIGURATION:
                OpIntelConfigWorker.mId = request.getId();
                break;
            case SINAPS_RETRY:
                SinapsRetryWorker.mId = request.getId();
                break;
            case ADD_SENTIENCE_EVENT:
                AddSentienceEventToListWorker.mId = request.getId();
                AddSentienceEventToDatabaseWorker.mId = request.getId();
                break;
            case PERIODIC_COLLECTION_WORKER:
                PeriodicCollectionWorker.mId = request.getId();
                break;
            case COLLECTION_WORKER:
                CollectorCollectionWorker.mId = request.getId();
                break;
        }

        return new Pair<>(tag, request);
    }

    private void enqueue(final Context context, final OneTimeWorkRequest workRequest) {
        WorkManager
                .getInstance(context)
                .enqueue(workRequest);
    }

    /**
     * The String parameter receives the tag from makeOneTimeWorkRequestInner and is used as the
     * unique work name.
     */
    private void enqueue(final Context context, final String uniqueWorkName, final ExistingWorkPolicy policy, final OneTimeWorkRequest workRequest) {
        WorkManager
                .getInstance(context)
                .enqueueUniqueWork(uniqueWorkName, policy, workRequest);
    }
    //endregion

    //region --- one time worker data ---

    /**
     * This method is used to make a one time work data object with different types
     */
    public Data makeOneTimeWorkRequestData(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final Object param) {
        // The null data type with an Object param selects the single-object overload. An argument
        // whose static type is Object[] goes to the array overload instead.
        return makeOneTimeWorkRequestData(context, opIntelWorkerType, null, param);
    }

    /**
     * This method is used to make a one time work data object with different types
     */
    public Data makeOneTimeWorkRequestData(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final OpIntelWorkerDataTypes opIntelWorkerDataType, final Object param) {
        synchronized (MAKE_DATA_LOCK) {

            // Returns null on any null argument. The switch below also leaves data null for
            // unlisted types and for a param of the wrong runtime type. Passing that null on to
            // makeOneTimeWorkRequest builds a request with no input data rather than failing.
            if (context == null || opIntelWorkerType == null || param == null) {
                return null;
            }

            Data data = null;

            switch (opIntelWorkerType) {
                case NEW_CONNECTION_EVENT:
                    if (!(param instanceof Boolean)) {
                        break;
                    }

                    data = new Data.Builder().putBoolean("typeGateway", (boolean) param).build();
                    break;
                case NETWORK_CHANGED_EVENT:
                    if (!(param instanceof Boolean)) {
                        break;
                    }

                    // The three-argument overload passes a null data type, so through it
                    // NETWORK_CHANGED_EVENT and BATTERY_STATUS_EVENT always yield null.
                    if (opIntelWorkerDataType == null) {
                        break;
                    }

                    String message = opIntelWorkerDataType.getDescription(context);
                    Timber.i("network message : %s", message);

                    Boolean isNsaNetwork = null;

                    // Only the two network data types are accepted, and any other leaves data
                    // null. The stored flag is the caller's Boolean as given; it is not derived
                    // from which of the two data types was passed.
                    switch (opIntelWorkerDataType) {
                        case NETWORK_CONNECTED:
                        case NETWORK_DISCONNECTED:
                            isNsaNetwork = (boolean) param;
                            break;
                    }

                    if (isNsaNetwork == null) {
                        break;
                    }

                    data = new Data.Builder().putBoolean("isNsaNetwork", isNsaNetwork).putString("networkState", message).build();
                    break;
                case BATTERY_STATUS_EVENT:
                    if (!(param instanceof Boolean)) {
                        break;
                    }

                    if (opIntelWorkerDataType == null) {
                        break;
                    }

                    String batteryMessage = opIntelWorkerDataType.getDescription(context);
                    Timber.i("battery message : %s", batteryMessage);

                    Boolean chargerState = null;

                    // Only these four battery data types produce data. The Boolean param is stored
                    // unchanged whichever of them was passed.
                    switch (opIntelWorkerDataType) {
                        case BATTERY_STATUS_EVENT_BATTERY_OKAY:
                        case BATTERY_STATUS_EVENT_BATTERY_LOW:
                        case BATTERY_STATUS_EVENT_POWER_CONNECTED:
                        case BATTERY_STATUS_EVENT_POWER_DISCONNECTED:
                            chargerState = (boolean) param;
                            break;
                    }

                    if (chargerState == null) {
                        break;
                    }

                    data = new Data.Builder().putBoolean("changeChargerState", chargerState).putString("changeChargerMessage", batteryMessage).build();
                    break;
                case BATTERY_HEAT_EVENT:
                    // Only a primitive int[] matches; an Integer[] is rejected and yields null.
                    if (!(param instanceof int[])) {
                        break;
                    }

                    data = new Data.Builder().putIntArray("batteryHeatMessage", (int[]) param).build();
                    break;
                case OPINTEL_CONFIGURATION:
                    if (!(param instanceof String)) {
                        break;
                    }

                    String workerCaller = (String) param;

                    data = new Data.Builder().putString("workCaller", workerCaller).build();
                    break;
                case OPINTEL_COMMAND:
                    if (!(param instanceof String)) {
                        break;
                    }

                    String commandXml = (String) param;

                    data = new Data.Builder().putString("DeviceOpIntel", commandXml).build();
                    break;
                case PERIODIC_COLLECTION_WORKER:
                    if (!(param instanceof Boolean)) {
                        break;
                    }

                    data = new Data.Builder().putBoolean("force", (boolean) param).build();
                    break;

                case START_DISTRIBUTION_WORKER:
                    if (!(param instanceof Boolean)) {
                        break;
                    }

                    data = new Data.Builder().putBoolean("force", (boolean) param).build();
                    break;

                case REBOOT_EVENT:
                    Timber.i("REBOOT_EVENT");
                    if (!(param instanceof String)) {
                        break;
                    }

                    String rebootMessage = (String) param;
                    data = new Data.Builder().putString("rebootState", rebootMessage).build();
                    break;

                case COLLECTION_WORKER: {
                    Timber.i("COLLECTION_WORKER");
                    if (!(param instanceof String)) {
                        break;
                    }

                    String keysString = (String) param;
                    data = new Data.Builder().putString("OpIntelSectionSettingsKeys", keysString).build();
                    break;
                }
            }

            return data;
        }
    }

    /**
     * This method is used to make a one time work data object with different types
     */
    public Data makeOneTimeWorkRequestData(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final Object[] param) {
        // Selected only when the argument's static type is Object[]; a primitive array such as
        // int[] goes to the Object overload.
        return makeOneTimeWorkRequestData(context, opIntelWorkerType, null, param);
    }

    /**
     * This method is used to make a one time work data object with different types
     */
    public Data makeOneTimeWorkRequestData(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final OpIntelWorkerDataTypes opIntelWorkerDataType, final Object[] param) {
        // Unlike the single-object overload, this one does not check for null. A null worker type
        // throws NullPointerException at the switch, and a null param throws for
        // ADD_SENTIENCE_EVENT at param.length.
        synchronized (MAKE_DATA_LOCK) {
            Data data = null;

            switch (opIntelWorkerType) {
                case ADD_SENTIENCE_EVENT:
                    // Needs at least two elements; any elements after index 1 are ignored.
                    if (param.length < 2) {
                        break;
                    }

                    // The first element must be a boxed Integer; a Long or Short is rejected, and
                    // data stays null.
                    if (!(param[0] instanceof Integer)) {
                        break;
                    }

                    if (!(param[1] instanceof String)) {
                        break;
                    }

                    int sentienceEventType = (int) param[0];
                    String eventMessage = (String) param[1];

                    data = new Data.Builder().putInt("sentienceEventType", sentienceEventType).putString("sentienceEventAsBase64String", eventMessage).build();
                    break;
            }

            return data;
        }
    }
    //endregion

    //region --- periodic worker requests ---
    /**
     * This method is used to make a periodic work request without data and without constraints
     * @param context
     * @param opIntelWorkerType
     * @param repeatInterval
     * @param repeatIntervalTimeUnit
     */
    public PeriodicWorkRequest makePeriodicWorkRequest(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final long repeatInterval, final TimeUnit repeatIntervalTimeUnit) {
        return makePeriodicWorkRequest(context, opIntelWorkerType, repeatInterval, repeatIntervalTimeUnit, null);
    }

    /**
     * This method is used to make a periodic work request with data and without constraints
     * @param context
     * @param opIntelWorkerType
     * @param repeatInterval
     * @param repeatIntervalTimeUnit
     * @param data the data of work to push into the worker
     */
    public PeriodicWorkRequest makePeriodicWorkRequest(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final long repeatInterval, final TimeUnit repeatIntervalTimeUnit, final Data data) {
        // Plain enqueue applies no uniqueness, so each call adds another independent periodic
        // request under the same tag.
        synchronized (MAKE_LOCK) {
            final Pair<String, PeriodicWorkRequest> item = makePeriodicWorkRequestInner(opIntelWorkerType, repeatInterval, repeatIntervalTimeUnit, data, null);
            if (item.second == null) {
                return null;
            }
            enqueue(context, item.second);
            return item.second;
        }
    }

    /**
     * This method is used to make a periodic work request without data and without constraints and to enqueue it by replace an existing worker request
     * @param context
     * @param opIntelWorkerType
     * @param repeatInterval
     * @param repeatIntervalTimeUnit
     */
    public PeriodicWorkRequest makePeriodicWorkRequestWithReplace(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final long repeatInterval, final TimeUnit repeatIntervalTimeUnit) {
        // The nested call takes the same monitor again; Java monitors are reentrant, so this does
        // not deadlock.
        synchronized (MAKE_WITH_REPLACE_LOCK) {
            return makePeriodicWorkRequestWithReplace(context, opIntelWorkerType, repeatInterval, repeatIntervalTimeUnit, null, null);
        }
    }

    /**
     * This method is used to make a periodic work request with data and without constraints and to enqueue it by replace an existing worker request
     * @param context
     * @param opIntelWorkerType
     * @param repeatInterval
     * @param repeatIntervalTimeUnit
     * @param data the data of work to push into the worker
     */
    public PeriodicWorkRequest makePeriodicWorkRequestWithReplace(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final long repeatInterval, final TimeUnit repeatIntervalTimeUnit, final Data data) {
        synchronized (MAKE_WITH_REPLACE_LOCK) {
            return makePeriodicWorkRequestWithReplace(context, opIntelWorkerType, repeatInterval, repeatIntervalTimeUnit, data, null);
        }
    }

    /**
     * This method is used to make a periodic work request with data and with constraints and to enqueue it by replace an existing worker request
     * @param context
     * @param opIntelWorkerType
     * @param repeatInterval
     * @param repeatIntervalTimeUnit
     * @param data the data of work to push into the worker
     * @param constraints the constraints for worker
     */
    public PeriodicWorkRequest makePeriodicWorkRequestWithReplace(final Context context, final OpIntelWorkerTypes opIntelWorkerType, final long repeatInterval, final TimeUnit repeatIntervalTimeUnit, final Data data, final Constraints constraints) {
        synchronized (MAKE_WITH_REPLACE_LOCK) {
            final Pair<String, PeriodicWorkRequest> item = makePeriodicWorkRequestInner(opIntelWorkerType, repeatInterval, repeatIntervalTimeUnit, data, constraints);
            if (item.second == null) {
                return null;
            }
            // Periodic unique work is only ever enqueued with REPLACE, so a running periodic chain
            // of this name is cancelled and restarted with the new interval.
            enqueue(context, item.first, ExistingPeriodicWorkPolicy.REPLACE, item.second);
            return item.second;
        }
    }

    /**
     * Only the two periodic types are mapped; any other type yields an empty tag and a null
     * request. A null type throws NullPointerException at the switch.
     */
    private Pair<String, PeriodicWorkRequest> makePeriodicWorkRequestInner(final OpIntelWorkerTypes opIntelWorkerType, final long repeatInterval, final TimeUnit repeatIntervalTimeUnit, final Data data, Constraints constraints) {
        String tag = "";
        PeriodicWorkRequest request = null;
        Class workerClass = null;

        switch (opIntelWorkerType) {
            case PERIODIC_COLLECTION_WORKER:
                tag = "periodic_collection_worker_tag";
                workerClass = PeriodicCollectionWorker.class;
                break;
            case PERIODIC_COMMAND_RETRY_WORKER:
                tag = "periodic_command_retry_worker_tag";
                workerClass = PeriodicCommandRetryWorker.class;
                break;
        }

        if (TextUtils.isEmpty(tag)) {
            return new Pair<>(tag, request);
        }

        // An interval of 0 passes this check. WorkManager raises periodic intervals below its
        // 15-minute minimum to that minimum, so 5 minutes runs about every 15.
        if (repeatInterval < 0 || repeatIntervalTimeUnit == null) {
            return new Pair<>(tag, request);
        }

        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(workerClass, repeatInterval, repeatIntervalTimeUnit).addTag(tag);

        if (data != null) {
            builder.setInputData(data);
        }

        if (constraints != null) {
            builder.setConstraints(constraints);
        }

        request = builder.build();
        Timber.d("opIntelWorkerType %s id %s", opIntelWorkerType.name(), request.getId());

        // As with one-time work, the static id is overwritten on every build, before the request
        // is enqueued.
        switch (opIntelWorkerType) {
            case PERIODIC_COLLECTION_WORKER:
                PeriodicCollectionWorker.mId = request.getId();
                break;
            case PERIODIC_COMMAND_RETRY_WORKER:
                PeriodicCommandRetryWorker.mId = request.getId();
                break;
        }

        return new Pair<>(tag, request);
    }

    private void enqueue(final Context context, final PeriodicWorkRequest workRequest) {
        WorkManager
                .getInstance(context)
                .enqueue(workRequest);
    }

    /**
     * The String parameter carries the tag, which is used as the unique periodic work name.
     */
    private void enqueue(final Context context, final String uniqueWorkName, final ExistingPeriodicWorkPolicy policy, final PeriodicWorkRequest workRequest) {
        WorkManager
                .getInstance(context)
                .enqueueUniquePeriodicWork(uniqueWorkName, policy, workRequest);
    }
    //endregion

    //region --- constraints ---
    /**
     * This method is used to make constraints for all work manager worker
     */
    public Constraints makeWorkRequestConstraints(int constraints) {
        Constraints.Builder builder = new Constraints.Builder();

        // The argument is a bit mask of OpIntelWorkerConstraintTypes ids, visited in declaration
        // order. setRequiredNetworkType overwrites earlier calls, so when several network bits are
        // set, the one declared last wins. A mask of 0 yields default constraints with no
        // requirements. Bits matching no id, and enum values outside this switch, are ignored.
        for (OpIntelWorkerConstraintTypes constraintType : OpIntelWorkerConstraintTypes.values()) {
            switch (constraintType) {
                case NETWORK_CONNECTED:
                case NETWORK_METERED:
                case NETWORK_UNMETERED:
                case NETWORK_NOTROAMING:
                case NETWORK_NOTREQUIRED:
                    // For example, a mask containing the ids of NETWORK_CONNECTED and
                    // BATTERY_NOT_LOW requires both a connection and a battery that is not low.
                    if ((constraintType.getId() & constraints) != 0) {
                        builder.setRequiredNetworkType(constraintType.getNetworkConstraintForWorkManager());
                    }
                    break;
                case BATTERY_NOT_LOW:
                    if ((constraintType.getId() & constraints) != 0) {
                        builder.setRequiresBatteryNotLow(true);
                    }
                    break;
            }
        }

        return builder.build();
    }
    //endregion

}
