/*
 * Reads battery gauge values from the smart_battery power_supply directory in sysfs and serves
 * them as Result values for the BatteryGaugeBase contract. The constructor reads jeita_cfg_name to
 * pick a bq27 or max17201 layout. initialize then fills Key2Path with a file suffix per key and
 * Key2Operation with scaling per key. Each getter first calls shouldUpdateBatteryGaugeStats, which
 * rereads every mapped file through getKeyValue at most once per 15 minutes unless mForce is set,
 * and then returns the cached value. generateBatteryChangeEvent instead fills the separate
 * batteryMap with a fresh read.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.batterygauge;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.helpers.TypeConverters;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

class SmartBatteryDataPoints extends BatteryGaugeBase {

    /**
     * Base sysfs directory; every Key2Path suffix is appended to it directly, so each suffix must
     * begin with a slash.
     */
    private static final String mBatteryGaugePath =
            "/sys/class/power_supply/smart_battery";
    /**
     * Read only by getManufacturedDate, outside the Key2Path refresh cycle and its 15-minute
     * cache.
     */
    private static final String MANUFACTURING_DATE_PATH =
            mBatteryGaugePath + "/manfctrdate";
    /**
     * Stored in mBatteryCFGName whenever the config name does not contain BATTERY_BQ27xxx,
     * including when nothing could be read.
     */
    private static final String BATTERY_MAX17201 =  "max17201";
    /**
     * Matched as a substring of the jeita_cfg_name contents, so any name containing bq27 selects
     * the bq27 layout.
     */
    private static final String BATTERY_BQ27xxx =  "bq27";

    /**
     * Maps each key to its file suffix. A key is supported exactly when it has an entry here;
     * entries are added only in initialize, so the set is fixed once the object is built.
     */
    private final Map<Key, String> Key2Path = new HashMap<>();
    /**
     * Optional post-processing per key, applied by getKeyValue after the raw read; keys with no
     * entry keep the raw string.
     */
    private final Map<Key, ValueOperations> Key2Operation = new HashMap<>();
    /**
     * Snapshot returned by generateBatteryChangeEvent, kept apart from the base-class store the
     * getters read. The same instance is handed out on every event and overwritten by the next
     * one.
     */
    private final HashMap<Key, String> batteryMap = new HashMap<>();
    private final OpIntelAppSettings.DeviceType mDeviceType;
    private final String mBatteryCFGName;

    /**
     * The gauge family must be known before initialize runs, because initialize branches on
     * mBatteryCFGName; both fields are final, so the layout cannot change after construction.
     */
    SmartBatteryDataPoints(Context context, OpIntelAppSettings.DeviceType deviceType) {
        super(context);
        mDeviceType = deviceType;
        String cfgName_path = mBatteryGaugePath + "/jeita_cfg_name";
        final String cfgName = getRegisterData(cfgName_path);
        // Example: a config name containing bq27 selects BATTERY_BQ27xxx; a null read or any other
        // text selects BATTERY_MAX17201.
        mBatteryCFGName = cfgName != null && cfgName.contains(BATTERY_BQ27xxx)?BATTERY_BQ27xxx:BATTERY_MAX17201;
        initialize();
    }

    /**
     * Static, so a caller can test for the smart_battery directory before constructing an
     * instance.
     */
    static boolean pathExists() {
        return new File(mBatteryGaugePath).exists();
    }

    /**
     * Builds the key tables in an order where later puts replace earlier ones: CycleCount gets
     * DivideBy100 on Android O and later, and the last block can replace that with None. The
     * capacity, voltage, time-to-empty, charge level, age, cycle count and design capacity files
     * are mapped in both layouts; the other keys are mapped only for max17201.
     */
    private void initialize() {
        Key2Path.put(Key.BatteryGaugeRepCap, "/charge_now");
        Key2Path.put(Key.BatteryGaugeFullCap, "/charge_full");
        Key2Path.put(Key.BatteryGaugeAvgVCell, "/voltage_now");
        Key2Path.put(Key.BatteryGaugeTTE, "/time_to_empty_now");
        Key2Path.put(Key.BatteryGaugeRepSOC, "/capacity");
        Key2Path.put(Key.BatteryGaugeSOH, "/age");
        Key2Path.put(Key.CycleCount, "/cycle_count");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Key2Operation.put(Key.CycleCount, ValueOperations.DivideBy100);
        }
        Key2Path.put(Key.BatteryGaugeDesignCap, "/charge_full_design");
        // Only the max17201 layout maps TTF, average current, the temperature, voltage and current
        // extremes, and the timeh counter; on a bq27 gauge these keys stay unmapped and their
        // getters return unSupported.
        if(mBatteryCFGName.equals(BATTERY_MAX17201)){
            Key2Path.put(Key.BatteryGaugeTTF, "/time_to_full_now");
            Key2Path.put(Key.BatteryAverageCurrent, "/current_avg");
            Key2Operation.put(Key.BatteryAverageCurrent, ValueOperations.DivideBy1000);
            Key2Path.put(Key.BatteryGaugeMaxTemp, "/temp_max");
            Key2Path.put(Key.BatteryGaugeMinTemp, "/temp_min");
            Key2Path.put(Key.BatteryGaugeMaxVolt, "/voltage_max");
            Key2Operation.put(Key.BatteryGaugeMaxVolt, ValueOperations.DivideBy1000);
            Key2Path.put(Key.BatteryGaugeMinVolt, "/voltage_min");
            Key2Operation.put(Key.BatteryGaugeMinVolt, ValueOperations.DivideBy1000);
            Key2Path.put(Key.BatteryGaugeMaxCurr, "/current_max");
            Key2Path.put(Key.BatteryGaugeMinCurr, "/current_min");
            Key2Path.put(Key.BatteryGaugeTimerH, "/timeh");
            Key2Operation.put(Key.BatteryGaugeTimerH, ValueOperations.TimerHConvert);
            // AvgVCell is scaled for max17201 on every SDK level, while the bq27 block below
            // scales it only from Android O.
            Key2Operation.put(Key.BatteryGaugeAvgVCell, ValueOperations.DivideBy1000);
            // Design capacity is scaled here only for the RT10A device type; other max17201
            // devices keep the raw file value.
            switch (mDeviceType) {
                case DEVICE_TYPE_RT10A:
                    Key2Operation.put(Key.BatteryGaugeDesignCap, ValueOperations.DivideBy1000);
                    break;
            }
        }

        // On bq27 before Android O no scaling is set, so capacity and voltage are returned exactly
        // as read. FullCap gets no operation in either layout.
        if (mBatteryCFGName.equals(BATTERY_BQ27xxx) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //BQXXX DIVIDE data value by 1000
            Key2Operation.put(Key.BatteryGaugeRepCap, ValueOperations.DivideBy1000);
            Key2Operation.put(Key.BatteryGaugeAvgVCell, ValueOperations.DivideBy1000);
            Key2Operation.put(Key.BatteryGaugeDesignCap, ValueOperations.DivideBy1000);
        }

        // Must stay after the CycleCount DivideBy100 put so it can replace it: a device type whose
        // lowercase name contains eda but not eda56 gets the raw cycle count, while eda56 keeps
        // the division. Before Android O neither put happens.
        if (mDeviceType.name().toLowerCase().contains("eda") && !mDeviceType.name().toLowerCase().contains("eda56") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Key2Operation.put(Key.CycleCount, ValueOperations.None);
        }
    }

    /**
     * Only the getters of conditionally mapped keys call this; the getters of keys mapped in both
     * layouts skip the check.
     */
    private boolean isNotSupported(Key key) {
        return Key2Path.get(key) == null;
    }

    /**
     * Parses the timeh reading as a long with -1 as fallback, passes it to
     * Maxim17201DataPoints.max1720x_lsb_to_hours, and turns the hours into seconds. Example: if
     * the helper returns 5, the result is "18000". A -1 is returned unchanged as "-1", which
     * getBatteryGaugeTimerHAsInt then reports as an error.
     */
    private String timerHConvert(String value) {
        long lsb = TypeConverters.stringToLong(value, -1);
        if ( -1 != lsb )
        {
            long hours = Maxim17201DataPoints.max1720x_lsb_to_hours(lsb);
            lsb = TimeUnit.HOURS.toSeconds(hours);
        }
        return Long.toString(lsb);
    }

    /**
     * Refreshes every mapped key into the base-class store. With fileBatteryStats true it also
     * stamps Key.Timestamp with the boot-relative clock, which restarts the 15-minute window;
     * generateBatteryChangeEvent passes false so its read does not move the window.
     */
    private boolean updateBatteryGaugeStats(boolean fileBatteryStats) {
        // Storing Long.MIN_VALUE as the timestamp makes the next shouldUpdateBatteryGaugeStats
        // call skip the freshness test and retry the read.
        if (TextUtils.isEmpty(mBatteryGaugePath)) {
            put(Key.Timestamp, Long.MIN_VALUE);
            return false;
        }
        getKeyValue(false);
        if (fileBatteryStats) {
            put(Key.Timestamp, SystemClock.elapsedRealtime());
        }
        return true;
    }

    /**
     * Decides whether cached values may be used. Being synchronized, the mForce test-and-clear and
     * any refresh run under the instance lock, so only one caller consumes a forced refresh.
     * Returns True when cached data is kept or a refresh succeeded, False when the refresh failed.
     */
    private synchronized TriState shouldUpdateBatteryGaugeStats() {
        // Cleared before refreshing so the forced read happens once rather than on every later
        // call.
        if (mForce) {
            mForce = false;
            Timber.d("updating BatteryGaugeStats when mForce is set to true");
            return updateBatteryGaugeStats(true) ? TriState.True : TriState.False;
        }

        // In this class Key.Timestamp is written only by updateBatteryGaugeStats, with either the
        // boot-relative clock or the MIN_VALUE marker.
        long lastCalled = getLong(Key.Timestamp);
        if (lastCalled != Long.MIN_VALUE) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Within the first 15 minutes after boot any stored timestamp counts as fresh, which
            // also keeps the cutoff subtraction from going negative. Otherwise the cutoff is now
            // minus 15 minutes: with the last read at 1,000,000 ms and now at 1,500,000 ms the
            // cutoff is 600,000, so cached values are used; at 2,000,000 ms the cutoff is
            // 1,100,000 and the files are reread.
            if (elapsedRealtime < TimeUnit.MINUTES.toMillis(15))
                return TriState.True;
            else if (lastCalled > elapsedRealtime - TimeUnit.MINUTES.toMillis(15))
                return TriState.True;
        }
        // Reached when the stamp is the MIN_VALUE marker or the last read is older than 15
        // minutes.
        return updateBatteryGaugeStats(true) ? TriState.True : TriState.False;
    }

    @Override
    public Result<String> getBatteryAvgCurrentAsString() {
        // Checking support before the refresh means a bq27 gauge returns unSupported without
        // touching sysfs; on max17201 the value was already divided by 1000 during the read.
        if (isNotSupported(Key.BatteryAverageCurrent))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        // A False refresh becomes error and Default becomes currentNotAvailable; every reading
        // getter below repeats this mapping.
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryAverageCurrent);
        // An empty cached string after a successful refresh is reported as error rather than
        // wrapped as ok.
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        return Result.ok(value);
    }

    @Override
    public Result<Integer> getBatteryAvgCurrentAsInt() {
        if (isNotSupported(Key.BatteryAverageCurrent))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryAverageCurrent);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        // -1 is both the fallback handed to stringToInt and the failure marker, so a stored
        // reading of exactly -1 is also reported as error.
        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    @Override
    public Result<String> getBatteryGaugeRepCapAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        // Unlike the AsInt variant, no emptiness check is made here, so whatever getString returns
        // for the key is wrapped as ok.
        return Result.ok(getString(Key.BatteryGaugeRepCap));
    }

    @Override
    public Result<Integer> getBatteryGaugeRepCapAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        // Capacity is mapped in both layouts, so no support check is needed; on bq27 from Android
        // O it was divided by 1000 during the read.
        String value = getString(Key.BatteryGaugeRepCap);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    @Override
    public Result<String> getBatteryGaugeRepSOCAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        // Comes from the capacity file, which has no Key2Operation entry in either layout.
        return Result.ok(getString(Key.BatteryGaugeRepSOC));
    }

    @Override
    public Result<Integer> getBatteryGaugeRepSOCAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeRepSOC);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    /**
     * The age file is mapped to Key.BatteryGaugeSOH, not to these age getters, which always report
     * unsupported without refreshing.
     */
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
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        // FullCap has no Key2Operation entry, so it is returned raw even where RepCap is divided
        // by 1000.
        return Result.ok(getString(Key.BatteryGaugeFullCap));
    }

    @Override
    public Result<Integer> getBatteryGaugeFullCapAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeFullCap);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    @Override
    public Result<String> getBatteryGaugeTTEAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        // Time to empty is mapped in both layouts and returned without scaling.
        return Result.ok(getString(Key.BatteryGaugeTTE));
    }

    @Override
    public Result<Integer> getBatteryGaugeTTEAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeTTE);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    @Override
    public Result<String> getBatteryGaugeTTFAsString() {
        // Time to full exists only in the max17201 layout; checking first avoids a refresh just to
        // report unsupported.
        if (isNotSupported(Key.BatteryGaugeTTF))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        return Result.ok(getString(Key.BatteryGaugeTTF));
    }

    @Override
    public Result<Integer> getBatteryGaugeTTFAsInt() {
        if (isNotSupported(Key.BatteryGaugeTTF))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeTTF);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    @Override
    public Result<String> getBatteryGaugeAvgVCellAsString() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        // Divided by 1000 in the max17201 layout on any SDK level and in the bq27 layout from
        // Android O.
        return Result.ok(getString(Key.BatteryGaugeAvgVCell));
    }

    @Override
    public Result<Integer> getBatteryGaugeAvgVCellAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeAvgVCell);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    /**
     * These readings have no file in either layout, so they report unsupported without a refresh.
     */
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
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        // Comes from the age file, with no scaling in either layout.
        return Result.ok(getString(Key.BatteryGaugeSOH));
    }

    @Override
    public Result<Integer> getBatteryGaugeSOHAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeSOH);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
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
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        // Scaled by 1000 for bq27 from Android O and for max17201 only on the RT10A device type;
        // otherwise the raw file value.
        return Result.ok(getString(Key.BatteryGaugeDesignCap));
    }

    @Override
    public Result<Integer> getBatteryGaugeDesignCapAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeDesignCap);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    @Override
    public Result<String> getBatteryGaugeMaxTempAsString() {
        // Temperature extremes are mapped only for max17201 and have no Key2Operation entry, so
        // they are returned as read.
        if (isNotSupported(Key.BatteryGaugeMaxTemp))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeMaxTemp);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        return Result.ok(value);
    }

    @Override
    public Result<Integer> getBatteryGaugeMaxTempAsInt() {
        if (isNotSupported(Key.BatteryGaugeMaxTemp))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeMaxTemp);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    @Override
    public Result<String> getBatteryGaugeMinTempAsString() {
        if (isNotSupported(Key.BatteryGaugeMinTemp))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeMinTemp);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        return Result.ok(value);
    }

    @Override
    public Result<Integer> getBatteryGaugeMinTempAsInt() {
        if (isNotSupported(Key.BatteryGaugeMinTemp))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeMinTemp);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    @Override
    public Result<String> getBatteryGaugeMaxVoltAsString() {
        // Voltage extremes are max17201-only and were divided by 1000 during the read.
        if (isNotSupported(Key.BatteryGaugeMaxVolt))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeMaxVolt);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        return Result.ok(value);
    }

    @Override
    public Result<Integer> getBatteryGaugeMaxVoltAsInt() {
        if (isNotSupported(Key.BatteryGaugeMaxVolt))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeMaxVolt);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    @Override
    public Result<String> getBatteryGaugeMinVoltAsString() {
        if (isNotSupported(Key.BatteryGaugeMinVolt))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeMinVolt);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        return Result.ok(value);
    }

    @Override
    public Result<Integer> getBatteryGaugeMinVoltAsInt() {
        if (isNotSupported(Key.BatteryGaugeMinVolt))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeMinVolt);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    @Override
    public Result<String> getBatteryGaugeMaxCurrAsString() {
        // Current extremes, unlike the average current, have no Key2Operation entry and are
        // returned raw.
        if (isNotSupported(Key.BatteryGaugeMaxCurr))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeMaxCurr);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        return Result.ok(value);
    }

    @Override
    public Result<Integer> getBatteryGaugeMaxCurrAsInt() {
        if (isNotSupported(Key.BatteryGaugeMaxCurr))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeMaxCurr);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    @Override
    public Result<String> getBatteryGaugeMinCurrAsString() {
        if (isNotSupported(Key.BatteryGaugeMinCurr))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeMinCurr);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        return Result.ok(value);
    }

    @Override
    public Result<Integer> getBatteryGaugeMinCurrAsInt() {
        if (isNotSupported(Key.BatteryGaugeMinCurr))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeMinCurr);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    /**
     * No file is mapped for these readings, so they report unsupported.
     */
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
        // The cached value is already in seconds from timerHConvert; a failed parse stays "-1",
        // which this variant returns as ok while the AsInt variant turns it into error.
        if (isNotSupported(Key.BatteryGaugeTimerH))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeTimerH);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        return Result.ok(value);
    }

    @Override
    public Result<Integer> getBatteryGaugeTimerHAsInt() {
        if (isNotSupported(Key.BatteryGaugeTimerH))
            return Result.unSupported();
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.BatteryGaugeTimerH);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    @Override
    public Result<String> getBatteryGaugeAtTTEAsString() {
        // AtTTE and VFOCV likewise have no mapped file in either layout.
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
        // Divided by 100 from Android O, except on device types matched by the eda rule in
        // initialize; before Android O it is returned raw.
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        return Result.ok(getString(Key.CycleCount));
    }

    @Override
    public Result<Integer> getBatteryGaugeCycleCountAsInt() {
        TriState triState = shouldUpdateBatteryGaugeStats();
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        String value = getString(Key.CycleCount);
        if (TextUtils.isEmpty(value)) {
            return Result.error();
        }

        int ret = TypeConverters.stringToInt(value, -1);
        if (-1 == ret) {
            return Result.error();
        }
        return Result.ok(ret);
    }

    @Override
    public HashMap<Key, String> generateBatteryChangeEvent() {
        // Reads all mapped files into the base-class store without moving the timestamp, then
        // reads them again into batteryMap, so each file is read twice per event. The returned map
        // is this object's own field and changes on the next event.
        updateBatteryGaugeStats(false);
        getKeyValue(true);
        return this.batteryMap;
    }

    /**
     * Reads each mapped file and applies its Key2Operation entry; an operation of None matches no
     * case and leaves the raw string. The flag picks the target: batteryMap for events, the
     * base-class store otherwise. HashMap iteration order is unspecified, which does not matter
     * because each key is read and stored independently.
     */
    private void getKeyValue(boolean isGeneratingBatteryChangeEvent) {
        for (Key key : Key2Path.keySet()) {
            String keyValue = getRegisterData(mBatteryGaugePath + Key2Path.get(key));
            if (Key2Operation.get(key) != null) {
                switch (Key2Operation.get(key)) {
                    case DivideBy1000:
                        keyValue = divideBy1000(keyValue);
                        break;
                    case DivideBy100:
                        keyValue = divideBy100(keyValue);
                        break;
                    case TimerHConvert:
                        keyValue = timerHConvert(keyValue);
                        break;
                }
            }
            if (isGeneratingBatteryChangeEvent)
                batteryMap.put(key, keyValue);
            else
                put(key, keyValue);
        }
    }

    @Override
    public Result<String> getManufacturedDate() {
        // Read on every call, bypassing the 15-minute cache; a missing file or an empty read
        // yields "Unknown", so this always returns ok.
        String manufacturedDate = "";

        if (new File(MANUFACTURING_DATE_PATH).exists())
            manufacturedDate = getRegisterData(MANUFACTURING_DATE_PATH);
        if (TextUtils.isEmpty(manufacturedDate)) {
            manufacturedDate = "Unknown";
        }

        return Result.ok(manufacturedDate);
    }

}
