/*
 * Reads battery gauge values from files under the sysfs battery power_supply directory and serves
 * them through the battery gauge getters, most of which just report unSupported. initialize maps
 * four keys to file suffixes and gives three of them a scaling step. getKeyValue walks those maps,
 * reads each file through getRegisterData, scales the text and stores it either through put or in
 * batteryMap. Getters first call shouldUpdateBatteryGaugeStats, which rereads every file when a
 * refresh is forced or the stored Timestamp is over 15 minutes old, then read their key back with
 * getString and wrap it in a Result.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.batterygauge;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.helpers.TypeConverters;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

class EDABatteryDataPoints extends BatteryGaugeBase {
    /**
     * File suffix for each readable key, appended to mBatteryGaugePath; its key set decides which
     * keys getKeyValue reads and which keys isNotSupported accepts.
     */
    private final Map<Key, String> Key2Path = new HashMap<>();
    /**
     * Optional scaling applied to a key's raw file text; a key absent here is stored exactly as
     * read.
     */
    private final Map<Key, ValueOperations> Key2Operation = new HashMap<>();
    /**
     * Output of generateBatteryChangeEvent; the same map instance is returned on every call, so
     * later events overwrite its entries and none are ever removed.
     */
    private final HashMap<Key, String> batteryMap = new HashMap<>();
    private final static String mBatteryGaugePath = "/sys/class/power_supply/battery";

    EDABatteryDataPoints(Context context) {
        super(context);
        initialize();
    }

    /**
     * Called once from the constructor, so both lookup maps are complete before any getter runs;
     * the mapped keys are FullCap, CycleCount, MaxVolt and AvgVCell.
     */
    private void initialize() {
        Key2Path.put(Key.BatteryGaugeFullCap, "/charge_full");
        Key2Operation.put(Key.BatteryGaugeFullCap, ValueOperations.DivideBy1000);

        // CycleCount has no operation and is stored as read. MaxVolt and AvgVCell are both divided
        // by 1000 so they share the same scale.
        Key2Path.put(Key.CycleCount, "/cycle_count");
        Key2Path.put(Key.BatteryGaugeMaxVolt, "/voltage_max");
        Key2Path.put(Key.BatteryGaugeAvgVCell, "/voltage_now");

        Key2Operation.put(Key.BatteryGaugeAvgVCell, ValueOperations.DivideBy1000);
        Key2Operation.put(Key.BatteryGaugeMaxVolt, ValueOperations.DivideBy1000);
    }

    /**
     * A key counts as supported only if initialize gave it a file path; only the MaxVolt getters
     * consult this check.
     */
    private boolean isNotSupported(Key key) {
        return Key2Path.get(key) == null;
    }

    /**
     * Rereads every mapped file into the store through getKeyValue(false); with updateCache true
     * it also stamps Timestamp with the current uptime, which restarts the 15-minute window.
     * Storing Long.MIN_VALUE on failure makes the next freshness check skip the cache and try
     * again.
     */
    private boolean updateBatteryGaugeStats(boolean updateCache) {
        if (TextUtils.isEmpty(mBatteryGaugePath)) {
            put(Key.Timestamp, Long.MIN_VALUE);
            return false;
        }
        getKeyValue(false);
        if (updateCache) {
            put(Key.Timestamp, SystemClock.elapsedRealtime());
        }

        return true;
    }

    /**
     * Returns True when cached values are usable or a refresh succeeded and False when the refresh
     * fails. Because it is synchronized, two getters cannot consume mForce or reread the files at
     * the same time on one instance.
     */
    private synchronized TriState shouldUpdateBatteryGaugeStats() {
        if (mForce) {
            // Clearing the flag before refreshing makes one force request cover only the next
            // call.
            mForce = false;
            Timber.d("updating BatteryGaugeStats when mForce is set to true");
            return updateBatteryGaugeStats(true) ? TriState.True : TriState.False;
        }

        long timestamp = getLong(Key.Timestamp);

        // Cached values are reused for 15 minutes after the last update
        if (timestamp != Long.MIN_VALUE) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long cacheTimeout = TimeUnit.MINUTES.toMillis(15L);
            // Within the first 15 minutes of uptime any stored timestamp is taken as fresh, since
            // every reading since boot is younger than the timeout.
            if ((elapsedRealtime < cacheTimeout)) {
                return TriState.True;
            }

            // Example: timestamp 1,000,000 ms and now 1,800,000 gives a cutoff of 900,000, so the
            // cache is reused; at now 1,950,000 the cutoff is 1,050,000 and the files are reread.
            if (timestamp > (elapsedRealtime - cacheTimeout)) {
                return TriState.True;
            }
        }

        // Reached when there is no valid timestamp or the cache has expired.
        return updateBatteryGaugeStats(true) ? TriState.True : TriState.False;
    }

    /**
     * Keys with no file path in initialize have no reading here, so this and the other unSupported
     * getters return without touching the cache or the files.
     */
    @Override
    public Result<String> getBatteryAvgCurrentAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryAvgCurrentAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeRepCapAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeRepCapAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeRepSOCAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeRepSOCAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeAgeAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeAgeAsInt() {
        return Result.unSupported();
    }

    @Override
    public Result<String> getBatteryGaugeFullCapAsString() {
        // The freshness check runs first so getString reads values at most 15 minutes old; a
        // failed refresh becomes an error Result.
        TriState result = shouldUpdateBatteryGaugeStats();
        if (result.equals(TriState.False)) {
            return Result.error();
        }

        if (result.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        // No emptiness check is made here, unlike the MaxVolt string getter, so whatever text is
        // stored is returned as ok.
        return Result.ok(getString(Key.BatteryGaugeFullCap));
    }

    @Override
    public Result<Integer> getBatteryGaugeFullCapAsInt() {
        TriState result = shouldUpdateBatteryGaugeStats();
        if (result.equals(TriState.False)) {
            return Result.error();
        }

        if (result.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        // The stored text is the charge_full value after the DivideBy1000 step set up in
        // initialize.
        String fullCap = getString(Key.BatteryGaugeFullCap);
        if (TextUtils.isEmpty(fullCap)) {
            return Result.error();
        }

        // -1 is the parse fallback, so text that does not parse is an error, and a value that
        // parses to -1 is reported as an error too.
        int fullCapAsInt = TypeConverters.stringToInt(fullCap, -1);
        if (fullCapAsInt == -1) {
            return Result.error();
        } else {
            return Result.ok(fullCapAsInt);
        }
    }

    @Override
    public Result<String> getBatteryGaugeTTEAsString() {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeTTEAsInt() {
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
    public Result<String> getBatteryGaugeAvgVCellAsString() {
        TriState result = shouldUpdateBatteryGaugeStats();
        if (result.equals(TriState.False)) {
            return Result.error();
        }

        if (result.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        return Result.ok(getString(Key.BatteryGaugeAvgVCell));
    }

    @Override
    public Result<Integer> getBatteryGaugeAvgVCellAsInt() {
        TriState result = shouldUpdateBatteryGaugeStats();
        if (result.equals(TriState.False)) {
            return Result.error();
        }

        if (result.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        // Holds the voltage_now reading after the same divide-by-1000 scaling used for MaxVolt.
        String avgCell = getString(Key.BatteryGaugeAvgVCell);
        if (TextUtils.isEmpty(avgCell)) {
            return Result.error();
        }

        int avgCellAsInt = TypeConverters.stringToInt(avgCell, -1);
        if (avgCellAsInt == -1) {
            return Result.error();
        } else {
            return Result.ok(avgCellAsInt);
        }
    }

    @Override
    public Result<String> getBatteryGaugeFullCapNomAsString() {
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
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeSOHAsInt() {
        return Result.unSupported();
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
        // Checked before the freshness check so an unmapped key returns unSupported without
        // rereading any files.
        if (isNotSupported(Key.BatteryGaugeMaxVolt)) {
            return Result.unSupported();
        }

        TriState result = shouldUpdateBatteryGaugeStats();
        if (result.equals(TriState.False)) {
            return Result.error();
        }

        if (result.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String maxVolt = getString(Key.BatteryGaugeMaxVolt);
        // An empty stored value is turned into an error here rather than an ok with empty text.
        if (TextUtils.isEmpty(maxVolt)) {
            return Result.error();
        }
        return Result.ok(maxVolt);
    }

    @Override
    public Result<Integer> getBatteryGaugeMaxVoltAsInt() {
        if (isNotSupported(Key.BatteryGaugeMaxVolt)) {
            return Result.unSupported();
        }

        TriState result = shouldUpdateBatteryGaugeStats();
        if (result.equals(TriState.False)) {
            return Result.error();
        }

        if (result.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String maxVolt = getString(Key.BatteryGaugeMaxVolt);
        if (TextUtils.isEmpty(maxVolt)) {
            return Result.error();
        }

        int maxVoltAsInt = TypeConverters.stringToInt(maxVolt, -1);
        if (maxVoltAsInt == -1) {
            return Result.error();
        } else {
            return Result.ok(maxVoltAsInt);
        }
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

    @Override
    public Result<String> getBatteryGaugeCycleCountAsString() {
        TriState result = shouldUpdateBatteryGaugeStats();
        if (result.equals(TriState.False)) {
            return Result.error();
        }
        if (result.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        // CycleCount has no scaling step, so this is the cycle_count text as getRegisterData
        // returned it.
        return Result.ok(getString(Key.CycleCount));
    }

    @Override
    public Result<Integer> getBatteryGaugeCycleCountAsInt() {
        TriState result = shouldUpdateBatteryGaugeStats();
        if (result.equals(TriState.False)) {
            return Result.error();
        }
        if (result.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        String cycleCount = getString(Key.CycleCount);
        if (TextUtils.isEmpty(cycleCount)) {
            return Result.error();
        }

        int cycleCountAsInt = TypeConverters.stringToInt(cycleCount, -1);
        if (cycleCountAsInt == -1) {
            return Result.error();
        } else {
            return Result.ok(cycleCountAsInt);
        }
    }

    /**
     * This function generates an event with the current battery values.
     * It returns all supported keys with their freshly read values
     *
     * @return HashMap<Key, String>
     */
    @Override
    public HashMap<Key, String> generateBatteryChangeEvent() {
        // Returns null rather than an empty map when there is no gauge directory, so callers must
        // check for null.
        if (TextUtils.isEmpty(mBatteryGaugePath)) {
            return null;
        }

        // Passing false refreshes the stored values without moving Timestamp, so events never
        // extend the getters' 15-minute window; the files are then read a second time to fill
        // batteryMap.
        updateBatteryGaugeStats(false);
        getKeyValue(true);

        return batteryMap;
    }

    /**
     * Reads each mapped key's file and stores the scaled text in batteryMap when event is true,
     * otherwise through put. Example: FullCap reads /sys/class/power_supply/battery/charge_full
     * and divides the text by 1000. Iteration follows HashMap order, so keys are read in no fixed
     * order.
     */
    private void getKeyValue(boolean event) {
        for (Key key : Key2Path.keySet()) {
            String path = mBatteryGaugePath + Key2Path.get(key);
            String value = getRegisterData(path);

            // The null check is needed because a switch on a null enum throws
            // NullPointerException; any operation other than the two cases leaves the value as
            // read.
            if (Key2Operation.get(key) != null) {
                switch (Key2Operation.get(key)) {
                    case DivideBy100:
                        value = divideBy100(value);
                        break;
                    case DivideBy1000:
                        value = divideBy1000(value);
                        break;
                }
            }

            if (event) {
                batteryMap.put(key, value);
            } else {
                put(key, value);
            }
        }
    }
}
