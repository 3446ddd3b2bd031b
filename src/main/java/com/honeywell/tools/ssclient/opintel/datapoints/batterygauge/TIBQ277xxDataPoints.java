/*
 * Reads battery gauge readings for several device models from one sysfs text file and serves them
 * through typed getters backed by a 15-minute cache. The constructor picks the file path from the
 * device type. getKeyValue reads the file through readBatteryGauge, splits it into semicolon
 * entries, and copies the fourth colon field of selected entries either into the inherited
 * key-value store or into batteryMap. Each supported getter first calls
 * shouldUpdateBatteryGaugeStats, which rereads the file when forced, when the stored timestamp is
 * Long.MIN_VALUE, or when the stored timestamp is older than 15 minutes; the getter then reads the
 * cached string. generateBatteryChangeEvent rereads the file without those cache rules and hands
 * back batteryMap.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.batterygauge;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.helpers.TypeConverters;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Relies on BatteryGaugeBase for the key-value store (put, getString, getLong), the mForce flag
 * and readBatteryGauge. This class decides when a read happens and which file entry feeds which
 * key.
 */
class TIBQ277xxDataPoints extends BatteryGaugeBase {
    /**
     * These are zero-based positions of entries in the semicolon-split gauge file. Each value is
     * used as an array index into infDataArray and also as a case label in getKeyValue, so it must
     * stay a constant expression. Changing a value moves which entry feeds that key.
     */
    private final int BATTERY_GAUGE_AT_RATE_INDEX = 1;
    private final int BATTERY_GAUGE_UNFILTERED_SOC_INDEX = 2;
    private final int BATTERY_GAUGE_AVG_VCELL_INDEX = 4;
    private final int BATTERY_GAUGE_FLAGS_INDEX = 5;
    private final int BATTERY_GAUGE_REPCAP_INDEX = 6;
    private final int BATTERY_GAUGE_FULL_CAP_NOM_INDEX = 7;
    private final int BATTERY_GAUGE_REMAIN_CAP_INDEX = 8;
    private final int BATTERY_GAUGE_FULLCAP_INDEX = 9;
    private final int BATTERY_GAUGE_AVG_CURRENT_INDEX = 10;
    private final int BATTERY_GAUGE_TTE_INDEX = 11;
    private final int BATTERY_GAUGE_SAFETY_STATUS_INDEX = 13;
    private final int BATTERY_GAUGE_CYCLE_COUNT_INDEX = 21;
    private final int BATTERY_GAUGE_REPSOC_INDEX = 22;
    private final int BATTERY_GAUGE_SOH_INDEX = 23;
    /**
     * Set once by the constructor from the device type. An empty string marks a model with no
     * known file and makes every read fail at the first check in getKeyValue.
     */
    private final String mBatteryGaugePath;
    private final OpIntelAppSettings.DeviceType mDeviceType;
    /**
     * These are the candidate gauge files. The constructor assigns one per device model, and
     * pathExists probes all three.
     */
    private static final String bq27xxxGaugePath = "/sys/devices/platform/bq27xxx-test/bq27742_inf";
    private static final String bq27541GaugePath = "/sys/devices/platform/bq27541-test/hsm_inf";
    private static final String bq27742GaugePath = "/sys/devices/platform/bq27742-test/hsm_inf";

    /**
     * Maps a loop position 0..13 to an entry index, which fixes the order in which getKeyValue
     * visits the entries.
     */
    private final SparseIntArray mIndexToKeyMap;
    /**
     * Target of getKeyValue(true). It is built once and reused, so each event overwrites the
     * values held in the same map that generateBatteryChangeEvent returns.
     */
    private final HashMap<BatteryGaugeBase.Key, String> batteryMap;

