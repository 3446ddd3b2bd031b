/*
 * Keeps a tenant's identity and connection data for a cloud client in a private SharedPreferences
 * file named tenant_settings, and builds per-cloud property maps from it. One instance is made by
 * get(Context); if the preferences file does not exist yet, defaults are written through reset.
 * Callers can compare new tenant data with isTenantInformationUpdated and store it with
 * saveTenantInformation, or back off with retryTenantInformation, which ends in
 * failTenantInformation after enough attempts. Detail objects are stored as Base64 serialized
 * strings and read back as their Mqtt, IotHub or Sentience subtype. A separate ReentrantLock
 * exposed through lock, tryLock and unlock lets callers serialize multi-step work, while the
 * getters and putters synchronize on the instance.
 */
package com.honeywell.tools.ssclient.opintel.tenant;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;
import com.honeywell.tools.ssclient.opintel.helpers.SerializationHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.SinapsInstanceSelector;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.interfaces.ICloudIds;
import com.honeywell.tools.ssclient.opintel.models.TenantInformation;
import com.honeywell.tools.ssclient.opintel.models.TenantInformationDetail;
import com.honeywell.tools.ssclient.opintel.models.TenantInformationIotHub;
import com.honeywell.tools.ssclient.opintel.models.TenantInformationMqtt;
import com.honeywell.tools.ssclient.opintel.models.TenantInformationSentience;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

/**
 * Tenant settings convenience centralized access.
 */
public final class TenantSettings extends SharedPreferencesBase implements ICloudIds {

    /**
     * Values of the stored attempt state; putTenantInformationAttempted accepts only these three,
     * and a missing value reads as ATTEMPT_UNKNOWN.
     */
    public static final int ATTEMPT_UNKNOWN = 1;
    public static final int ATTEMPT_IN_PROGRESS = 2;
    public static final int ATTEMPT_COMPLETED = 3;

