/*
 * Reads battery gauge values from a Linux power_supply sysfs directory and serves them as string
 * or integer Results through the BatteryGaugeBase getters. Each supported getter first calls
 * shouldUpdateBatteryGaugeStats. That call either refreshes the base-class key-value store,
 * reading one sysfs attribute per entry of mIndexToKeyMap, or keeps the cached values while the
 * last refresh is under 15 minutes old. A successful refresh stamps Key.Timestamp with
 * elapsedRealtime, and a failed one sets it to Long.MIN_VALUE so the next getter retries.
 * generateBatteryChangeEvent uses the same reading path but writes a separate copy into
 * batteryMap.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.batterygauge;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.helpers.TypeConverters;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

class TIBQ27000DataPoints extends BatteryGaugeBase {

    /**
     * Sysfs directory; each attribute read is this path plus a suffix such as /charge_now.
     */
    private final static String mBatteryGaugePath = "/sys/class/power_supply/bq27000-battery";

    /**
     * Compile-time switch for the verbose Timber.i messages; the Timber.d logged on a forced
     * refresh does not depend on it.
     */
    private final boolean DBG = false;

    /**
     * Selector codes for the switch in getKeyValue; each one picks a sysfs attribute and a target
     * Key. They must stay distinct and be initialized by literals, because Java accepts only
     * constant expressions such as these final fields as case labels.
     */
    private final int BATTERY_GAUGE_AVG_VCELL_INDEX = 4;
    private final int BATTERY_GAUGE_REPCAP_INDEX = 6;
    private final int BATTERY_GAUGE_FULLCAP_INDEX = 9;
    private final int BATTERY_GAUGE_AVG_CURRENT_INDEX = 10;
    private final int BATTERY_GAUGE_TTE_INDEX = 11;
    private final int BATTERY_GAUGE_CYCLE_COUNT_INDEX = 21;
    private final int BATTERY_GAUGE_REPSOC_INDEX = 22;
    private final int BATTERY_GAUGE_SOH_INDEX = 23;

    /**
     * Filled only by reads with batteryLogs true. generateBatteryChangeEvent returns this same
     * instance on every call, and each successful pass overwrites all eight keys.
     */
    private final HashMap<Key, String> batteryMap;
    /**
     * Maps positions 1 to 8 to the selector codes above; the read loop walks it by position, which
     * fixes the order in which attributes are read.
     */
    private final SparseIntArray mIndexToKeyMap;

    /**
     * batteryMap starts empty, so the map stays empty until the first successful read with
     * batteryLogs true.
     */
    TIBQ27000DataPoints(Context context) {
        super(context);
        this.batteryMap = new HashMap<>();
        this.mIndexToKeyMap = createIndexToKeyMap();
    }

    /**
     * Checks only that the directory exists, not that each attribute named in getKeyValue is
     * present.
     */
    public static boolean pathExists() {
        File file = new File(mBatteryGaugePath);
        return file.exists();
    }

    /**
     * Keys are appended in ascending order, which SparseIntArray.append handles as a tail insert.
     * valueAt then yields codes in key order, so reads go voltage, charge, full charge, current,
     * time to empty, cycle count, capacity, health.
     */
    private SparseIntArray createIndexToKeyMap() {
        SparseIntArray indexToKeyMap = new SparseIntArray();
        indexToKeyMap.append(1, BATTERY_GAUGE_AVG_VCELL_INDEX);
        indexToKeyMap.append(2, BATTERY_GAUGE_REPCAP_INDEX);
        indexToKeyMap.append(3, BATTERY_GAUGE_FULLCAP_INDEX);
        indexToKeyMap.append(4, BATTERY_GAUGE_AVG_CURRENT_INDEX);
        indexToKeyMap.append(5, BATTERY_GAUGE_TTE_INDEX);
        indexToKeyMap.append(6, BATTERY_GAUGE_CYCLE_COUNT_INDEX);
        indexToKeyMap.append(7, BATTERY_GAUGE_REPSOC_INDEX);
        indexToKeyMap.append(8, BATTERY_GAUGE_SOH_INDEX);
        return indexToKeyMap;
    }

    /**
     * Refreshes the base-class store through getKeyValue(false). On failure getKeyValue has
     * already set the timestamp to Long.MIN_VALUE. A successful call with storeLastUpdatedTime
     * false keeps the previous timestamp, so the 15-minute window is not restarted.
     */
    private boolean updateBatteryGaugeStats(boolean storeLastUpdatedTime) {
        boolean success = getKeyValue(false);
        if (success) {
            if (storeLastUpdatedTime) {
                put(Key.Timestamp, SystemClock.elapsedRealtime());
            }

            return true;
        }

        return false;
    }

    /**
     * Returns True when getters may read the store, refreshing it first if needed, and False when
     * a required refresh failed. Synchronized so that the check-and-clear of mForce, and the
     * timestamp test followed by a refresh, each run as one step per instance.
     */
    private synchronized TriState shouldUpdateBatteryGaugeStats() {
        if (mForce) {
            // Cleared before reading, so one force request causes exactly one refresh, even if
            // that refresh fails.
            mForce = false;
            Timber.d("updating BatteryGaugeStats when mForce is set to true");
            boolean success = updateBatteryGaugeStats(true);
            return success ? TriState.True : TriState.False;

        } else {

            long previouslyStoredTimestamp = getLong(Key.Timestamp);

            // Most likely, we've never successfully grabbed this data.
            if (previouslyStoredTimestamp == Long.MIN_VALUE) {
                // A failed read writes Long.MIN_VALUE again, so every later getter call retries
                // until a read succeeds.
                boolean success = updateBatteryGaugeStats(true);
                return success ? TriState.True : TriState.False;
            }

            // We've just rebooted within 15min.
            if (SystemClock.elapsedRealtime() < TimeUnit.MINUTES.toMillis(15)) {
                if (DBG) {
                    Timber.i("We may have just rebooted, returning not available");
                }
                // While elapsedRealtime is below 900,000 ms the store is served without reading
                // sysfs, since a real timestamp was already found above.
                return TriState.True;
            }

            // Cap this value at 15mins. Don't let the value grow if the phone is
            // asleep
            if (previouslyStoredTimestamp > SystemClock.elapsedRealtime()
                    - TimeUnit.MINUTES.toMillis(15)) {
                // We found a time that's recent enough (past 15 min)
                if (DBG) {
                    Timber.i("Device has been powered for less than 15 mins");
                }
                // The stored stamp lies inside the last 15 minutes, so the cached values are used.
                return TriState.True;
            }

            // Reached only when the last stamp is 15 minutes old or more. For example, at
            // elapsedRealtime 3,600,000 ms the cutoff is 2,700,000: a stamp of 3,000,000 lies
            // after it and keeps the cache, while a stamp of 2,000,000 comes here and refreshes.
            boolean success = updateBatteryGaugeStats(true);
            return success ? TriState.True : TriState.False;
        }
    }

    @Override
    public Result<String> getBatteryAvgCurrentAsString() {
        // Every supported getter follows this pattern: False maps to Result.error, Default to
        // currentNotAvailable(true), and otherwise the value is read from the store filled by
        // getKeyValue(false).
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            String val = getString(Key.BatteryAverageCurrent);

            // Current is stored in milliamps after division by 1000. A failed parse is stored as
            // the text "-1", which passes this check.
            if (TextUtils.isEmpty(val)) {
                return Result.error();
            }

            return Result.ok(val);
        }
    }

    @Override
    public Result<Integer> getBatteryAvgCurrentAsInt() {   
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {       
            String val = getString(Key.BatteryAverageCurrent);

            if (TextUtils.isEmpty(val)) {
                return Result.error();
            }

            // -1 is the parse-failure default, so a stored "-1" ends as error, whether it is the
            // conversion marker from setIndexKeyValue or a real reading.
            int intVal = TypeConverters.stringToInt(val, -1);

            if (intVal == -1) {
                return Result.error();
            }

            return Result.ok(intVal);
        }
    }

    @Override
    public Result<String> getBatteryGaugeRepCapAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            // Unlike the integer variant, the string is returned without an empty check, so an
            // empty or "-1" value comes back wrapped in ok.
            return Result.ok(getString(Key.BatteryGaugeRepCap));
        }
    }

    @Override
    public Result<Integer> getBatteryGaugeRepCapAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            // Comes from /charge_now, which the power_supply interface reports in microamp-hours,
            // and is stored divided by 1000; for example 2,345,678 becomes "2345".
            String val = getString(Key.BatteryGaugeRepCap);

            if (TextUtils.isEmpty(val)) {
                return Result.error();
            }

            int intVal = TypeConverters.stringToInt(val, -1);

            if (intVal == -1) {
                return Result.error();
            }

            return Result.ok(intVal);
        }
    }

    @Override
    public Result<String> getBatteryGaugeRepSOCAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            // Capacity is stored unconverted, as the percentage text read from /capacity.
            return Result.ok(getString(Key.BatteryGaugeRepSOC));
        }
    }

    @Override
    public Result<Integer> getBatteryGaugeRepSOCAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            String val = getString(Key.BatteryGaugeRepSOC);

            if (TextUtils.isEmpty(val)) {
                return Result.error();
            }

            int intVal = TypeConverters.stringToInt(val, -1);

            if (intVal == -1) {
                return Result.error();
            }

            return Result.ok(intVal);
        }
    }

    @Override
    public Result<String> getBatteryGaugeAgeAsString() {
        // No attribute is read for this value, so it returns unSupported without calling
        // shouldUpdateBatteryGaugeStats, which leaves the cache and the timestamp untouched.
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeAgeAsInt(){
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeFullCapAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            // Full charge comes from /charge_full and is scaled by 1000 in the same way as the
            // remaining charge.
            return Result.ok(getString(Key.BatteryGaugeFullCap));
        }
    }

    @Override
    public Result<Integer> getBatteryGaugeFullCapAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            String val = getString(Key.BatteryGaugeFullCap);

            if (TextUtils.isEmpty(val)) {
                return Result.error();
            }

            int intVal = TypeConverters.stringToInt(val, -1);

            if (intVal == -1) {
                return Result.error();
            }

            return Result.ok(intVal);
        }
    }

    @Override
    public Result<String> getBatteryGaugeTTEAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            // Time to empty is stored unscaled, in the units of /time_to_empty_now, which are
            // seconds under the power_supply interface.
            return Result.ok(getString(Key.BatteryGaugeTTE));
        }
    }

    @Override
    public Result<Integer> getBatteryGaugeTTEAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            String val = getString(Key.BatteryGaugeTTE);

            if (TextUtils.isEmpty(val)) {
                return Result.error();
            }

            int intVal = TypeConverters.stringToInt(val, -1);

            if (intVal == -1) {
                return Result.error();
            }

            return Result.ok(intVal);
        }
    }

    @Override
    public Result<String> getBatteryGaugeAvgVCellAsString() {

        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            // Voltage comes from /voltage_now in microvolts and is stored in millivolts. Integer
            // division truncates, so 3,987,654 gives "3987".
            return Result.ok(getString(Key.BatteryGaugeAvgVCell));
        }
    }

    @Override
    public Result<Integer> getBatteryGaugeAvgVCellAsInt() {

        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            String val = getString(Key.BatteryGaugeAvgVCell);

            if (TextUtils.isEmpty(val)) {
                return Result.error();
            }

            int intVal = TypeConverters.stringToInt(val, -1);

            if (intVal == -1) {
                return Result.error();
            }

            return Result.ok(intVal);
        }
    }

    @Override
    public Result<String> getBatteryGaugeFullCapNomAsString() {
        // Like the other unsupported getters, returns at once and never triggers a sysfs read.
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeFullCapNomAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeVFSOCAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeVFSOCAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeAtRateAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeAtRateAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeSOHAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            // Health is read from /health_percent and stored without conversion.
            return Result.ok(getString(Key.BatteryGaugeSOH));
        }
    }

    @Override
    public Result<Integer> getBatteryGaugeSOHAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            String val = getString(Key.BatteryGaugeSOH);

            if (TextUtils.isEmpty(val)) {
                return Result.error();
            }

            int intVal = TypeConverters.stringToInt(val, -1);

            if (intVal == -1) {
                return Result.error();
            }

            return Result.ok(intVal);
        }
    }

    @Override
    public Result<String> getBatteryGaugeRemainCapAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeRemainCapAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeSafetyStatusAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeSafetyStatusAsInt() {
        return Result.unSupported();
    }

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
        // Also unsupported; only the eight values listed in mIndexToKeyMap have a sysfs source.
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

    @Override
    public Result<String> getBatteryGaugeCycleCountAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            // Cycle count is stored as the raw text from /cycle_count.
            return Result.ok(getString(Key.CycleCount));
        }
    }

    @Override
    public Result<Integer> getBatteryGaugeCycleCountAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        } else {
            String val = getString(Key.CycleCount);

            if (TextUtils.isEmpty(val)) {
                return Result.error();
            }

            int intVal = TypeConverters.stringToInt(val, -1);

            if (intVal == -1) {
                return Result.error();
            }

            return Result.ok(intVal);
        }
    }

    /**
     * Builds an event snapshot. It first refreshes the shared store without touching the
     * timestamp, then reads every attribute again into batteryMap, so each event costs two full
     * passes over sysfs. Returns null when the second read fails, whatever the first one returned.
     */
    @Override
    public HashMap<Key, String> generateBatteryChangeEvent() {
        // Update the stats now
        updateBatteryGaugeStats(false);

        if (getKeyValue(true)) {
            return batteryMap;
        }

        return null;
    }

    /**
     * Reads all mapped attributes once. With batteryLogs false, values go to the base-class store,
     * and a failure sets Key.Timestamp to Long.MIN_VALUE. With true, values go to batteryMap and
     * the store, including its timestamp, is left alone. Returns true once readBatteryGauge yields
     * non-null, even if single attributes fail to parse.
     */
    private boolean  getKeyValue(boolean batteryLogs ) {

        int iKey;

        if (DBG) {
            Timber.i("reading BatteryGauge Stats");
        }

        // In non-log mode each guard marks the store as never updated, which makes the next
        // shouldUpdateBatteryGaugeStats call refresh.
        if (TextUtils.isEmpty(mBatteryGaugePath)) { 
            if (!batteryLogs){
                put(Key.Timestamp, Long.MIN_VALUE);
            }
            return false;
        }
        if (readBatteryGauge(mBatteryGaugePath) == null) {
            if (!batteryLogs) {
                put(Key.Timestamp, Long.MIN_VALUE);
            }
            return false;
        } else{
            int size = mIndexToKeyMap.size();
            for (int i = 0; i < size; i++) {
                // The switch dispatches on the selector code, not on the position. The last
                // argument says whether the attribute is in micro-units and must be divided by
                // 1000.
                iKey = mIndexToKeyMap.valueAt(i);
                switch (iKey) {

                    case BATTERY_GAUGE_REPCAP_INDEX:
                        setIndexKeyValue(batteryLogs, "/charge_now", Key.BatteryGaugeRepCap, true);
                        break;
                    case BATTERY_GAUGE_AVG_VCELL_INDEX:
                        setIndexKeyValue(batteryLogs, "/voltage_now", Key.BatteryGaugeAvgVCell, true);
                        break;
                    case BATTERY_GAUGE_SOH_INDEX:
                        setIndexKeyValue(batteryLogs,"/health_percent", Key.BatteryGaugeSOH,false);
                        break;
                    case BATTERY_GAUGE_REPSOC_INDEX:
                        setIndexKeyValue(batteryLogs, "/capacity", Key.BatteryGaugeRepSOC, false);
                        break;
                    case BATTERY_GAUGE_AVG_CURRENT_INDEX:
                        setIndexKeyValue(batteryLogs, "/current_now", Key.BatteryAverageCurrent, true);
                        break;
                    case BATTERY_GAUGE_FULLCAP_INDEX:
                        setIndexKeyValue(batteryLogs, "/charge_full", Key.BatteryGaugeFullCap, true);
                        break;
                    case BATTERY_GAUGE_CYCLE_COUNT_INDEX:
                        setIndexKeyValue(batteryLogs,"/cycle_count", Key.CycleCount,false);
                        break;
                    case BATTERY_GAUGE_TTE_INDEX:
                        setIndexKeyValue(batteryLogs, "/time_to_empty_now", Key.BatteryGaugeTTE, false);
                        break;
                }
            }
            return true;
        }

    }

    /**
     * Reads one attribute and stores it under batteryKey. When needConversion is true, the text is
     * parsed as a long, divided by 1000 and written back as text; unparsable input stays -1 and is
     * stored as "-1". When false, the text from getRegisterData is stored exactly as read.
     */
    private void setIndexKeyValue(boolean batteryLogs, String indexPath, Key batteryKey,
                                  boolean needConversion) { 
        long val=-1L;
        String indexValue = getRegisterData(mBatteryGaugePath+indexPath);
        if (needConversion){
            val = TypeConverters.stringToLong(indexValue, -1L);
            // Skipping the division keeps the -1 marker intact, since -1 / 1000 would give 0.
            // Other negative readings truncate toward zero; for example -1,250,000 becomes -1250.
            if (val != -1) {
                val = val / 1000;
            }
        }
        if (needConversion) indexValue=Long.toString(val);
        // The batteryLogs flag picks the reader that sees the value: batteryMap for
        // generateBatteryChangeEvent, or the base-class store for the getters.
        if (batteryLogs)
            batteryMap.put(batteryKey,indexValue);
        else put(batteryKey,indexValue);
    }

}