    TIBQ277xxDataPoints(Context context, OpIntelAppSettings.DeviceType deviceType){
        super(context);

        mIndexToKeyMap = createIndexToKeyMap();
        batteryMap = new HashMap<>();
        mDeviceType = deviceType;

        // Models that share a gauge file are grouped by fall-through. A model missing from every
        // group reaches default and gets an empty path, so every attempt to read its file fails in
        // getKeyValue instead of touching the filesystem.
        switch (deviceType) {
            case DEVICE_TYPE_EDA50K:
            case DEVICE_TYPE_EDA50:
            case DEVICE_TYPE_EDA51K:
            case DEVICE_TYPE_EDA51:
            case DEVICE_TYPE_EDA70:
            case DEVICE_TYPE_D75E:
            case DEVICE_TYPE_EDA71_G:
                mBatteryGaugePath = bq27541GaugePath;
                break;

            case DEVICE_TYPE_CT60:
            case DEVICE_TYPE_EDA52:
            case DEVICE_TYPE_EDA5S:
            case DEVICE_TYPE_EDA57:
            case DEVICE_TYPE_EDA10A:
            case DEVICE_TYPE_EDA56:
                mBatteryGaugePath = TIBQ277xxDataPoints.bq27xxxGaugePath;
                break;
            //CT50
            case DEVICE_TYPE_CT50:
                mBatteryGaugePath = bq27742GaugePath;
                break;
            default:
                mBatteryGaugePath = "";
                break;
        }
    }

    /**
     * Reports whether any of the three known gauge files is present, checking them in a fixed
     * order and stopping at the first hit. It is static and ignores the device type, so a true
     * result does not show that the file chosen by the constructor exists.
     */
    public static boolean pathExists() {
        File batteryBQ27XXX = new File(bq27xxxGaugePath);
        if (batteryBQ27XXX.exists()) {
            return true;
        }

        File batteryBQ27541 = new File(bq27541GaugePath);
        if (batteryBQ27541.exists()) {
            return true;
        }

        File batteryBQ27742 = new File(bq27742GaugePath);
        return batteryBQ27742.exists();

    }

    /**
     * Keys run 0..13 in ascending order, which lets append add each pair at the end and lets
     * getKeyValue fetch them with get(i) for i below size(). Entry indices 0, 3, 12 and 14 to 20
     * are not listed, so those entries are never read.
     */
    private SparseIntArray createIndexToKeyMap() {
        SparseIntArray map = new SparseIntArray();

        map.append(0, BATTERY_GAUGE_AT_RATE_INDEX);
        map.append(1, BATTERY_GAUGE_UNFILTERED_SOC_INDEX);
        map.append(2, BATTERY_GAUGE_AVG_VCELL_INDEX);
        map.append(3, BATTERY_GAUGE_FLAGS_INDEX);
        map.append(4, BATTERY_GAUGE_REPCAP_INDEX);
        map.append(5, BATTERY_GAUGE_FULL_CAP_NOM_INDEX);
        map.append(6, BATTERY_GAUGE_REMAIN_CAP_INDEX);
        map.append(7, BATTERY_GAUGE_FULLCAP_INDEX);
        map.append(8, BATTERY_GAUGE_AVG_CURRENT_INDEX);
        map.append(9, BATTERY_GAUGE_TTE_INDEX);
        map.append(10, BATTERY_GAUGE_SAFETY_STATUS_INDEX);
        map.append(11, BATTERY_GAUGE_CYCLE_COUNT_INDEX);
        map.append(12, BATTERY_GAUGE_REPSOC_INDEX);
        map.append(13, BATTERY_GAUGE_SOH_INDEX);

        return map;
    }

    /**
     * Refreshes the inherited store from the gauge file. With updateTimeController true, a
     * successful read also stores the current uptime as the cache timestamp. With false, the
     * values change but the timestamp, and so the 15-minute window, stays as it was. A failed read
     * returns before the timestamp step and leaves the Long.MIN_VALUE that getKeyValue wrote.
     */
    private boolean updateBatteryGaugeStats(boolean updateTimeController) {
        if (getKeyValue(false) == false) {
            return false;
        }

        if (updateTimeController) {
            put(BatteryGaugeBase.Key.Timestamp, SystemClock.elapsedRealtime());
        }

        return true;
    }