    /**
     * Base step of the retry delay, 30000 ms; retryTenantInformation multiplies it by the stored
     * attempt counter.
     */
    public static final int MAX_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30);
    /**
     * Highest attempt counter that still gets a retry delay; a counter of 5 or more makes
     * retryTenantInformation give up.
     */
    public static final int MAX_TIMEOUT_COUNT = 4;

    /**
     * Fixed default tenant ids, returned as they are by the two getters below.
     */
    private static final String DEFAULT_PRODUCTION_TENANT_ID = "e6818ee6-fb54-11e9-8f0b-362b9e155667";
    private static final String DEFAULT_QA_TENANT_ID = "e0c685a6-fb54-11e9-8f0b-362b9e155667";

    public String getDefaultQaTenantId() {
        return DEFAULT_QA_TENANT_ID;
    }

    public String getDefaultProductionTenantId() {
        return DEFAULT_PRODUCTION_TENANT_ID;
    }

    public static final String SENTIENCE_TENANT_ID = "5e20f37bf6cd8a0006377b6b";

    public static final String OPINTEL_TENANT_ID = "5e20f37bf6cd8a0006377b6a";

    private static final String SETTINGS_NAME = "tenant_settings";

    /**
     * Monitor that makes the isLocked check and the lock attempt in tryLock and tryLockWithTimeout
     * one step with respect to each other and to isLocked.
     */
    private static final Object MLOCK_LOCK = new Object();

    /**
     * One monitor per property builder, so each builder runs one call at a time without blocking
     * the other two; they still take the instance monitor through the synchronized getters they
     * call.
     */
    private static final Object GET_SENTIENCE_PROPERTIES_LOCK = new Object();
    private static final Object GET_IOTHUB_PROPERTIES_LOCK = new Object();
    private static final Object GET_MQTT_PROPERTIES_LOCK = new Object();

    /**
     * TenantSettings singleton instance
     */
    private static TenantSettings INSTANCE = null;

    /**
     * Lock that callers hold across their own sequences of calls; the getters and putters of this
     * class do not take it.
     */
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * App data directory, used by initialize to find the preferences XML file on disk.
     */
    private String mDataDir;

    /**
     * Leaves mDataDir and mPref unset and does not call initialize.
     */
    private TenantSettings() {
        super();
    }

    // ##### SINGLETON #####
    /**
     * For {@link com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase} support
     *
     * @param context Application context
     */
    private TenantSettings(final Context context) {
        // mDataDir and mPref are set before initialize, because initialize builds the file path
        // from mDataDir and may write defaults through reset.
        super(context);

        mDataDir = context.getApplicationInfo().dataDir;

        mPref = context.getSharedPreferences(SETTINGS_NAME,
                Context.MODE_PRIVATE);

        initialize();
    }
    /**
     * Creates the single instance; a second call throws UnsupportedOperationException instead of
     * returning the existing one, so it must run exactly once per process.
     */
    public static synchronized TenantSettings get(final Context context) {
        if (INSTANCE != null) {
            throw new UnsupportedOperationException(); //"Get.{Context} already created"
        }
        INSTANCE = new TenantSettings(context);
        return INSTANCE;
    }

    /**
     * Defaults are written only when the preferences file does not exist yet in the app's data
     * directory. An existing file keeps its values, including partial ones.
     */
    private void initialize() {
        //As the default values will need incorporating a quick check for the file existance
        //The true test of existance is a .getAll() != null but we don't want to create one for this
        String sharedPreferencesFileName = String.format(Locale.ENGLISH,
                "%s/%s.xml", mDataDir + "/shared_prefs", SETTINGS_NAME);

        // The path is dataDir/shared_prefs/tenant_settings.xml, where Android keeps the file for
        // the name passed to getSharedPreferences.
        File sp = new File(sharedPreferencesFileName);

        if (!sp.exists()) {
            reset();
        }
    }


    /**
     * Waits up to 30 s for mLock while holding MLOCK_LOCK, which stalls other tryLock and
     * isLocked callers for that time. True means acquired, Default means acquired while it was
     * already held at the check, and False means timed out or interrupted; every True or Default
     * needs a matching unlock.
     */
    public TriState tryLockWithTimeout(){
        synchronized (MLOCK_LOCK){
            // Read before waiting, so a lock held at this moment, by this thread or another,
            // yields Default once the wait succeeds.
            boolean isLocked = mLock.isLocked();

            TriState result;
            try {
                // The wait happens inside MLOCK_LOCK, so a concurrent tryLock or isLocked blocks
                // until this returns; unlock does not need that monitor, so the holder can still
                // release.
                boolean waitLocked = this.mLock.tryLock(30L, TimeUnit.SECONDS);
                result = waitLocked?TriState.True:TriState.False;
                if(isLocked && waitLocked){
                    result = TriState.Default; //DoubleLocked
                }
            } catch (InterruptedException e) {
                // Interruption is logged and reported as False; the interrupt flag of the thread
                // is not restored here.
                Timber.e(e);
                result = TriState.False;
            }

            return result;
        }
    }

    /**
     * Blocks without a time limit; returns Default if the lock was already held when checked and
     * True otherwise, and in both cases the caller holds the lock afterwards and must unlock once.
     */
    public TriState tryLock(){
        TriState result = TriState.True;
        synchronized (MLOCK_LOCK){
            boolean isLocked = mLock.isLocked();

            if(isLocked){
                result = TriState.Default;
            }
        }
        //Lock is now held either by the current still locked lock or has been locked
        //by this call.
        this.mLock.lock(); //just lock regardless
        return result;
    }

    /**
     * True while any thread holds mLock, not only the calling one.
     */
    public boolean isLocked() {
        synchronized (MLOCK_LOCK){
            return mLock.isLocked();
        }
    }

    public void lock(){
        mLock.lock();
    }

    /**
     * This takes no MLOCK_LOCK on purpose: tryLockWithTimeout waits for mLock while
     * holding that monitor, so the holder must be able to release mLock without it.
     */
    public void unlock(){
        try {
            mLock.unlock();
        } catch(IllegalMonitorStateException ex){
            // Unlocking from a thread that does not hold the lock is logged and swallowed, so an
            // unmatched unlock is harmless to the caller.
            Timber.e(ex);
        }
    }






    /**
     * Returns the next retry delay in ms, or 0 after giving up; e.g. with a stored counter of 2
     * the base delay is 2 * 30000 = 60000, the jitter is ±6000, so the result falls in 54000 to
     * 65999, and the counter becomes 3.
     */
    public long retryTenantInformation(){
        int timeout = getLastRequestTimer();
        long result = 0;

        // The counter starts at 1 from reset, so counters 1 to 4 give delays of about 30, 60, 90
        // and 120 s, and the call that finds 5 fails the request instead.
        if(timeout > MAX_TIMEOUT_COUNT){
            failTenantInformation();
        } else {
            timeout *= MAX_TIMEOUT_MS;

            result = jitterTimer(timeout);

            // Re-read from storage rather than derived from timeout, which now holds milliseconds
            // rather than the count.
            timeout = getLastRequestTimer() + 1;

            putLastRequestTimer(timeout);
        }

        return result;
    }

    /**
     * Records a finished but failed lookup: all tenant fields go back to their empty or default
     * values, the attempt state becomes COMPLETED, and the retry counter is left as it is.
     */
    public void failTenantInformation(){
        Timber.e("Failed to retrieve tenant settings");

        putTenantId("");
        putTenantCloudId(UNKNOWN_CLOUD_ID);
        putTenantApiUrl(getDefaultTenantApiUrl());
        putTenantPublicKey("");
        putTenantApiKey("");
        putTenantQueue("");
        // With these set to null the detail reads back as a plain TenantInformationDetail, so
        // isTenantSettings only reports true if that default object is initialized.
        putTenantInformation(null);
        putTenantInformationDetail(null);
        putTenantInformationAttempted(TenantSettings.ATTEMPT_COMPLETED);
    }

    /**
     * Spreads a delay by up to 10 percent either way; jitterValue is a tenth of the input and
     * nextInt(2 * jitterValue) - jitterValue lies in [-jitterValue, jitterValue - 1].
     */
    private int jitterTimer(final int timerValue) {
        int jitterAmount = 10;
        int jitterValue = (timerValue / jitterAmount);

        return timerValue + ((new SecureRandom()).nextInt(jitterValue * 2) - jitterValue);
    }

    /**
     * Copies the flat fields out of the detail first, then stores both objects whole, and marks
     * the attempt COMPLETED last.
     */
    public void saveTenantInformation(final TenantInformation updatedTenantInformation) {
        this.putTenantId(updatedTenantInformation.getTenantId());

        TenantInformationDetail updatedTenantInformationDetail = updatedTenantInformation.getTenantInformationDetail();

        this.putTenantCloudId(updatedTenantInformationDetail.getCloudId());
        this.putTenantApiUrl(updatedTenantInformationDetail.getTenantApiUrl());
        this.putTenantPublicKey(updatedTenantInformationDetail.getTenantPublicKey());
        this.putTenantApiKey(updatedTenantInformationDetail.getTenantApiKey());
        this.putTenantQueue(updatedTenantInformationDetail.getTenantQueue());

        this.putTenantInformation(updatedTenantInformation);
        this.putTenantInformationDetail(updatedTenantInformationDetail);
        this.putTenantInformationAttempted(TenantSettings.ATTEMPT_COMPLETED);
    }


    /**
     * Compares, in this order, tenant id, queue, api url, public key and api key; the first field
     * that differs returns true, and false is returned only when all five match. Cloud id is not
     * compared.
     */
    public boolean isTenantInformationUpdated(final TenantInformation updatedTenantInformation) {
        String currentTenantId = this.getTenantId();
        String currentTenantApiUrl = this.getTenantApiUrl();
        String currentTenantPublicKey = this.getTenantPublicKey();
        String currentTenantApiKey = this.getTenantApiKey();
        String currentTenantQueue = this.getTenantQueue();

        TenantInformationDetail updatedTenantInformationDetail = updatedTenantInformation.getTenantInformationDetail();
        String updatedTenantId = updatedTenantInformation.getTenantId();
        String updatedTenantQueue = updatedTenantInformationDetail.getTenantQueue();
        String updatedTenantApiUrl = updatedTenantInformationDetail.getTenantApiUrl();
        String updatedTenantPublicKey = updatedTenantInformationDetail.getTenantPublicKey();
        String updatedTenantApiKey = updatedTenantInformationDetail.getTenantApiKey();

        boolean result = true;

        // For each field, an empty value on one side and a non-empty one on the other counts as a
        // change before equals is tried; e.g. stored id "" and new id "abc" stops at this first
        // branch.
        if(TextUtils.isEmpty(currentTenantId) && !TextUtils.isEmpty(updatedTenantId)){
            Timber.d("isTenantInformationUpdated 1");
            result = true;
        } else if(!TextUtils.isEmpty(currentTenantId) && TextUtils.isEmpty(updatedTenantId)){
            Timber.d("isTenantInformationUpdated 2");
            result = true;
        } else if(!updatedTenantId.equals(currentTenantId)){
            Timber.d("isTenantInformationUpdated 3");
            result = true;
        }
        else if(TextUtils.isEmpty(currentTenantQueue) && !TextUtils.isEmpty(updatedTenantQueue)){
            Timber.d("isTenantInformationUpdated 4");
            result = true;
        } else if(!TextUtils.isEmpty(currentTenantQueue) && TextUtils.isEmpty(updatedTenantQueue)){
            Timber.d("isTenantInformationUpdated 5");
            result = true;
        } else if(!updatedTenantQueue.equals(currentTenantQueue)){
            Timber.d("isTenantInformationUpdated 6");
            result = true;
        }
        else if(TextUtils.isEmpty(currentTenantApiUrl) && !TextUtils.isEmpty(updatedTenantApiUrl)){
            Timber.d("isTenantInformationUpdated 7");
            result = true;
        } else if(!TextUtils.isEmpty(currentTenantApiUrl) && TextUtils.isEmpty(updatedTenantApiUrl)){
            Timber.d("isTenantInformationUpdated 8");
            result = true;
        } else if(!updatedTenantApiUrl.equals(currentTenantApiUrl)){
            Timber.d("isTenantInformationUpdated 9");
            result = true;
        }
        else if(TextUtils.isEmpty(currentTenantPublicKey) && !TextUtils.isEmpty(updatedTenantPublicKey)){
            Timber.d("isTenantInformationUpdated 10");
            result = true;
        } else if(!TextUtils.isEmpty(currentTenantPublicKey) && TextUtils.isEmpty(updatedTenantPublicKey)){
            Timber.d("isTenantInformationUpdated 11");
            result = true;
        } else if(!updatedTenantPublicKey.equals(currentTenantPublicKey)){
            Timber.d("isTenantInformationUpdated 12\n%s\n%s"
                    , updatedTenantPublicKey, currentTenantPublicKey);
            result = true;
        }
        else if(TextUtils.isEmpty(currentTenantApiKey) && !TextUtils.isEmpty(updatedTenantApiKey)){
            Timber.d("isTenantInformationUpdated 13");
            result = true;
        } else if(!TextUtils.isEmpty(currentTenantApiKey) && TextUtils.isEmpty(updatedTenantApiKey)){
            Timber.d("isTenantInformationUpdated 14");
            result = true;
        } else if(!updatedTenantApiKey.equals(currentTenantApiKey)){
            Timber.d("isTenantInformationUpdated 15");
            result = true;
        } else {
            result = false;
        }


        Timber.d("isTenantInformationUpdated %b", result);
        return result;
    }


    // ##### PRIVATE METHODS #####

    private void reset() {
        // Defaults are written between edit and commit so they are saved as one batch.
        edit();

        Timber.d("Initialize tenant settings");

        this.putTenantId("");
        // The api url defaults to the one for the selected instance rather than to empty; the
        // tenant queue is not written here and reads as empty.
        this.putTenantApiUrl(getDefaultTenantApiUrl());
        this.putTenantPublicKey("");
        this.putTenantApiKey("");
        this.putTenantCloudId(UNKNOWN_CLOUD_ID);
        this.putTenantInformationAttempted(TenantSettings.ATTEMPT_UNKNOWN);
        this.putTenantInformation(null);
        this.putTenantInformationDetail(null);
        // Starts the retry counter at 1, the first multiplier used by retryTenantInformation.
        this.putLastRequestTimer(1);


        commit();
    }

    @SuppressWarnings("ReuseOfLocalVariable")
    public Map<String, String> getSentienceProperties() {
        synchronized (GET_SENTIENCE_PROPERTIES_LOCK) {
            //TENANT INFO TRYGET
            Map<String, String> properties = new HashMap<>();

            // Every return path gives an unmodifiable map, empty when the tenant data is
            // incomplete.
            if (!isTenantSettings()) { //Not authenticated yet
                //Check it is set before use
                return Collections.unmodifiableMap(properties);
            }

            int cloudId = getTenantCloudId();
            // Only tenant data for the Sentience cloud fills this map; data stored for another
            // cloud yields an empty map.
            if (cloudId != SENTIENCE_CLOUD_ID) {
                //Are we authenticated for Sentience services?
                return Collections.unmodifiableMap(properties);
            }

            String tenantApiUrl = getTenantApiUrl();
            String tenantPublicKey = getTenantPublicKey();

            //Fall back to the default sinaps instance api url
            if (TextUtils.isEmpty(tenantApiUrl)) {
                tenantApiUrl = getDefaultTenantApiUrl();
                tenantPublicKey = "";
            }
            properties.put("tenantapiurl", tenantApiUrl);
            properties.put("tenantapikey", getTenantApiKey());
            properties.put("tenantpublickey", tenantPublicKey);

            // The cast relies on the stored detail being a Sentience detail, which matches the
            // cloud id checked above.
            TenantInformationSentience tenantInformationSentience = (TenantInformationSentience) getTenantInformationDetail();

            properties.put("systemtype", tenantInformationSentience.getSystemType());
            properties.put("registrationweburl", tenantInformationSentience.getRegistrationUrl());
            properties.put("authenticationweburl", tenantInformationSentience.getAuthenticationUrl());
            properties.put("firmwareurl", tenantInformationSentience.getFirmwareUrl());
            // This value comes from an app string resource, not from the stored tenant data.
            properties.put("firmwareurlsystemtype", getResources().getString(R.string.sentience_firmware_url_systemtype));
            // The Sentience detail's tenant queue is published under the iothubhost key.
            properties.put("iothubhost", tenantInformationSentience.getTenantQueue());

            return Collections.unmodifiableMap(properties); //immutable
        }
    }

    /**
     * Same checks and api url fallback as getSentienceProperties, but for the IoT Hub cloud id,
     * adding only the queue host and a fixed client type.
     */
    public Map<String, String> getIotHubProperties() {
        synchronized (GET_IOTHUB_PROPERTIES_LOCK) {
            Map<String, String> properties = new HashMap<>();

            if (!isTenantSettings()) { //Not authenticated yet
                return Collections.unmodifiableMap(properties);
            }

            int cloudId = getTenantCloudId();
            if (cloudId != IOTHUB_CLOUD_ID) {
                //Are we authenticated for IotHub services?
                return Collections.unmodifiableMap(properties);
            }

            String tenantApiUrl = getTenantApiUrl();
            String tenantPublicKey = getTenantPublicKey();

            //Fall back to the default sinaps instance api url
            if (TextUtils.isEmpty(tenantApiUrl)) {
                tenantApiUrl = getDefaultTenantApiUrl();
                tenantPublicKey = "";
            }
            properties.put("tenantapiurl", tenantApiUrl);
            properties.put("tenantapikey", getTenantApiKey());
            properties.put("tenantpublickey", tenantPublicKey);

            TenantInformationIotHub tenantInformationIotHub = (TenantInformationIotHub) getTenantInformationDetail();

            properties.put("iothubhost", tenantInformationIotHub.getTenantQueue());
            properties.put("clientType", "BROKER-IOTHUB");

            return Collections.unmodifiableMap(properties);
        }
    }

    /**
     * Same checks and api url fallback as getSentienceProperties, but for the MQTT cloud id,
     * adding the queue host, port, publish topic and a fixed client type.
     */
    public Map<String, String> getMqttProperties() {
        synchronized (GET_MQTT_PROPERTIES_LOCK) {
            Map<String, String> properties = new HashMap<>();

            if (!isTenantSettings()) { //Not authenticated yet
                return Collections.unmodifiableMap(properties);
            }

            int cloudId = getTenantCloudId();
            if (cloudId != MQTT_CLOUD_ID) {
                //Are we authenticated for Mqtt services?
                return Collections.unmodifiableMap(properties);
            }

            String tenantApiUrl = getTenantApiUrl();
            String tenantPublicKey = getTenantPublicKey();

            //Fall back to the default sinaps instance api url
            if (TextUtils.isEmpty(tenantApiUrl)) {
                tenantApiUrl = getDefaultTenantApiUrl();
                tenantPublicKey = "";
            }
            properties.put("tenantapiurl", tenantApiUrl);
            properties.put("tenantapikey", getTenantApiKey());
            properties.put("tenantpublickey", tenantPublicKey);

            TenantInformationMqtt tenantInformationMqtt = (TenantInformationMqtt) getTenantInformationDetail();

            properties.put("iothubhost", tenantInformationMqtt.getTenantQueue());
            properties.put("mqttqueueport", tenantInformationMqtt.getQueuePort());
            properties.put("mqttpublishtopic", tenantInformationMqtt.getTopic());
            properties.put("clientType", "BROKER-RABBITMQ");

            return Collections.unmodifiableMap(properties);
        }
    }

    /**
     * True only when the last attempt COMPLETED, a non-empty tenant id is stored, and the stored
     * detail reports itself initialized; a failed attempt clears the id, so it stays false after
     * failTenantInformation.
     */
    public synchronized boolean isTenantSettings() {
        return (this.getTenantInformationAttempted() == ATTEMPT_COMPLETED) &&
                this.isTenantIdInner() &&
                this.getTenantInformationDetail().isInitialized();
    }

    private boolean isTenantIdInner() {
        return !TextUtils.isEmpty(getTenantId());
    }

    public synchronized String getTenantId() {
        return this.getString(TenantSettingKeys.TenantId, "");
    }

    public synchronized void putTenantId(final String value) {
        Timber.d("putTenantId %s", value);
        this.put(TenantSettingKeys.TenantId, value);
    }

    public synchronized int getTenantCloudId() {
        // Missing values read as UNKNOWN_CLOUD_ID, which matches none of the cloud ids the
        // property builders check.
        return this.getInt(TenantSettingKeys.TenantCloudId, UNKNOWN_CLOUD_ID);
    }

    public synchronized void putTenantCloudId(final int value) {
        Timber.d("putTenantCloudId %d", value);
        this.put(TenantSettingKeys.TenantCloudId, value);
    }

    /**
     * Chooses a registration web url string resource by instance; DEV and EVT use the QA value,
     * and any instance not listed falls to production.
     */
    public synchronized String getDefaultTenantQueue() {
        SinapsInstanceSelector.SinapsInstance instance = SinapsInstanceSelector.selectInstance();

        String defaultUrl;

        switch (instance) {
            case QA:
                defaultUrl = this.getDefaultQaTenantQueue();
                break;
            case PILOT:
                defaultUrl = this.getDefaultPilotTenantQueue();
                break;
            case DEV:
            case EVT:
                defaultUrl = this.getDefaultQaTenantQueue(); //No EVT QUEUE available
                break;
            default:
                defaultUrl = this.getDefaultProductionTenantQueue();
            break;
        }

        return defaultUrl;
    }

    private String getDefaultQaTenantQueue() {
        return getResources().getString(R.string.sentience_qa_registrationweburl);
    }

    private String getDefaultPilotTenantQueue() {
        return getResources().getString(R.string.sentience_pilot_registrationweburl);
    }

    private String getDefaultProductionTenantQueue() {
        return getResources().getString(R.string.sentience_prod_registrationweburl);
    }

    /**
     * Maps the selected instance to its api url string resource, and any instance not listed gets
     * the production url.
     */
    public synchronized String getDefaultTenantApiUrl() {
        SinapsInstanceSelector.SinapsInstance instance = SinapsInstanceSelector.selectInstance();

        String defaultUrl;

        switch (instance) {
            case DEV:
                defaultUrl = this.getDefaultDevTenantApiUrl();
                break;
            case EVT:
                defaultUrl = this.getDefaultEvtTenantApiUrl();
                break;
            case QA:
                defaultUrl = this.getDefaultQaTenantApiUrl();
                break;
            case PILOT:
                defaultUrl = this.getDefaultPilotTenantApiUrl();
                break;
            default:
                defaultUrl = this.getDefaultProductionTenantApiUrl();
                break;
        }

        return defaultUrl;
    }

    private String getDefaultDevTenantApiUrl() {
        return getResources().getString(R.string.sinaps_dev_api_url);
    }

    private String getDefaultEvtTenantApiUrl() {
        return getResources().getString(R.string.sinaps_evt_api_url);
    }

    private String getDefaultQaTenantApiUrl() {
        return getResources().getString(R.string.sinaps_qa_api_url);
    }

    private String getDefaultProductionTenantApiUrl() {
        return getResources().getString(R.string.sinaps_prod_api_url);
    }

    private String getDefaultPilotTenantApiUrl() {
        return getResources().getString(R.string.sinaps_pilot_api_url);
    }

    public synchronized String getTenantApiUrl() {
        return this.getString(TenantSettingKeys.TenantApiUrl, "");
    }

    public synchronized void putTenantApiUrl(final String value) {
        Timber.d("putTenantApiUrl %s", value);
        this.put(TenantSettingKeys.TenantApiUrl, value);
    }

    public synchronized String getTenantPublicKey() {
        return this.getString(TenantSettingKeys.TenantPublicKey, "");
    }

    public synchronized void putTenantPublicKey(final String value) {
        Timber.d("putTenantPublicKey %s", value);
        this.put(TenantSettingKeys.TenantPublicKey, value);
    }

    public synchronized String getTenantApiKey() {
        return this.getString(TenantSettingKeys.TenantApiKey, "");
    }

    public synchronized void putTenantApiKey(final String value) {
        // Unlike the other putters, the api key value itself is not logged.
        Timber.d("putTenantApiKey");
        this.put(TenantSettingKeys.TenantApiKey, value);
    }

    public synchronized String getTenantQueue() {
        return this.getString(TenantSettingKeys.TenantQueue, "");
    }

    public synchronized void putTenantQueue(final String value) {
        Timber.d("putTenantQueue %s", value);
        this.put(TenantSettingKeys.TenantQueue, value);
    }

    /**
     * Missing values read as ATTEMPT_UNKNOWN.
     */
    public synchronized int getTenantInformationAttempted() {
        return this.getInt(TenantSettingKeys.TenantInformationAttempted, ATTEMPT_UNKNOWN);
    }

    public synchronized void putTenantInformationAttempted(final int value) {
        Timber.d("putTenantInformationAttempted %d", value);
        // Values other than the three ATTEMPT constants are dropped without error and the stored
        // state is unchanged.
        if ((value == ATTEMPT_UNKNOWN) || (value == ATTEMPT_IN_PROGRESS) || (value == ATTEMPT_COMPLETED)) {
            this.put(TenantSettingKeys.TenantInformationAttempted, value);
        }
    }

    /**
     * Never returns null: an empty stored string or a failed deserialization both give a new
     * TenantInformation.
     */
    public synchronized TenantInformation getTenantInformation() {
        String fromSettings = this.getString(TenantSettingKeys.TenantInformation);

        TenantInformation tenantInformation;

        if (TextUtils.isEmpty(fromSettings)) {
            tenantInformation = new TenantInformation();
        } else {
            try {
                tenantInformation = (TenantInformation) SerializationHelpers.deserializeFromBase64String(fromSettings);
            } catch (ClassNotFoundException | IOException e) {
                Timber.e(e);
                tenantInformation = new TenantInformation();
            }
        }

        return tenantInformation;
    }

    public synchronized void putTenantInformation(final TenantInformation value) {
        String serialized = "";

        if (value == null) {
            this.put(TenantSettingKeys.TenantInformation, "");
            Timber.d("putTenantInformation - EMPTY_STRING");
        } else {
            Timber.d("putTenantInformation - %s", value.toString());

            try {
                // If serialization throws, the empty string is stored, which getTenantInformation
                // reads back as a new empty object.
                serialized = SerializationHelpers.serializeToBase64String(value);
            } catch (IOException e) {

            }

            this.put(TenantSettingKeys.TenantInformation, serialized);
        }
    }

    public synchronized TenantInformationDetail getTenantInformationDetail() {
        TenantInformationDetail tenantInformationDetail = null;

        String fromSettings = this.getString(TenantSettingKeys.TenantInformationDetail);

        // An empty stored string leaves the result null, which becomes a plain
        // TenantInformationDetail below.
        if (TextUtils.isEmpty(fromSettings)) ;
        else {
            Object fromBase;
            try {
                fromBase = SerializationHelpers.deserializeFromBase64String(fromSettings);

                // Only the Mqtt, IotHub and Sentience subtypes are returned as themselves; any
                // other deserialized object, or a failure, gives a plain TenantInformationDetail.
                if (fromBase instanceof TenantInformationMqtt) {
                    tenantInformationDetail = (TenantInformationMqtt) fromBase;
                } else if (fromBase instanceof TenantInformationIotHub) {
                    tenantInformationDetail = (TenantInformationIotHub) fromBase;
                } else if (fromBase instanceof TenantInformationSentience) {
                    tenantInformationDetail = (TenantInformationSentience) fromBase;
                }
            } catch (ClassNotFoundException | IOException e) {
                Timber.e(e);
            }
        }

        // Never returns null, so callers such as isTenantSettings can call isInitialized directly.
        return tenantInformationDetail == null ? new TenantInformationDetail() : tenantInformationDetail;
    }

    public synchronized void putTenantInformationDetail(final TenantInformationDetail value) {
        String serialized = "";

        if (value == null) {
            Timber.d("putTenantInformationDetail - EMPTY_STRING");
            this.put(TenantSettingKeys.TenantInformationDetail, "");
        } else {
            Timber.d("putTenantInformationDetail %s,", value.toString());

            try {
                // Only the three known subtypes are serialized; a plain TenantInformationDetail,
                // or a serialization failure, is stored as the empty string.
                if (value instanceof TenantInformationMqtt) {
                    serialized = SerializationHelpers.serializeToBase64String((TenantInformationMqtt) value);
                } else if (value instanceof TenantInformationIotHub) {
                    serialized = SerializationHelpers.serializeToBase64String((TenantInformationIotHub) value);
                } else if (value instanceof TenantInformationSentience) {
                    serialized = SerializationHelpers.serializeToBase64String((TenantInformationSentience) value);
                }
            } catch (IOException ignored) {

            }
            this.put(TenantSettingKeys.TenantInformationDetail, serialized);
        }
    }

    public int getLastRequestTimer() {
        // Defaults to 0 when missing; reset stores 1.
        return this.getInt(TenantSettingKeys.LastRequestTimer, 0);
    }

    public void putLastRequestTimer(final int value) {
        this.put(TenantSettingKeys.LastRequestTimer, value);
    }

    /**
     * Each value is read from storage at the time of the call, so the text reflects the current
     * saved state, api key included.
     */
    @Override
    public String toString() {

        //@formatter:off
        return "TenantSettings "
                + "{"
                + "TenantId="+this.getTenantId()
                + ", TenantApiUrl="+this.getTenantApiUrl()
                + ", TenantPublicKey="+this.getTenantPublicKey()
                + ", TenantApiKey="+this.getTenantApiKey()
                + ", TenantQueue="+this.getTenantQueue()
                + ", CloudContainerId="+this.getTenantCloudId()
                + ", TenantInformationAttempted="+this.getTenantInformationAttempted()
                + ", TenantInformation="+this.getTenantInformation()
                + ", TenantInformationDetail="+this.getTenantInformationDetail()
                + ", LastRequestTimer="+this.getLastRequestTimer()
                + "}"
                ;
        //@formatter:on
    }

}
