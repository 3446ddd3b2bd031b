/*
 * Wraps one private shared-preferences store named opintel_settings as a singleton holding the
 * agent's settings, with typed getters and putters over OpIntelAppSettingKeys and small enums that
 * map stored ints back to constants. Building the instance through get opens the store and runs
 * initialize, which inside one edit/commit pair resets a fixed set of flags on every construction
 * and writes first-run defaults only when the preferences XML file is absent. Some keys have
 * changed stored type over time, so changeAgentConnectDirectType, changeWWANDataType and
 * getWWANData inspect the raw value's type before reading it. Upload targets are a bitmask wrapped
 * by UploadLocations, and the SIM list is kept as a JSON string through Gson. toString and toFile
 * dump the current values as one line of text.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;
import android.util.SparseArray;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.honeywell.tools.ssclient.Utils;
import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;
import com.honeywell.tools.ssclient.opintel.wwan.SimInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class OpIntelAppSettings extends SharedPreferencesBase {

    /**
     * Store name; initialize also builds the XML file path from it, so changing it changes which
     * file the first-run check looks for.
     */
    private static final String SETTINGS_NAME = "opintel_settings";

    static public final int INTERNAL_WATERMARK = 15;
    static public final int HEARTBEAT_MIN = 30;
    static public final int HEARTBEAT_MAX = 7200;
    /**
     * initialize and getHeartBeat both multiply this by 1000, so the value written at start and
     * the read fallback are both 120000.
     */
    static public final int HEARTBEAT_DEFAULT = 120;
    static public final int BATTERY_CUTOFF_DEFAULT = 30;
	static public final int OFFLINE_DATA_POINT_WATERMARK_DEFAULT = 25;
	static public final int OFFLINE_DATA_POINT_WATERMARK_MAX = 50;

    /**
     * Stored as its int value; older stores kept a boolean under the same key, which
     * valueOf(boolean) maps only to Disabled or TransportOnly, never Full.
     */
    public enum WWANData {

        Disabled(0),
        TransportOnly(1),
        Full(2);

        private final Integer mValue;
        /**
         * Reverse lookup from stored int to constant, filled once in the static block with keys 0,
         * 1 and 2.
         */
        private static final SparseArray<WWANData> map = new SparseArray<WWANData>();
        static {
            for (WWANData transportMode : WWANData.values()){
                map.put(transportMode.mValue, transportMode);
            }
        }
        WWANData(final int value) { mValue = value; }
        public int      getValue() { return mValue; }

        //Convert boolean value to Enum correspondent
        public static WWANData valueOf(final boolean wwanDataAsParam) {
            return !wwanDataAsParam ? map.get(Disabled.getValue()) : map.get(TransportOnly.getValue());
        }

        //Convert int value to Enum correspondent
        public static WWANData valueOf(final int wwanData) {

            if (wwanData < Disabled.getValue() && wwanData > Full.getValue())
                throw new RuntimeException("WWANData invalid parameter");

            return map.get(wwanData);
        }
    }
	
	/**
	 * Codes start at 2, not 0; NotSet (2) is the fallback getAgentConnectDirect uses when the key
	 * is absent, and first run writes Unknown (5).
	 */
	public enum AgentConnectDirect {

        NotSet(2),
        Disabled(3),
        Enabled(4),
        Unknown(5);

        private final Integer mValue;
        private static final SparseArray<AgentConnectDirect> map = new SparseArray<AgentConnectDirect>();
        static {
            for (AgentConnectDirect transportMode : AgentConnectDirect.values()){
                map.put(transportMode.mValue, transportMode);
            }
        }

        AgentConnectDirect(final int value) { mValue = value; }

        public int getValue() { return mValue; }

        /**
         * Returns the constant for a stored code through map; a code outside 2 to 5 gets null from
         * the lookup.
         */
        public static AgentConnectDirect valueOf(final int agentConnectDirect) {

            if (agentConnectDirect < NotSet.getValue() && agentConnectDirect > Unknown.getValue())
                throw new RuntimeException("AgentConnectDirect invalid parameter");

            return map.get(agentConnectDirect);
        }
    }

	/**
	 * Each constant is one bit of the UploadTo mask: SENTIENCE 1, STAGING_HUB 2, FOGHORN 4, MAX 8,
	 * DATABASE 128.
	 */
	public enum UploadLocation {

        SENTIENCE(1),
        STAGING_HUB(1 << 1),
        FOGHORN(1 << 2),
        MAX(1 << 3),
		DATABASE(1 << 7);
		
        private final Integer mValue;

        UploadLocation(int value) { mValue = value; }

        public int getValue() { return mValue; }

        /**
         * Bit position from the value via natural logs, e.g. SENTIENCE 1 gives 0 and STAGING_HUB 2
         * gives log 2 / log 2 = 1; the int cast truncates toward zero.
         */
        private int log2(final int num) { return (int)(Math.log(num) / Math.log(2)); }

        public int getIndex() { return log2(mValue); }
    }

    /**
     * Non-static inner class over the UploadTo bitmask, so each instance needs an enclosing
     * settings object; getUploadTo builds one from the stored int.
     */
    public class UploadLocations {

        private int mLocations;

        /**
         * Package-private; starts with every bit clear so addLocation can build a mask up from
         * nothing.
         */
        UploadLocations() {
            mLocations = 0;
        }

        public UploadLocations(final int locations) { mLocations = locations; }

        /**
         * Sets the location's bit and leaves the others, e.g. mask 1 plus FOGHORN gives 1 | 4 = 5;
         * adding a bit already set leaves the mask unchanged.
         */
        void addLocation(final UploadLocation location) {
            this.mLocations |= location.mValue;
        }

        /**
         * Clears only that bit, e.g. 5 & ~1 = 4; clearing a bit that is not set changes nothing.
         */
        void removeLocation(final UploadLocation location) {
            this.mLocations &= ~location.mValue;
        }

        public int     getLocations() { return mLocations; }

        /**
         * Looks only at the Sentience, staging-hub and Foghorn bits; a mask of 128 (DATABASE
         * alone, the first-run default) returns false, while 129 returns true.
         */
        public boolean isAnyUploadEnabled() {
            return isUploadToSentienceEnabled()
                    || isUploadToStagingHubEnabled()
					|| isUploadToFoghornEnabled();
        }

        public boolean isUploadToSentienceEnabled() {
            // Each check masks one bit and compares with that bit's own value (1, 2, 4 or 128), so
            // other set bits don't change the result.
            return (mLocations & UploadLocation.SENTIENCE.mValue) == 1;
        }

        public boolean isUploadToStagingHubEnabled() {
            return (mLocations & UploadLocation.STAGING_HUB.mValue) == 2;
        }

        public boolean isUploadToFoghornEnabled() {
            return (mLocations & UploadLocation.FOGHORN.mValue) == 4;
        }
		
        public boolean isUploadToDatabaseEnabled() {
            return (mLocations & UploadLocation.DATABASE.mValue) == 128;
        }

        @Override
        public String toString() {
            return "UploadLocations {"
                    + "Sentience=" + isUploadToSentienceEnabled()
                    + ", StagingHub=" + isUploadToStagingHubEnabled()
					+ ", Foghorn=" + isUploadToFoghornEnabled()
					+ ", Database=" + isUploadToDatabaseEnabled()
                    + '}';
        }
    }

    /**
     * Constant names are stored as strings under the DeviceType key and parsed back by
     * getDeviceType, so renaming a constant makes an old stored name read as DEVICE_TYPE_UNKNOWN.
     */
    public enum DeviceType
    {
        DEVICE_TYPE_UNKNOWN,
        DEVICE_TYPE_D75E,
        DEVICE_TYPE_CT40,
        DEVICE_TYPE_CT50,
        DEVICE_TYPE_CT60,
        DEVICE_TYPE_CN80,
        DEVICE_TYPE_CN85,
        DEVICE_TYPE_VM1A,
        DEVICE_TYPE_CN51,
        DEVICE_TYPE_CK65,
        DEVICE_TYPE_EDA50,
        DEVICE_TYPE_EDA50K,
        DEVICE_TYPE_EDA51,
        DEVICE_TYPE_EDA52,
        DEVICE_TYPE_EDA60K,
        DEVICE_TYPE_EDA61K,
        DEVICE_TYPE_EDA70,
        DEVICE_TYPE_EDA71_G,
        DEVICE_TYPE_CX75,
        DEVICE_TYPE_VM3A,
        DEVICE_TYPE_RT10A,
        DEVICE_TYPE_CT45,
        DEVICE_TYPE_CT45P,
        DEVICE_TYPE_EDA5S,
        DEVICE_TYPE_CT30XP,
        DEVICE_TYPE_EDA51K,
        DEVICE_TYPE_CT47,
        DEVICE_TYPE_CW45,
        DEVICE_TYPE_EDA57,
        DEVICE_TYPE_EDA10A,
		DEVICE_TYPE_EDA56,
		DEVICE_TYPE_CK67,
		DEVICE_TYPE_CT37,
		DEVICE_TYPE_CK62
    }

    /**
     * Stored as its int code; reads and writes go through getRemoteViewState and
     * putRemoteViewState under the mRemoteViewState lock.
     */
    public enum RemoteViewState {
        DISCONNECTED(0),
        CONNECTED(1),
        CONNECT_IN_PROGRESS(2),
        PENDING_DISCONNECT(3);

        private final Integer mValue;
        private static final SparseArray<RemoteViewState> map = new SparseArray<RemoteViewState>();
        static {
            for (RemoteViewState e : RemoteViewState.values()){
                map.put(e.mValue, e);
            }
        }
        RemoteViewState(final int value) { mValue = value; }
        public int getValue() { return mValue; }

        public static RemoteViewState valueOf(final int remoteViewState) {

            if (remoteViewState < DISCONNECTED.getValue() && remoteViewState > CONNECT_IN_PROGRESS.getValue()) {
                throw new RuntimeException("RemoteViewState invalid parameter");
            }

            return map.get(remoteViewState);
        }

    }

    /**
     * Set by the first successful get call and never cleared.
     */
    static private OpIntelAppSettings INSTANCE;
    /**
     * Lock object only; it keeps the RemoteViewState read and write on this instance from
     * interleaving.
     */
    private final Object mRemoteViewState = new Object();

    /**
     * This public constructor neither assigns mPref nor calls initialize; only the private
     * constructor does.
     */
    public OpIntelAppSettings() {
    }

    /**
     * Synchronized so concurrent first calls create at most one instance; any call after the first
     * throws UnsupportedOperationException instead of returning the existing one, so the caller
     * must keep the result.
     */
    static synchronized public OpIntelAppSettings get(final Context context) {
        if (INSTANCE != null)
            throw new UnsupportedOperationException();

        INSTANCE = new OpIntelAppSettings(context);

        return INSTANCE;
    }

    /**
     * mPref must be assigned before initialize, which reads it in changeAgentConnectDirectType and
     * writes through edit, put and commit.
     */
    private OpIntelAppSettings(final Context context) {
        super(context);

        mPref = getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        initialize();
    }

    /**
     * Any model containing CX75 is first collapsed to CX75, and CT30P maps to DEVICE_TYPE_CT30XP;
     * models not in the map, including case mismatches, give DEVICE_TYPE_UNKNOWN. device must be
     * non-null because contains is called on it.
     */
    private DeviceType getDeviceTypeFromString(String device)
    {
        // The double-brace initializer builds a fresh anonymous HashMap on every call.
        Map<String, DeviceType> enumMap = new HashMap<String, DeviceType>()
        {
            {
                put("D75E", DeviceType.DEVICE_TYPE_D75E);
                put("CT40", DeviceType.DEVICE_TYPE_CT40);
                put("CT50", DeviceType.DEVICE_TYPE_CT50);
                put("CT60", DeviceType.DEVICE_TYPE_CT60);
                put("CN80", DeviceType.DEVICE_TYPE_CN80);
                put("CN85", DeviceType.DEVICE_TYPE_CN85);
                put("VM1A", DeviceType.DEVICE_TYPE_VM1A);
                put("VM3A", DeviceType.DEVICE_TYPE_VM3A);
                put("CN51", DeviceType.DEVICE_TYPE_CN51);
                put("CK65", DeviceType.DEVICE_TYPE_CK65);
                put("EDA50", DeviceType.DEVICE_TYPE_EDA50);
                put("EDA50K", DeviceType.DEVICE_TYPE_EDA50K);
                put("EDA51", DeviceType.DEVICE_TYPE_EDA51);
                put("EDA52", DeviceType.DEVICE_TYPE_EDA52);
                put("EDA60K", DeviceType.DEVICE_TYPE_EDA60K);
                put("EDA61K", DeviceType.DEVICE_TYPE_EDA61K);
                put("EDA70", DeviceType.DEVICE_TYPE_EDA70);
                put("EDA71_G", DeviceType.DEVICE_TYPE_EDA71_G);
                put("CX75", DeviceType.DEVICE_TYPE_CX75);
                put("RT10A", DeviceType.DEVICE_TYPE_RT10A);
                put("CT45", DeviceType.DEVICE_TYPE_CT45);
                put("CT45P", DeviceType.DEVICE_TYPE_CT45P);
                put("EDA5S", DeviceType.DEVICE_TYPE_EDA5S);
                put("CT30P", DeviceType.DEVICE_TYPE_CT30XP);
                put("EDA51K", DeviceType.DEVICE_TYPE_EDA51K);
                put("CT47", DeviceType.DEVICE_TYPE_CT47);
                put("CW45", DeviceType.DEVICE_TYPE_CW45);
                put("EDA57", DeviceType.DEVICE_TYPE_EDA57);
                put("EDA10A", DeviceType.DEVICE_TYPE_EDA10A);
				put("EDA56", DeviceType.DEVICE_TYPE_EDA56);
				put("CK67", DeviceType.DEVICE_TYPE_CK67);
				put("CT37", DeviceType.DEVICE_TYPE_CT37);
				put("CK62", DeviceType.DEVICE_TYPE_CK62);
			}
        };

        if (device.contains("CX75"))
            device = "CX75";

        return enumMap.containsKey(device) ? enumMap.get(device) : DeviceType.DEVICE_TYPE_UNKNOWN;
    }

    /**
     * Runs inside one edit/commit pair: values put before the file check are written on every
     * construction, overwriting what was stored, while the block after it fills defaults only on
     * first run.
     */
    void initialize() {

        // Read from the ro.product.model system property at each construction, so the stored
        // DeviceType follows the current model.
        DeviceType deviceType = getDeviceTypeFromString(Utils.getSystemProperty("ro.product.model"));
		
        // Fixed to this package's shared_prefs folder; xml_path resolves to the opintel_settings
        // XML file inside it.
        String dir = "/data/data/com.honeywell.tools.ssclient/shared_prefs";
        final String xml_path = String.format(Locale.ENGLISH, "%s/%s.xml", dir, SETTINGS_NAME);

        File configFile = new File(xml_path);
        // configFile's existence is tested after edit but before commit, so it reflects what
        // earlier runs committed, not the puts below.
        edit();

        put(OpIntelAppSettingKeys.AgentCollect, false);
        // Drops a legacy boolean AgentConnectDirect before anything reads it as an int; on first
        // run the block below then stores Unknown.
        changeAgentConnectDirectType();
        putAgentConnectStagingHub(false);
		put(OpIntelAppSettingKeys.AgentConnectFoghorn, false);
		put(OpIntelAppSettingKeys.DeviceType, deviceType.name());

		// Resets the watermark to 25 on every construction, as the battery cutoff, heartbeat and
		// charging values after it are reset too.
		putOfflineDataPointWatermark(OFFLINE_DATA_POINT_WATERMARK_DEFAULT);

        putBatteryCutoff(BATTERY_CUTOFF_DEFAULT);
        // 120 * 1000 = 120000 is written, matching getHeartBeat's fallback.
        putHeartBeat(HEARTBEAT_DEFAULT * 1000);
        putRequiresCharging(true);

        put(OpIntelAppSettingKeys.AbuseNotification, false);

        put(OpIntelAppSettingKeys.WiFi, false);
        put(OpIntelAppSettingKeys.Ethernet, false);

        put(OpIntelAppSettingKeys.Metered, false);
        put(OpIntelAppSettingKeys.Unmetered, false);

        put(OpIntelAppSettingKeys.RemoteViewerConsent, false);
        put(OpIntelAppSettingKeys.RemoteViewerNotificationBeep, true);

        // First run: the preferences file has not been written yet
        if (!configFile.exists()){

            Timber.d("Initialize app settings");

            // First-run upload mask is 128, DATABASE alone, so UploadLocations.isAnyUploadEnabled
            // reports false until another bit is stored.
            putUploadTo(UploadLocation.DATABASE);

            putAgentConnectDirect(AgentConnectDirect.Unknown);

            putWWANData(WWANData.Disabled);

            putBatterySerialNumber("");
            put(OpIntelAppSettingKeys.AbuseCount, 0);
            // Recorded only on first run; getStartTimestamp falls back to the current time only
            // when this key is missing.
            putStartTimestamp();
            putDebugLogsEnabled(false);
            putRemoteViewState(RemoteViewState.DISCONNECTED);
            putOnboardingInProgress(false);
            putWlanDiagnostics(false);
        }

        // Commits every put made in this method together.
        commit();
    }
	
	/**
	 * Public and also run from initialize; a stored Boolean under AgentConnectDirect is removed,
	 * any other value is left as is.
	 */
	public void changeAgentConnectDirectType() {

        // getAll exposes the raw stored object so its runtime type can be tested without a typed
        // read.
        Map allMapValues = mPref.getAll();

        if (allMapValues.get(OpIntelAppSettingKeys.AgentConnectDirect.name()) instanceof Boolean) {
            remove(OpIntelAppSettingKeys.AgentConnectDirect);
        }
    }

    /**
     * Absent key reads as NotSet (2); changeAgentConnectDirectType, run in initialize, removes a
     * legacy Boolean before this int read.
     */
    public AgentConnectDirect getAgentConnectDirect() {

        return AgentConnectDirect.valueOf(getInt(OpIntelAppSettingKeys.AgentConnectDirect,
                AgentConnectDirect.NotSet.getValue()));
    }

    public void putAgentConnectDirect(final AgentConnectDirect agentConnectDirect) {

        put(OpIntelAppSettingKeys.AgentConnectDirect, agentConnectDirect.getValue());
    }

    public boolean getAgentConnectStagingHub() { return getBoolean(OpIntelAppSettingKeys.AgentConnectStagingHub, false); }

    public void putAgentConnectStagingHub(final boolean enable) { put(OpIntelAppSettingKeys.AgentConnectStagingHub, enable); }

    /**
     * Converts the WWANData key between storage types by file version: versions 1 to 4 turn an int
     * into boolean false, versions 5 to 7 turn a boolean into the int for Disabled (0); values
     * already of the target type and any other version are left alone.
     */
    public void changeWWANDataType(final int xmlVersion) {

        Map allMapValues = mPref.getAll();

	    switch (xmlVersion)  {

		    case 1:
		    case 2:
		    case 3:
		    case 4:
			    //changing value type of setting =  WWANData
	    		if (allMapValues.get(OpIntelAppSettingKeys.WWANData.name()) instanceof Integer) {
				    // Any stored level, even Full, becomes false here.
				    remove(OpIntelAppSettingKeys.WWANData);
				    put(OpIntelAppSettingKeys.WWANData, false);
			    }
			    break;
		    case 5:
		    case 6:
		    case 7:
			    if (allMapValues.get(OpIntelAppSettingKeys.WWANData.name()) instanceof Boolean) {
				    remove(OpIntelAppSettingKeys.WWANData);
				    // A stored true also becomes Disabled here, not TransportOnly.
				    putWWANData(WWANData.Disabled);
			    }
	    		break;
	    }
    }

    /**
     * Accepts either storage type: a Boolean is mapped with valueOf(boolean), e.g. true gives
     * TransportOnly; otherwise the int is mapped, with 0 (Disabled) when the key is absent.
     */
    public WWANData getWWANData() {

        Map allMapValues = mPref.getAll();

        if (allMapValues.get(OpIntelAppSettingKeys.WWANData.name()) instanceof Boolean) {
            return WWANData.valueOf(getBoolean(OpIntelAppSettingKeys.WWANData, false));
        }

        return WWANData.valueOf(getInt(OpIntelAppSettingKeys.WWANData, WWANData.Disabled.getValue()));
    }

    /**
     * Always stores the int form, so after this call getWWANData takes the int path.
     */
    public void putWWANData(final WWANData wwanData) { put(OpIntelAppSettingKeys.WWANData, wwanData.getValue()); }

	
	/**
	 * Fallback 25 matches the value initialize writes on every construction.
	 */
	public int getOfflineDataPointWatermark() { return getInt(OpIntelAppSettingKeys.OfflineDataPointWatermark, OFFLINE_DATA_POINT_WATERMARK_DEFAULT); }

    public void putOfflineDataPointWatermark(final int offlineWatermark) { put(OpIntelAppSettingKeys.OfflineDataPointWatermark, offlineWatermark); }

    public void putDebugTreePlantCount(final int count) { put(OpIntelAppSettingKeys.DebugTreePlantCount, count); }

    public int getDebugTreePlantCount() { return getInt(OpIntelAppSettingKeys.DebugTreePlantCount, 0); }

    public boolean getDebugLogsEnabled() { return getBoolean(OpIntelAppSettingKeys.DebugLogsEnabled, false); }

    public void putDebugLogsEnabled(final boolean debugLogsEnabled) { put(OpIntelAppSettingKeys.DebugLogsEnabled, debugLogsEnabled); }

    /**
     * An absent key reads as 0, which maps to DISCONNECTED.
     */
    public RemoteViewState getRemoteViewState() {
        synchronized (mRemoteViewState) {
            return RemoteViewState.valueOf(getInt(OpIntelAppSettingKeys.RemoteViewState, 0));
        }
    }

    public void putRemoteViewState(final RemoteViewState remoteViewState) {
        synchronized (mRemoteViewState) {
            put(OpIntelAppSettingKeys.RemoteViewState, remoteViewState.getValue());
        }
    }

    public boolean getOnboardingInProgress() { return getBoolean(OpIntelAppSettingKeys.OnboardingInProgress, false); }

    public void putOnboardingInProgress(final boolean onboardingInProgress) { put(OpIntelAppSettingKeys.OnboardingInProgress, onboardingInProgress); }

    /**
     * Parses the stored name with Guava's Enums.getIfPresent; a name with no matching constant
     * leaves DEVICE_TYPE_UNKNOWN.
     */
    public DeviceType getDeviceType() {

        DeviceType deviceType = DeviceType.DEVICE_TYPE_UNKNOWN;
        String deviceTypeStr = getString(OpIntelAppSettingKeys.DeviceType);

        Optional operation = Enums.getIfPresent(DeviceType.class, deviceTypeStr);
        if (operation.isPresent()) {
            deviceType = (DeviceType) operation.orNull();
        }

        return deviceType;
    }

    /**
     * An absent key gives mask 0, so no location reads as enabled.
     */
    public UploadLocations getUploadTo() {

        int locations = getInt(OpIntelAppSettingKeys.UploadTo, 0);
        return new UploadLocations(locations);
    }

    public void putUploadTo(final UploadLocations uploadLocations) { put(OpIntelAppSettingKeys.UploadTo, uploadLocations.getLocations()); }

    /**
     * Stores this one bit alone, replacing any other bits, e.g. putUploadTo(FOGHORN) stores 4 and
     * drops a stored 1.
     */
    public void putUploadTo(final UploadLocation uploadLocation) {put(OpIntelAppSettingKeys.UploadTo, uploadLocation.getValue()); }

    public int getBatteryCutoff() { return getInt(OpIntelAppSettingKeys.BatteryCutoff, BATTERY_CUTOFF_DEFAULT); }

    public void putBatteryCutoff(final int batteryCutoff) { put(OpIntelAppSettingKeys.BatteryCutoff, batteryCutoff); }

    /**
     * Fallback equals the value initialize writes, 120000.
     */
    public int getHeartBeat() { return getInt(OpIntelAppSettingKeys.HeartBeat, HEARTBEAT_DEFAULT * 1000); }

    public void putHeartBeat(final int heartBeat) { put(OpIntelAppSettingKeys.HeartBeat, heartBeat); }

    public boolean getRequiresCharging() { return getBoolean(OpIntelAppSettingKeys.RequiresCharging, true); }

    public void putRequiresCharging(final boolean requiresCharging) { put(OpIntelAppSettingKeys.RequiresCharging, requiresCharging); }

    public boolean getAbuseNotification() { return getBoolean(OpIntelAppSettingKeys.AbuseNotification, false); }

    public void putAbuseNotification(boolean abuseNotification) { put(OpIntelAppSettingKeys.AbuseNotification, abuseNotification); }

    public boolean getAgentAwakeStatus() { return getBoolean(OpIntelAppSettingKeys.AgentAwake, false); }

    public void putAgentAwakeStatus(boolean dozeModeStatus) { put(OpIntelAppSettingKeys.AgentAwake, dozeModeStatus); }

    public void putAgentBatteryOptimization(boolean value) { put(OpIntelAppSettingKeys.AgentBatteryOptimizationStatus, value); }

    public boolean getAgentBatteryOptimizationStatus() { return getBoolean(OpIntelAppSettingKeys.AgentBatteryOptimizationStatus, false); }

    public String getBatterySerialNumber() { return getString(OpIntelAppSettingKeys.BatterySerialNumber, ""); }

    public void putBatterySerialNumber(final String batterySerialNumber) { put(OpIntelAppSettingKeys.BatterySerialNumber, batterySerialNumber); }

    /**
     * When Gson yields null, an empty map is stored and returned, so this method never hands back
     * null; a non-null parse is returned without being stored again.
     */
    public Map<String, SimInfo> getSIMSerialNumberList() {

        Gson gson = new Gson();
        Type simNumbersMap = new TypeToken<Map<String, SimInfo>>() {}.getType();

        Map<String, SimInfo> simNumbersList = gson.fromJson(
                getString(OpIntelAppSettingKeys.SIMSerialNumberList, ""), simNumbersMap);

        if (simNumbersList == null) {
            simNumbersList = new HashMap<>();
            putSIMSerialNumberList(simNumbersList);
        }

        return simNumbersList;
    }

    /**
     * Serializes the whole map with Gson and replaces the stored string.
     */
    public void putSIMSerialNumberList(final Map<String, SimInfo> SIMSerialNumberList) {
        Gson gson = new Gson();
        put(OpIntelAppSettingKeys.SIMSerialNumberList, gson.toJson(SIMSerialNumberList));
    }

    public int getAbuseCount() { return getInt(OpIntelAppSettingKeys.AbuseCount, 0); }

    /**
     * Reads then writes getAbuseCount() + 1, so a missing count becomes 1.
     */
    public void incAbuseCount() { put(OpIntelAppSettingKeys.AbuseCount, getAbuseCount() + 1); }

    /**
     * With the key missing, each call returns the current time rather than a fixed value.
     */
    public long getStartTimestamp() { return getLong(OpIntelAppSettingKeys.StartTimestamp, System.currentTimeMillis()); }

    public void putStartTimestamp() { put(OpIntelAppSettingKeys.StartTimestamp, System.currentTimeMillis()); }

    public boolean getRemoteViewerConsent() { return getBoolean(OpIntelAppSettingKeys.RemoteViewerConsent, false); }

    public void putRemoteViewerConsent(boolean remoteViewerConsent) {
        put(OpIntelAppSettingKeys.RemoteViewerConsent, remoteViewerConsent);
    }

    public boolean getRemoteViewerNotificationBeep() { return getBoolean(OpIntelAppSettingKeys.RemoteViewerNotificationBeep, true); }

    public void putRemoteViewerNotificationBeep(boolean remoteViewerNotificationBeep) {
        put(OpIntelAppSettingKeys.RemoteViewerNotificationBeep, remoteViewerNotificationBeep);
    }

    public boolean getFotaVersionCheck() { return getBoolean(OpIntelAppSettingKeys.FotaVersionCheck, true); }

    public void putFotaVersionCheck(boolean fotaVersionCheck) { put(OpIntelAppSettingKeys.FotaVersionCheck, fotaVersionCheck); }

    public boolean getWlanDiagnostics() { return getBoolean(OpIntelAppSettingKeys.WlanDiagnostics, false); }

    public void putWlanDiagnostics(final boolean wlanDiagnostics) {
        put(OpIntelAppSettingKeys.WlanDiagnostics, wlanDiagnostics);
    }

    public boolean getHighGSensorData_Enabled() { return getBoolean(OpIntelAppSettingKeys.HighGSensorData_Enabled, false); }

    public void putHighGSensorData_Enabled(final boolean highGSensorData_Enabled) {
        put(OpIntelAppSettingKeys.HighGSensorData_Enabled, highGSensorData_Enabled);
    }

    //Model Number
    public String getModelNumber() { return getString(OpIntelAppSettingKeys.Models, ""); }

    public void putModelNumber(final String modelNumber) {
        put(OpIntelAppSettingKeys.Models, modelNumber);
    }

    // Alias Sync
    public void putAliasSync( final boolean aliasSync) { put(OpIntelAppSettingKeys.AliasSync, aliasSync); }

    public boolean getAliasSync() { return getBoolean(OpIntelAppSettingKeys.AliasSync, false); }

    //Alias Path
    public void putAliasPath( final String path) { put(OpIntelAppSettingKeys.AliasPath, path); }

    public String getAliasPath() { return getString(OpIntelAppSettingKeys.AliasPath); }

    /**
     * Reads each listed key live; calling it can store an empty SIM list through
     * getSIMSerialNumberList, and WWANData goes through getWWANData so either storage type prints.
     */
    @Override
    public String toString() {
        return "OpIntelAppSettings {"
                + "AgentCollect=" + getBoolean(OpIntelAppSettingKeys.AgentCollect)
                + ", AgentConnectDirect=" + getInt(OpIntelAppSettingKeys.AgentConnectDirect)
                + ", AgentConnectStagingHub=" + getBoolean(OpIntelAppSettingKeys.AgentConnectStagingHub)
                + ", AgentConnectFoghorn=" + getBoolean(OpIntelAppSettingKeys.AgentConnectFoghorn)
                + ", WiFi=" + getBoolean(OpIntelAppSettingKeys.WiFi)
                + ", Ethernet=" + getBoolean(OpIntelAppSettingKeys.Ethernet)
                + ", WWANData=" + getWWANData()
                + ", RequiresCharging=" + getBoolean(OpIntelAppSettingKeys.RequiresCharging)
                + ", AbuseNotification=" + getBoolean(OpIntelAppSettingKeys.AbuseNotification)
                + ", BatteryCutoff=" + getInt(OpIntelAppSettingKeys.BatteryCutoff)
                + ", OfflineDataPointWatermark=" + getInt(OpIntelAppSettingKeys.OfflineDataPointWatermark)
                + ", Heartbeat=" + getInt(OpIntelAppSettingKeys.HeartBeat)
                + ", Metered=" + getBoolean(OpIntelAppSettingKeys.Metered)
                + ", Unmetered=" + getBoolean(OpIntelAppSettingKeys.Unmetered)
                + ", DeviceType=" + getDeviceType().toString()
                + ", UploadTo=" + getUploadTo().toString()
				+ ", BatterySerialNumber=" + getBatterySerialNumber()
                + ", AbuseCount=" + getAbuseCount()
                + ", StartTimestamp=" + getStartTimestamp()
                + ", SIMSerialNumberList=" + getSIMSerialNumberList().toString()
                + ", RebootRequired=" + getBoolean(OpIntelAppSettingKeys.RebootRequired, false)
                + ", RemoteViewState=" + getInt(OpIntelAppSettingKeys.RemoteViewState, 0)
                + ", RemoteViewConsent=" + getBoolean(OpIntelAppSettingKeys.RemoteViewerConsent, false)
                + ", wlanDiagnostics=" + getBoolean(OpIntelAppSettingKeys.WlanDiagnostics, false)
                + ", agentAwake=" + getBoolean(OpIntelAppSettingKeys.AgentAwake, false)
                + ", RemoteViewerNotificationBeep=" + getBoolean(OpIntelAppSettingKeys.RemoteViewerNotificationBeep, true)
                + ", FotaVersionCheck=" + getBoolean(OpIntelAppSettingKeys.FotaVersionCheck, true)
                + ", ModelNumber=" + getModelNumber()
                + ", AliasSync=" + getAliasSync()
                + ", AliasPath=" + getAliasPath()
                + '}';
    }

    /**
     * Writes toString's text in the platform default charset plus a newline and flushes; a null
     * stream is skipped, an IOException is swallowed, and the stream is left open for the caller
     * to close.
     */
    void toFile(final FileOutputStream outputStream) {
        if (null == outputStream)
            return;

        String contents = this.toString();

        try {
            outputStream.write(contents.getBytes());
            outputStream.write('\n');
            outputStream.flush();
        }
        catch (IOException e) {
            //Ignore
        }
    }
}