    /**
     * Returns True when the store holds values the caller may use and False when a needed reread
     * failed. It is synchronized so that testing and clearing mForce, the age check and the
     * refresh happen as one step for threads calling the getters concurrently.
     */
    private synchronized TriState shouldUpdateBatteryGaugeStats() {
        if (mForce) {
            // The flag is cleared before the read, so a failed forced read is not retried as
            // forced. The Long.MIN_VALUE timestamp left by that failure still makes the next call
            // reread.
            mForce = false;

            Timber.d("updating BatteryGaugeStats when mForce is set to true");
            return updateBatteryGaugeStats(true) ? TriState.True : TriState.False;
        } else {
            long timeInMillis = getLong(Key.Timestamp);

            // Long.MIN_VALUE is the marker getKeyValue writes after a failed read in store mode.
            // It skips both age checks, so the call falls through to a reread.
            if (timeInMillis != Long.MIN_VALUE) {
                long currentTimeInMillis = SystemClock.elapsedRealtime();

                // During the first 15 minutes of uptime any stored timestamp counts as fresh. Past
                // this check, the subtraction in the next condition cannot go below zero.
                if (currentTimeInMillis < TimeUnit.MINUTES.toMillis(15)) {
                    return TriState.True;
                }

                // Example: a timestamp of 1,000,000 ms with an uptime of 1,500,000 ms gives
                // 1,000,000 > 600,000, so the cache is used. At an uptime of 2,000,000 ms the test
                // becomes 1,000,000 > 1,100,000, which fails, so the file is reread.
                if (timeInMillis > currentTimeInMillis - TimeUnit.MINUTES.toMillis(15)) {
                    return TriState.True;
                }
            }

            // Reached with the marker timestamp or an expired one; a successful reread also stamps
            // the new time.
            return updateBatteryGaugeStats(true) ? TriState.True : TriState.False;
        }
    }

    /**
     * Follows the pattern of the supported getters: False from the cache check becomes an error
     * result and Default becomes currentNotAvailable(true). The text comes from entry 10, and an
     * empty or null cached value is turned into an error here as well.
     */
    @Override
    public Result<String> getBatteryAvgCurrentAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.BatteryAverageCurrent);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        return Result.ok(value);
    }

    /**
     * Parses the cached text with a fallback of -1 and treats -1 as failure. A stored reading of
     * exactly -1 is therefore reported as an error, not as a value.
     */
    @Override
    public Result<Integer> getBatteryAvgCurrentAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.BatteryAverageCurrent);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int iValue = TypeConverters.stringToInt(value, -1);

        if (iValue == -1) {
            return Result.error();
        }

        return Result.ok(iValue);
    }

    /**
     * The cached text from entry 6 is wrapped as it is, with no emptiness check, so whatever
     * getString returns for the key comes back inside ok.
     */
    @Override
    public Result<String> getBatteryGaugeRepCapAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        return Result.ok(getString(BatteryGaugeBase.Key.BatteryGaugeRepCap));
    }

    /**
     * Empty text is rejected first. After that, the -1 returned for text that fails to parse
     * cannot be told apart from a real -1, and both end as error.
     */
    @Override
    public Result<Integer> getBatteryGaugeRepCapAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if(triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.BatteryGaugeRepCap);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int iValue = TypeConverters.stringToInt(value, -1);

        if (iValue == -1) {
            return Result.error();
        }

        return Result.ok(iValue);
    }

    /**
     * RepSOC is filled from entry 22 by getKeyValue. Like the other plain string getters, it does
     * not check for empty text.
     */
    @Override
    public Result<String> getBatteryGaugeRepSOCAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        return Result.ok(getString(BatteryGaugeBase.Key.BatteryGaugeRepSOC));
    }

    /**
     * Same parse rule as the other int getters, applied to the entry 22 text.
     */
    @Override
    public Result<Integer> getBatteryGaugeRepSOCAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.BatteryGaugeRepSOC);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int iValue = TypeConverters.stringToInt(value, -1);

        if (iValue == -1) {
            return Result.error();
        }

        return Result.ok(iValue);
    }

    /**
     * This layout has no entry for this key, so the method reports unsupported without touching
     * the cache or the file.
     */
    @Override
    public Result<String> getBatteryGaugeAgeAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeAgeAsInt() {
        return Result.unSupported();
    }

    /**
     * Full capacity is copied from entry 9 by getKeyValue.
     */
    @Override
    public Result<String> getBatteryGaugeFullCapAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        return Result.ok(getString(BatteryGaugeBase.Key.BatteryGaugeFullCap));
    }

    @Override
    public Result<Integer> getBatteryGaugeFullCapAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.BatteryGaugeFullCap);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int iValue = TypeConverters.stringToInt(value, -1);

        if (iValue == -1) {
            return Result.error();
        }

        return Result.ok(iValue);
    }

    /**
     * Unlike the other keys, the TTE value is not the raw file text. getKeyValue parses entry 11
     * and stores it already multiplied by 60.
     */
    @Override
    public Result<String> getBatteryGaugeTTEAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        return Result.ok(getString(BatteryGaugeBase.Key.BatteryGaugeTTE));
    }

    /**
     * A stored "-1" here is either a real -1 or a failed parse in getKeyValue, which skips the
     * scaling for that fallback. Both come back as error.
     */
    @Override
    public Result<Integer> getBatteryGaugeTTEAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.BatteryGaugeTTE);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int iValue = TypeConverters.stringToInt(value, -1);

        if (iValue == -1) {
            return Result.error();
        }

        return Result.ok(iValue);
    }

    /**
     * Average cell value is copied from entry 4.
     */
    @Override
    public Result<String> getBatteryGaugeAvgVCellAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        return Result.ok(getString(BatteryGaugeBase.Key.BatteryGaugeAvgVCell));
    }

    @Override
    public Result<Integer> getBatteryGaugeAvgVCellAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.BatteryGaugeAvgVCell);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int iValue = TypeConverters.stringToInt(value, -1);

        if (iValue == -1) {
            return Result.error();
        }

        return Result.ok(iValue);
    }

    /**
     * Nominal full capacity is copied from entry 7.
     */
    @Override
    public Result<String> getBatteryGaugeFullCapNomAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        return Result.ok(getString(BatteryGaugeBase.Key.BatteryGaugeFullCapNom));
    }

    @Override
    public Result<Integer> getBatteryGaugeFullCapNomAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.BatteryGaugeFullCapNom);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int iValue = TypeConverters.stringToInt(value, -1);

        if (iValue == -1) {
            return Result.error();
        }

        return Result.ok(iValue);
    }

    /**
     * The VFSOC key is filled from entry 2, the position named BATTERY_GAUGE_UNFILTERED_SOC_INDEX.
     */
    @Override
    public Result<String> getBatteryGaugeVFSOCAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        return Result.ok(getString(BatteryGaugeBase.Key.BatteryGaugeVFSOC));
    }

    @Override
    public Result<Integer> getBatteryGaugeVFSOCAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.BatteryGaugeVFSOC);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int iValue = TypeConverters.stringToInt(value, -1);

        if (iValue == -1) {
            return Result.error();
        }

        return Result.ok(iValue);
    }

    /**
     * AtRate is copied from entry 1, the first entry getKeyValue visits.
     */
    @Override
    public Result<String> getBatteryGaugeAtRateAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        return Result.ok(getString(BatteryGaugeBase.Key.BatteryGaugeAtRate));
    }

    @Override
    public Result<Integer> getBatteryGaugeAtRateAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.BatteryGaugeAtRate);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int iValue = TypeConverters.stringToInt(value, -1);

        if (iValue == -1) {
            return Result.error();
        }

        return Result.ok(iValue);
    }

    /**
     * SOH is copied from entry 23, the highest index read, which sets the minimum number of
     * entries the file must have.
     */
    @Override
    public Result<String> getBatteryGaugeSOHAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        return Result.ok(getString(BatteryGaugeBase.Key.BatteryGaugeSOH));
    }

    @Override
    public Result<Integer> getBatteryGaugeSOHAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.BatteryGaugeSOH);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int iValue = TypeConverters.stringToInt(value, -1);

        if (iValue == -1) {
            return Result.error();
        }

        return Result.ok(iValue);
    }

    /**
     * Remaining capacity is copied from entry 8.
     */
    @Override
    public Result<String> getBatteryGaugeRemainCapAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        return Result.ok(getString(BatteryGaugeBase.Key.BatteryGaugeRemainCap));
    }

    @Override
    public Result<Integer> getBatteryGaugeRemainCapAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.BatteryGaugeRemainCap);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int iValue = TypeConverters.stringToInt(value, -1);

        if (iValue == -1) {
            return Result.error();
        }

        return Result.ok(iValue);
    }

    /**
     * Safety status is copied from entry 13 as plain text; no bit decoding happens in this class.
     */
    @Override
    public Result<String> getBatteryGaugeSafetyStatusAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        return Result.ok(getString(BatteryGaugeBase.Key.BatteryGaugeSafetyStatus));
    }

    @Override
    public Result<Integer> getBatteryGaugeSafetyStatusAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.BatteryGaugeSafetyStatus);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int iValue = TypeConverters.stringToInt(value, -1);

        if (iValue == -1) {
            return Result.error();
        }

        return Result.ok(iValue);
    }

    /**
     * This getter and every following one down to the VFOCV pair return unsupported at once and
     * never trigger a file read or a cache refresh.
     */
    @Override
    public Result<String> getBatteryGaugeMixSOCAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeMixSOCAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeAvSOCAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeAvSOCAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeMixCapAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeMixCapAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeFullSocThrAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeFullSocThrAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeDesignCapAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeDesignCapAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeMaxTempAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeMaxTempAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeMinTempAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeMinTempAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeMaxVoltAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeMaxVoltAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeMinVoltAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeMinVoltAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeMaxCurrAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeMaxCurrAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeMinCurrAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeMinCurrAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeAvCapAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeAvCapAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeTTFAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeTTFAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeFullCapRepAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeFullCapRepAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeAgeForecastAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeAgeForecastAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeTimerHAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeTimerHAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeAtTTEAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeAtTTEAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeVFOCVAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeVFOCVAsInt() {
        return Result.unSupported();
    }

    /**
     * Cycle count is copied from entry 21.
     */
    @Override
    public Result<String> getBatteryGaugeCycleCountAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        return Result.ok(getString(BatteryGaugeBase.Key.CycleCount));
    }

    @Override
    public Result<Integer> getBatteryGaugeCycleCountAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();

        if (triState.equals(TriState.False)) {
            return Result.error();
        }
        else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String value = getString(BatteryGaugeBase.Key.CycleCount);

        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int iValue = TypeConverters.stringToInt(value, -1);

        if (iValue == -1) {
            return Result.error();
        }

        return Result.ok(iValue);
    }

    /**
     * First refreshes the inherited store without moving the cache timestamp, then reads the file
     * a second time into batteryMap. Only the second read decides the result: it returns the
     * batteryMap field itself, or null when the path is empty or readBatteryGauge returns null. A
     * caller holding the map sees its values replaced by the next event.
     */
    @Override
    public HashMap<Key, String> generateBatteryChangeEvent() {
        updateBatteryGaugeStats(false);

        if (getKeyValue(true)) {
            return batteryMap;
        }

        return null;
    }

    /**
     * Copies selected entries into the inherited store when updateBatteryMap is false, or into
     * batteryMap when it is true. The file must split into at least 24 semicolon entries, and each
     * entry read must have at least four colon fields; otherwise the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean getKeyValue(boolean updateBatteryMap) {
        if (TextUtils.isEmpty(mBatteryGaugePath)) {
            if (updateBatteryMap == false) {
                // Only store mode writes the marker timestamp, so a failed event read leaves the
                // getters' cache window as it was.
                put(BatteryGaugeBase.Key.Timestamp, Long.MIN_VALUE);
            }

            return false;
        }

        String batteryInfo = readBatteryGauge(mBatteryGaugePath);

        if (batteryInfo == null) {
            if (updateBatteryMap == false) {
                put(BatteryGaugeBase.Key.Timestamp, Long.MIN_VALUE);
            }

            return false;
        }

        // Example: text of the form a:b:c:v0;a:b:c:v1;... gives infDataArray[1] = "a:b:c:v1", and
        // setIndexKeyValue stores v1 under BatteryGaugeAtRate.
        String[] infDataArray = batteryInfo.split(";");
        int count = mIndexToKeyMap.size();

        for (int i = 0; i < count; i++) {
            // Because the map's keys are exactly 0..count-1, get(i) returns the entry index for
            // position i. The visiting order comes from the map, not from the order of the cases.
            int index = mIndexToKeyMap.get(i);

            // Entry 5 (BATTERY_GAUGE_FLAGS_INDEX) is in the map but has no case here, so it is
            // visited and skipped without storing anything.
            switch (index) {
                case BATTERY_GAUGE_AT_RATE_INDEX:
                    setIndexKeyValue(updateBatteryMap, infDataArray, index, BatteryGaugeBase.Key.BatteryGaugeAtRate);
                    break;

                case BATTERY_GAUGE_UNFILTERED_SOC_INDEX:
                    setIndexKeyValue(updateBatteryMap, infDataArray, index, BatteryGaugeBase.Key.BatteryGaugeVFSOC);
                    break;

                case BATTERY_GAUGE_AVG_VCELL_INDEX:
                    setIndexKeyValue(updateBatteryMap, infDataArray, index, BatteryGaugeBase.Key.BatteryGaugeAvgVCell);
                    break;

                case BATTERY_GAUGE_REPCAP_INDEX:
                    setIndexKeyValue(updateBatteryMap, infDataArray, index, BatteryGaugeBase.Key.BatteryGaugeRepCap);
                    break;

                case BATTERY_GAUGE_FULL_CAP_NOM_INDEX:
                    setIndexKeyValue(updateBatteryMap, infDataArray, index, BatteryGaugeBase.Key.BatteryGaugeFullCapNom);
                    break;

                case BATTERY_GAUGE_REMAIN_CAP_INDEX:
                    setIndexKeyValue(updateBatteryMap, infDataArray, index, BatteryGaugeBase.Key.BatteryGaugeRemainCap);
                    break;

                case BATTERY_GAUGE_FULLCAP_INDEX:
                    setIndexKeyValue(updateBatteryMap, infDataArray, index, BatteryGaugeBase.Key.BatteryGaugeFullCap);
                    break;

                case BATTERY_GAUGE_AVG_CURRENT_INDEX:
                    setIndexKeyValue(updateBatteryMap, infDataArray, index, BatteryGaugeBase.Key.BatteryAverageCurrent);
                    break;

                case BATTERY_GAUGE_TTE_INDEX:
                    // Parses the fourth colon field as a long with a fallback of -1 instead of
                    // copying the raw text. For example, a field of 45 becomes 2700 after the
                    // scaling below.
                    long timeToEmp = TypeConverters.stringToLong(infDataArray[index].split(":")[3], -1);

                    // The fallback is left unscaled, so a failed parse is stored as "-1" rather
                    // than "-60".
                    if (timeToEmp != -1) {
                        timeToEmp *= 60;
                    }

                    // This picks the same target as setIndexKeyValue, done inline because this
                    // value is computed rather than copied.
                    if (updateBatteryMap) {
                        batteryMap.put(BatteryGaugeBase.Key.BatteryGaugeTTE, Long.toString(timeToEmp));
                    } else {
                        put(BatteryGaugeBase.Key.BatteryGaugeTTE, Long.toString(timeToEmp));
                    }
                    break;

                case BATTERY_GAUGE_SAFETY_STATUS_INDEX:
                    setIndexKeyValue(updateBatteryMap, infDataArray, index, BatteryGaugeBase.Key.BatteryGaugeSafetyStatus);
                    break;

                case BATTERY_GAUGE_CYCLE_COUNT_INDEX:
                    setIndexKeyValue(updateBatteryMap, infDataArray, index, BatteryGaugeBase.Key.CycleCount);
                    break;

                case BATTERY_GAUGE_REPSOC_INDEX:
                    setIndexKeyValue(updateBatteryMap, infDataArray, index, BatteryGaugeBase.Key.BatteryGaugeRepSOC);
                    break;

                case BATTERY_GAUGE_SOH_INDEX:
                    setIndexKeyValue(updateBatteryMap, infDataArray, index, BatteryGaugeBase.Key.BatteryGaugeSOH);
                    break;
            }
        }

        return true;
    }

    /**
     * Copies the fourth colon field of entry index into the chosen target under key. The text is
     * stored as is, without trimming or parsing.
     */
    private void setIndexKeyValue(boolean updateBatteryMap, String[] infDataArray, int index, BatteryGaugeBase.Key key) {

        // Each entry is colon-separated; the value is the fourth field
        String[] keyValue = infDataArray[index].split(":");

        // Writing to batteryMap leaves the store untouched and the other way round, so values read
        // for an event never replace the getters' cached values.
        if (updateBatteryMap) {
            batteryMap.put(key, keyValue[3]);
        } else {
            put(key, keyValue[3]);
        }
    }
}
