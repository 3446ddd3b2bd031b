/*
 * Reads a battery fuel gauge's registers with readBatteryGaugeRegister, scales each raw value into
 * a display unit, and serves the results through paired string and integer getters. getKeyValue
 * walks a fixed index-to-register table and converts each register, either through
 * setBatterySignedValue or through a decoder specific to that case. It writes each result either
 * into the shared cache via put, followed by a Key.Timestamp stamp, or into batteryMap for a
 * change event. Every cache-backed getter first calls the synchronized
 * shouldUpdateBatteryGaugeStats, which re-reads all registers when forced or when the cached
 * timestamp is 15 minutes old or more, and then parses the cached string. The string "-1" marks a
 * register that failed to parse, and most integer getters report it as an error.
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

/**
 * Package-private gauge reader whose constructor only passes the Context on to BatteryGaugeBase;
 * all register access and caching go through inherited members.
 */
class Maxim17201DataPoints extends BatteryGaugeBase
{
    private final boolean DBG = false;
    /*
     * Maxim 17201 register offsets
     */
    private final int BATTERY_GAUGE_REPCAP_OFFSET = 5;
    private final int BATTERY_GAUGE_REPSOC_OFFSET = 6;
    private final int BATTERY_GAUGE_AGE_OFFSET = 7;
    private final int BATTERY_GAUGE_MIX_SOC_OFFSET = 13;
    private final int BATTERY_GAUGE_AV_SOC_OFFSET = 14;
    private final int BATTERY_GAUGE_MIX_CAP_OFFSET = 15;
    private final int BATTERY_GAUGE_FULLCAP_OFFSET = 16;
    private final int BATTERY_GAUGE_TTE_OFFSET = 17;
    private final int BATTERY_GAUGE_FULL_SOC_THR_OFFSET = 19;
    private final int BATTERY_GAUGE_CYCLE_COUNT_OFFSET = 23;
    private final int BATTERY_GAUGE_DESIGN_CAP_OFFSET = 24;
    private final int BATTERY_GAUGE_AVG_VCELL_OFFSET = 25;
    private final int BATTERY_GAUGE_MAX_MIN_TEMP_OFFSET = 26;
    private final int BATTERY_GAUGE_MAX_MIN_VOLT_OFFSET = 27;
    private final int BATTERY_GAUGE_MAX_MIN_CURR_OFFSET = 28;
    private final int BATTERY_GAUGE_AV_CAP_OFFSET = 31;
    private final int BATTERY_GAUGE_TTF_OFFSET = 32;
    private final int BATTERY_GAUGE_FULL_CAP_NOM_OFFSET = 35;
    private final int BATTERY_GAUGE_FULL_CAP_REP_OFFSET = 53;
    private final int BATTERY_GAUGE_AGE_FORECAST_OFFSET = 185;
    private final int BATTERY_GAUGE_TIMERH_OFFSET = 190;
    private final int BATTERY_GAUGE_AT_TTE_OFFSET = 221;
    private final int BATTERY_GAUGE_VFOCV_OFFSET = 251;
    private final int BATTERY_GAUGE_UNFILTERED_SOC_OFFSET = 255;

    /**
     * Event payload written only by getKeyValue(true). Nothing in this class clears it, so each
     * event pass overwrites the same keys, and generateBatteryChangeEvent hands out this same
     * instance rather than a fresh map.
     */
    HashMap<Key, String> batteryMap = new HashMap<>();

    /**
     * Selects which scaling setBatterySignedValue applies once a register string parses. It does
     * not decide where the value is stored; that is the Key passed alongside it.
     */
    private enum SignedTypes
    {
        lsb,
        max1720xLsbToUvolts,
        max1720xLsbTomAh,
        max1720xLsbToCycles,
        max1720xLsbToHours,
        max172xxTimeToPs,
        max172xxCapacityToPs
    }

    /**
     * Each LSB is 3.2 hours, and multiplying before dividing keeps the fraction until the end: 100
     * gives 1600 / 5 = 320, while 1 gives 16 / 5 = 3. setBatterySignedValue then turns these hours
     * into seconds.
     */
    static long max1720x_lsb_to_hours(long registerData)
    {
        return (registerData * 16) / 5;
    }

    private long max172xx_temperature_to_ps(long registerData)
    {
        return (registerData * 10) / (256);
    }

    /**
     * Scales by 45 * 125 / 1000, which is 5.625 per LSB, with the multiply first so only the final
     * division truncates: 1000 gives 5625, and 1 gives 5625 / 1000 = 5.
     */
    private long max172xx_time_to_ps(long registerData)
    {
        return (registerData * (45 * 125)) / 1000;
    }

    /**
     * 78.125 µV per LSB: 0xD000 (53248) gives 53248 * 625 / 8 = 4,160,000. Every caller divides by
     * 1,000,000, so the stored value ends up as whole volts, here 4.
     */
    private long max1720x_lsb_to_uvolts(long registerData)
    {
        return (registerData * 625) / (8);   // convert Voltage result from LSB to uV
    }

    /**
     * Applied to one unsigned byte of the packed max/min voltage register at 20 mV per LSB: 0xD2
     * (210) gives 4200. The caller divides by 1000 to get whole volts.
     */
    private long max1720x_lsb_to_mvolts(short registerData)
    {
        return (registerData * 20);   // convert Voltage result from LSB to mV
    }

    /**
     * Multiplies by 500. The caller divides by 1000 afterwards, so the net effect is halving: 6000
     * gives 3,000,000 and is stored as 3000.
     */
    private long max172xx_capacity_to_ps(long registerData)
    {
        return (registerData * (50 * 10));
    }

    /**
     * Halves the raw register with truncation: 6000 gives 3000, and 6001 also gives 3000.
     */
    private long max1720x_lsb_to_mAh(long registerData)
    {
        return (registerData * 5) / 10;   // convert Capacity result from LSB to mAh
    }

    /**
     * 0.16 per LSB (80 / 500), truncated: 500 gives 80. Raw values 0 to 6 all give 0, because 6 *
     * 80 = 480 is below 500.
     */
    private long max1720x_lsb_to_cycles(long registerData)
    {
        return (registerData * (4 * 20)) / 500;
    }

    /**
     * Takes an already sign-decoded byte and scales it by 0.04. Java integer division truncates
     * toward zero, so 127 gives 2540 / 500 = 5, -128 gives -5, and anything from -24 to 24 gives
     * 0.
     */
    private long max1720x_lsb_to_A(byte registerData)
    {
        return (registerData * 20) / 500;   // convert current result from LSB to A
    }

    /**
     * Built as the instance is initialised. The offsets it reads are final fields with literal
     * initializers, which makes them compile-time constants, so their position relative to this
     * field does not matter.
     */
    private final SparseIntArray mIndexToKeyMap = createIndexToKeyMap();

    Maxim17201DataPoints(Context context)
    {
        super(context);
    }

    /**
     * Maps the consecutive indices 0..23 to register offsets, and getKeyValue reads registers in
     * this index order. The loop there calls get(idx) for idx below size(), so indices must stay
     * contiguous from 0; a gap makes get return 0, which matches no case, and the register at the
     * highest index is never reached. The offsets are also used as case labels, so each must
     * remain a constant, and no two may be equal.
     */
    private SparseIntArray createIndexToKeyMap()
    {
        SparseIntArray array = new SparseIntArray();
        array.append(0, BATTERY_GAUGE_REPCAP_OFFSET);
        array.append(1, BATTERY_GAUGE_REPSOC_OFFSET);
        array.append(2, BATTERY_GAUGE_AGE_OFFSET);
        array.append(3, BATTERY_GAUGE_MIX_SOC_OFFSET);
        array.append(4, BATTERY_GAUGE_AV_SOC_OFFSET);
        array.append(5, BATTERY_GAUGE_MIX_CAP_OFFSET);
        array.append(6, BATTERY_GAUGE_FULLCAP_OFFSET);
        array.append(7, BATTERY_GAUGE_TTE_OFFSET);
        array.append(8, BATTERY_GAUGE_FULL_SOC_THR_OFFSET);
        array.append(9, BATTERY_GAUGE_CYCLE_COUNT_OFFSET);
        array.append(10, BATTERY_GAUGE_DESIGN_CAP_OFFSET);
        array.append(11, BATTERY_GAUGE_AVG_VCELL_OFFSET);
        array.append(12, BATTERY_GAUGE_MAX_MIN_TEMP_OFFSET);
        array.append(13, BATTERY_GAUGE_MAX_MIN_VOLT_OFFSET);
        array.append(14, BATTERY_GAUGE_MAX_MIN_CURR_OFFSET);
        array.append(15, BATTERY_GAUGE_AV_CAP_OFFSET);
        array.append(16, BATTERY_GAUGE_TTF_OFFSET);
        array.append(17, BATTERY_GAUGE_FULL_CAP_NOM_OFFSET);
        array.append(18, BATTERY_GAUGE_FULL_CAP_REP_OFFSET);
        array.append(19, BATTERY_GAUGE_AGE_FORECAST_OFFSET);
        array.append(20, BATTERY_GAUGE_TIMERH_OFFSET);
        array.append(21, BATTERY_GAUGE_AT_TTE_OFFSET);
        array.append(22, BATTERY_GAUGE_VFOCV_OFFSET);
        array.append(23, BATTERY_GAUGE_UNFILTERED_SOC_OFFSET);
        return array;
    }

    /**
     * Starts empty so the first getManufacturedDate call reads the attribute. Once it holds any
     * non-empty text, it is kept for the lifetime of this instance.
     */
    private String mManufactureDate = "";

    /**
     * Reads the sysfs attribute only while the cached date is empty. A missing file or an empty
     * read is replaced with "Unknown", which is itself non-empty, so the file is tried at most
     * once per instance and never re-read later, even if it appears afterwards.
     */
    @Override
    public Result<String> getManufacturedDate()
    {
        if(TextUtils.isEmpty(mManufactureDate))
        {
            // The existence check means getRegisterData is only called on a path that is present;
            // otherwise the date stays empty and falls through to "Unknown".
            if(new File("/sys/class/power_supply/smart_battery/manfctrdate").exists())
            {
                mManufactureDate = getRegisterData("/sys/class/power_supply/smart_battery/manfctrdate");
            }

            if(TextUtils.isEmpty(mManufactureDate))
            {
                mManufactureDate = "Unknown";
            }
        }

        return Result.ok(mManufactureDate);
    }

    /**
     * Average current is not read from this gauge, so both the string and the integer form report
     * unsupported without touching the cache.
     */
    @Override
    public Result<String> getBatteryAvgCurrentAsString()
    {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryAvgCurrentAsInt()
    {
        return Result.unSupported();
    }

    /**
     * Every cache-backed getter has this shape. The freshness gate runs first and may re-read
     * every register; False maps to error, Default to currentNotAvailable(true), and only then is
     * the cached string read. RepCap is the raw register halved (max1720xLsbTomAh), for example
     * 6000 becomes 3000. A failed read is cached as "-1", which is non-empty, so the string form
     * returns it as ok.
     */
    @Override
    public Result<String> getBatteryGaugeRepCapAsString()
    {
        // This must run before getString, because this call is what refreshes a stale or empty
        // cache. Reading first could return values older than 15 minutes, or nothing at all on
        // first use.
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeRepCap);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Uses the same gate as the string form, then parses with -1 as the fallback. Because -1 is
     * also the cached read-failure marker, an unparseable string and a failed register read both
     * end as error. A stored value of exactly -1 can therefore never be returned as ok.
     */
    @Override
    public Result<Integer> getBatteryGaugeRepCapAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeRepCap);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * Repsoc keeps only the high byte of the raw register (lsb type, result >> 8): 0x3200 gives
     * 50, and the low byte is discarded.
     */
    @Override
    public Result<String> getBatteryGaugeRepSOCAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeRepSOC);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of the high-byte RepSOC value; a cached "-1" from a failed read becomes error.
     */
    @Override
    public Result<Integer> getBatteryGaugeRepSOCAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeRepSOC);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * No age value is cached under its own key. The AGE slot in getKeyValue computes
     * BatteryGaugeSOH instead, so both age getters report unsupported.
     */
    @Override
    public Result<String> getBatteryGaugeAgeAsString()
    {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeAgeAsInt()
    {
        return Result.unSupported();
    }

    /**
     * MixSOC is the high byte of its register, scaled the same way as RepSOC: 0x4B00 gives 75.
     */
    @Override
    public Result<String> getBatteryGaugeMixSOCAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMixSoc);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of MixSOC; parse failures and the "-1" marker both become error.
     */
    @Override
    public Result<Integer> getBatteryGaugeMixSOCAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMixSoc);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * AvSOC is also the high byte of its register, with the low byte dropped.
     */
    @Override
    public Result<String> getBatteryGaugeAvSOCAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeAvSoc);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of AvSOC; follows the same -1 rule as the other plain getters.
     */
    @Override
    public Result<Integer> getBatteryGaugeAvSOCAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeAvSoc);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * MixCap is the raw register halved with truncation, like RepCap.
     */
    @Override
    public Result<String> getBatteryGaugeMixCapAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMixCap);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of MixCap; a halved register value cannot be -1 unless the read failed, so
     * error here means the read failed.
     */
    @Override
    public Result<Integer> getBatteryGaugeMixCapAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMixCap);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * FullCap is the raw register halved with truncation.
     */
    @Override
    public Result<String> getBatteryGaugeFullCapAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeFullCap);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of FullCap; follows the same freshness gate and -1 rule.
     */
    @Override
    public Result<Integer> getBatteryGaugeFullCapAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeFullCap);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * TTE is scaled by 5.625 per LSB with truncation: a raw value of 640 gives 3600.
     */
    @Override
    public Result<String> getBatteryGaugeTTEAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeTTE);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of TTE; a stored "-1" means the register read failed.
     */
    @Override
    public Result<Integer> getBatteryGaugeTTEAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeTTE);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * FullSocThr is the high byte of its register: 0x5F00 gives 95.
     */
    @Override
    public Result<String> getBatteryGaugeFullSocThrAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeFullSocThr);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of FullSocThr; follows the same -1 rule as the other plain getters.
     */
    @Override
    public Result<Integer> getBatteryGaugeFullSocThrAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeFullSocThr);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * DesignCap goes through the capacity path, which multiplies by 500 and then divides by 1000,
     * so 6000 becomes 3000. The SOH calculation uses this register's raw value instead.
     */
    @Override
    public Result<String> getBatteryGaugeDesignCapAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeDesignCap);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of DesignCap; follows the same freshness gate and -1 rule.
     */
    @Override
    public Result<Integer> getBatteryGaugeDesignCapAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeDesignCap);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * AvgVCell is converted at 78.125 µV per LSB and then divided down to whole volts, so a cell
     * at 4.16 V reads as 4.
     */
    @Override
    public Result<String> getBatteryGaugeAvgVCellAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeAvgVCell);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of AvgVCell; the truncated volts parse directly.
     */
    @Override
    public Result<Integer> getBatteryGaugeAvgVCellAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeAvgVCell);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * MaxTemp is the sign-decoded high byte of the packed max/min temperature register, with no
     * further scaling: a high byte of 0xF6 gives -10.
     */
    @Override
    public Result<String> getBatteryGaugeMaxTempAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMaxTemp);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Unlike most integer getters, -1 is a real temperature here. A val of -1 becomes an error
     * only when the packed MaxMinTemp string also fails to parse. For example, raw 0xFF14 yields a
     * max of -1, its packed value parses, and ok(-1) is returned.
     */
    @Override
    public Result<Integer> getBatteryGaugeMaxTempAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMaxTemp);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1 && TypeConverters.stringToLong(getString(Key.BatteryGaugeMaxMinTemp), -1) == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * MinTemp is the sign-decoded low byte of the same packed register: raw 0x2314 gives 20.
     */
    @Override
    public Result<String> getBatteryGaugeMinTempAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMinTemp);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Uses the same rule as MaxTemp: -1 is reported as error only when the packed MaxMinTemp
     * string did not parse.
     */
    @Override
    public Result<Integer> getBatteryGaugeMinTempAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMinTemp);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1 && TypeConverters.stringToLong(getString(Key.BatteryGaugeMaxMinTemp), -1) == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * MaxVolt comes from the high byte of the packed voltage register. That byte is not
     * sign-decoded, so 0..255 maps to 0..5100 mV, and dividing by 1000 leaves whole volts 0..5.
     */
    @Override
    public Result<String> getBatteryGaugeMaxVoltAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMaxVolt);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * A successful read always yields 0 or more here, because the byte is masked unsigned, so -1
     * can only mean a failed read; no packed fallback is needed.
     */
    @Override
    public Result<Integer> getBatteryGaugeMaxVoltAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMaxVolt);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * MinVolt is the low byte of the packed voltage register, in whole volts: 0xAF (175) gives
     * 3500 mV, which becomes 3.
     */
    @Override
    public Result<String> getBatteryGaugeMinVoltAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMinVolt);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of MinVolt; as with MaxVolt, -1 only arises from a failed read.
     */
    @Override
    public Result<Integer> getBatteryGaugeMinVoltAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMinVolt);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * MaxCurr is the sign-decoded high byte of the packed current register scaled by 0.04, so 0x19
     * (25) gives 1.
     */
    @Override
    public Result<String> getBatteryGaugeMaxCurrAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMaxCurr);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * A successful read can produce -1: a high byte of 0xE2 (-30) gives -600 / 500 = -1. So, as
     * with temperature, an error is returned only when the packed MaxMinCurr string also fails to
     * parse.
     */
    @Override
    public Result<Integer> getBatteryGaugeMaxCurrAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMaxCurr);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1 && TypeConverters.stringToLong(getString(Key.BatteryGaugeMaxMinCurr), -1) == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * MinCurr is the low byte of the packed current register, decoded and scaled the same way as
     * MaxCurr.
     */
    @Override
    public Result<String> getBatteryGaugeMinCurrAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMinCurr);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Applies the same packed-string fallback as MaxCurr before treating -1 as an error.
     */
    @Override
    public Result<Integer> getBatteryGaugeMinCurrAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeMinCurr);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1 && TypeConverters.stringToLong(getString(Key.BatteryGaugeMaxMinCurr), -1) == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * AvCap is the raw register halved with truncation.
     */
    @Override
    public Result<String> getBatteryGaugeAvCapAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeAvCap);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of AvCap; follows the same -1 rule.
     */
    @Override
    public Result<Integer> getBatteryGaugeAvCapAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeAvCap);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * TTF uses the same 5.625-per-LSB time scaling as TTE.
     */
    @Override
    public Result<String> getBatteryGaugeTTFAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeTTF);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of TTF; follows the same freshness gate and -1 rule.
     */
    @Override
    public Result<Integer> getBatteryGaugeTTFAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeTTF);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * FullCapNom is cached halved. The SOH calculation divides the register's raw value instead,
     * so the halving does not affect SOH.
     */
    @Override
    public Result<String> getBatteryGaugeFullCapNomAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeFullCapNom);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of FullCapNom; follows the same -1 rule.
     */
    @Override
    public Result<Integer> getBatteryGaugeFullCapNomAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeFullCapNom);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * FullCapRep is the raw register halved with truncation.
     */
    @Override
    public Result<String> getBatteryGaugeFullCapRepAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeFullCapRep);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of FullCapRep; follows the same freshness gate and -1 rule.
     */
    @Override
    public Result<Integer> getBatteryGaugeFullCapRepAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeFullCapRep);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * AgeForecast uses the cycles scaling (0.16 per LSB), so 1250 gives 200.
     */
    @Override
    public Result<String> getBatteryGaugeAgeForecastAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeAgeForecast);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of AgeForecast; follows the same -1 rule.
     */
    @Override
    public Result<Integer> getBatteryGaugeAgeForecastAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeAgeForecast);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * TimerH is converted to hours and then to seconds: 100 becomes 320 hours, which is 1,152,000
     * seconds. Large raw values therefore produce strings beyond int range, which then fail to
     * parse in the integer form.
     */
    @Override
    public Result<String> getBatteryGaugeTimerHAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeTimerH);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Parses the seconds value; if it exceeds int range, stringToInt falls back to -1 and the
     * result is error.
     */
    @Override
    public Result<Integer> getBatteryGaugeTimerHAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeTimerH);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * AtTTE uses the same 5.625-per-LSB time scaling as TTE.
     */
    @Override
    public Result<String> getBatteryGaugeAtTTEAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeAtTTE);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of AtTTE; follows the same freshness gate and -1 rule.
     */
    @Override
    public Result<Integer> getBatteryGaugeAtTTEAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeAtTTE);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * VFOCV uses the µV scaling and is truncated to whole volts, like AvgVCell.
     */
    @Override
    public Result<String> getBatteryGaugeVFOCVAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeVFOCV);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of VFOCV; follows the same -1 rule.
     */
    @Override
    public Result<Integer> getBatteryGaugeVFOCVAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeVFOCV);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * VFSOC is filled from the unfiltered-SOC register's high byte, scaled like the other SOC
     * values.
     */
    @Override
    public Result<String> getBatteryGaugeVFSOCAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeVFSOC);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of VFSOC; follows the same freshness gate and -1 rule.
     */
    @Override
    public Result<Integer> getBatteryGaugeVFSOCAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeVFSOC);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * AtRate is not provided by this gauge, so both forms report unsupported.
     */
    @Override
    public Result<String> getBatteryGaugeAtRateAsString()
    {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeAtRateAsInt()
    {
        return Result.unSupported();
    }

    /**
     * SOH is the capped percentage computed in getKeyValue's AGE slot, always between 0 and 100
     * when both capacity reads parse into non-negative values.
     */
    @Override
    public Result<String> getBatteryGaugeSOHAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeSOH);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of SOH; since the AGE slot never stores the "-1" marker, an error here comes
     * from an unparseable or empty cached string.
     */
    @Override
    public Result<Integer> getBatteryGaugeSOHAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.BatteryGaugeSOH);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * Remaining capacity is not provided by this gauge, so both forms report unsupported.
     */
    @Override
    public Result<String> getBatteryGaugeRemainCapAsString()
    {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeRemainCapAsInt()
    {
        return Result.unSupported();
    }

    /**
     * Safety status is not provided by this gauge, so both forms report unsupported.
     */
    @Override
    public Result<String> getBatteryGaugeSafetyStatusAsString()
    {
        return Result.unSupported();
    }

    @Override
    public Result<Integer> getBatteryGaugeSafetyStatusAsInt()
    {
        return Result.unSupported();
    }

    /**
     * Cycle count is cached under Key.CycleCount rather than a BatteryGauge-prefixed key, and uses
     * the 0.16-per-LSB cycles scaling.
     */
    @Override
    public Result<String> getBatteryGaugeCycleCountAsString()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.CycleCount);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        return Result.ok(data);
    }

    /**
     * Integer form of the cycle count; raw values 0 to 6 legitimately give 0, not an error.
     */
    @Override
    public Result<Integer> getBatteryGaugeCycleCountAsInt()
    {
        TriState shouldUpdate = shouldUpdateBatteryGaugeStats();
        if(shouldUpdate.equals(TriState.False))
        {
            return Result.error();
        }

        if(shouldUpdate.equals(TriState.Default))
        {
            return Result.currentNotAvailable(true);
        }

        String data = getString(Key.CycleCount);
        if(TextUtils.isEmpty(data))
        {
            return Result.error();
        }

        int val = TypeConverters.stringToInt(data, -1);
        if(val == -1)
        {
            return Result.error();
        }

        return Result.ok(val);
    }

    /**
     * Does not consult shouldUpdateBatteryGaugeStats, so it always reads the hardware, and does so
     * twice. The first pass refreshes the cache and its Timestamp; the second fills batteryMap.
     * The cache and the event can therefore differ if a register changed between the two passes.
     */
    @Override
    public HashMap<Key, String> generateBatteryChangeEvent()
    {
        updateBatteryGaugeStats(false);
        // In event mode getKeyValue writes only batteryMap and leaves Timestamp untouched.
        if(getKeyValue(true))
        {
            return batteryMap;
        }
        return null;
    }

    /**
     * With updateTimestamp set, Timestamp is written again after getKeyValue(false) has already
     * written it, so it ends up a little later.
     */
    private boolean updateBatteryGaugeStats(boolean updateTimestamp)
    {
        // getKeyValue(false) already stamps Timestamp at its end, so the flag only decides whether
        // a second, later stamp follows.
        boolean ret = getKeyValue(false);

        if(ret == false)
        {
            return ret;
        }

        if(updateTimestamp)
        {
            put(Key.Timestamp, SystemClock.elapsedRealtime());
        }

        return true;
    }

    /**
     * Reads each register in mIndexToKeyMap order and stores every converted value as a decimal
     * string. With generateEvent false it writes through put and then stamps Timestamp; with true
     * it writes into batteryMap only. Failed reads are not treated specially here: the affected
     * key gets "-1" and the loop moves on.
     */
    private boolean getKeyValue(boolean generateEvent)
    {
        final int max_index = mIndexToKeyMap.size();
        for(int idx = 0; idx < max_index; idx++)
        {
            // SparseIntArray.get returns 0 for an index with no entry, and 0 falls to the default
            // case.
            int key = mIndexToKeyMap.get(idx);

            switch(key)
            {
                case BATTERY_GAUGE_REPCAP_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeRepCap, SignedTypes.max1720xLsbTomAh);
                    break;

                case BATTERY_GAUGE_REPSOC_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeRepSOC, SignedTypes.lsb);
                    break;


                // This slot produces SOH, not age. It reads the FullCapNom and DesignCap registers
                // directly instead of using cached values, so it does not depend on those slots
                // running before it in the loop.
                case BATTERY_GAUGE_AGE_OFFSET:
                {
                    // State of health: nominal full capacity relative to design capacity, capped at 100
                    String fullCapNom = readBatteryGaugeRegister(BATTERY_GAUGE_FULL_CAP_NOM_OFFSET);
                    String designCap = readBatteryGaugeRegister(BATTERY_GAUGE_DESIGN_CAP_OFFSET);
                    long fullCapNomValue = TypeConverters.stringToLong(fullCapNom, 0);
                    // An unparseable FullCapNom counts as 0, giving SOH 0. An unparseable
                    // DesignCap counts as 1, which keeps the divisor nonzero in that case.
                    long designCapValue = TypeConverters.stringToLong(designCap, 1);
                    long soh = 100;
                    // The raw units cancel in the ratio, and multiplying first keeps precision:
                    // 5400 * 100 / 6000 = 90. A FullCapNom of 6300 gives 105, which fails the
                    // check and leaves soh at 100.
                    long percent = fullCapNomValue * 100 / designCapValue;
                    if(percent <= 100)
                    {
                        soh = percent;
                    }
                    if(generateEvent == false)
                    {
                        put(Key.BatteryGaugeSOH, Long.toString(soh));
                    }
                    else
                    {
                        batteryMap.put(Key.BatteryGaugeSOH, Long.toString(soh));
                    }
                }
                break;

                case BATTERY_GAUGE_MIX_SOC_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeMixSoc, SignedTypes.lsb);
                    break;

                case BATTERY_GAUGE_AV_SOC_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeAvSoc, SignedTypes.lsb);
                    break;

                case BATTERY_GAUGE_MIX_CAP_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeMixCap, SignedTypes.max1720xLsbTomAh);
                    break;

                case BATTERY_GAUGE_FULLCAP_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeFullCap, SignedTypes.max1720xLsbTomAh);
                    break;

                case BATTERY_GAUGE_TTE_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeTTE, SignedTypes.max172xxTimeToPs);
                    break;

                case BATTERY_GAUGE_FULL_SOC_THR_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeFullSocThr, SignedTypes.lsb);
                    break;

                case BATTERY_GAUGE_CYCLE_COUNT_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.CycleCount, SignedTypes.max1720xLsbToCycles);
                    break;

                case BATTERY_GAUGE_DESIGN_CAP_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeDesignCap, SignedTypes.max172xxCapacityToPs);
                    break;

                case BATTERY_GAUGE_AVG_VCELL_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeAvgVCell, SignedTypes.max1720xLsbToUvolts);
                    break;

                // Packed register with the minimum in the low byte and the maximum in the high
                // byte; each byte is sign-decoded but not scaled. Raw 0x23F6 gives min -10 and max
                // 35. On a failed read both become -1, and the unparsed string is still stored
                // under MaxMinTemp, which is how the integer getters tell a real -1 from a
                // failure.
                case BATTERY_GAUGE_MAX_MIN_TEMP_OFFSET:
                {
                    byte max, min;
                    String data = readBatteryGaugeRegister(key);
                    long result = TypeConverters.stringToLong(data, -1);
                    if(result != -1)
                    {
                        min = twos_to_decimal((short) (result & 0xFF));
                        // The mask keeps only bits 8 to 15 before the shift, so any higher bits in
                        // the parsed value are discarded.
                        max = twos_to_decimal((short) ((result & 0xFF00) >> 8));
                    }
                    else
                    {
                        min = -1;
                        max = -1;
                    }
                    if(generateEvent == false)
                    {
                        put(Key.BatteryGaugeMaxMinTemp, data);

                        put(Key.BatteryGaugeMaxTemp, Byte.toString(max));
                        put(Key.BatteryGaugeMinTemp, Byte.toString(min));
                    }
                    else
                    {
                        batteryMap.put(Key.BatteryGaugeMaxMinTemp, data);

                        batteryMap.put(Key.BatteryGaugeMaxTemp, Byte.toString(max));
                        batteryMap.put(Key.BatteryGaugeMinTemp, Byte.toString(min));
                    }
                }
                break;

                // These bytes are not sign-decoded. Each one is 0..255, multiplied by 20 mV and
                // then divided by 1000 with truncation: 0xD2 gives 4200 and becomes 4. On a failed
                // read both values stay at -1.
                case BATTERY_GAUGE_MAX_MIN_VOLT_OFFSET:
                {
                    String data = readBatteryGaugeRegister(key);
                    long result = TypeConverters.stringToLong(data, -1);
                    long min = -1, max = -1;
                    if(result != -1)
                    {
                        min = max1720x_lsb_to_mvolts((short) (result & 0xFF)) / 1000;
                        max = max1720x_lsb_to_mvolts((short) ((result & 0xFF00) >> 8)) / 1000;
                    }
                    if(generateEvent == false)
                    {
                        put(Key.BatteryGaugeMaxMinVolt, data);

                        put(Key.BatteryGaugeMaxVolt, Long.toString(max));
                        put(Key.BatteryGaugeMinVolt, Long.toString(min));
                    }
                    else
                    {
                        batteryMap.put(Key.BatteryGaugeMaxMinVolt, data);

                        batteryMap.put(Key.BatteryGaugeMaxVolt, Long.toString(max));
                        batteryMap.put(Key.BatteryGaugeMinVolt, Long.toString(min));
                    }
                }
                break;

                // Each byte is sign-decoded, then scaled by 0.04 with truncation toward zero: 0x19
                // gives 1 and 0xE2 (-30) gives -1. This is why the current getters need the
                // packed-string fallback to recognise a failure.
                case BATTERY_GAUGE_MAX_MIN_CURR_OFFSET:
                {
                    String data = readBatteryGaugeRegister(key);
                    long result = TypeConverters.stringToLong(data, -1);
                    long min = -1, max = -1;
                    if(result != -1)
                    {
                        min = max1720x_lsb_to_A(twos_to_decimal((short) (result & 0xFF)));
                        max = max1720x_lsb_to_A(twos_to_decimal((short) ((result & 0xFF00) >> 8)));
                    }

                    if(generateEvent == false)
                    {
                        put(Key.BatteryGaugeMaxMinCurr, data);

                        put(Key.BatteryGaugeMaxCurr, Long.toString(max));
                        put(Key.BatteryGaugeMinCurr, Long.toString(min));
                    }
                    else
                    {
                        batteryMap.put(Key.BatteryGaugeMaxMinCurr, data);

                        batteryMap.put(Key.BatteryGaugeMaxCurr, Long.toString(max));
                        batteryMap.put(Key.BatteryGaugeMinCurr, Long.toString(min));
                    }
                }
                break;

                case BATTERY_GAUGE_AV_CAP_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeAvCap, SignedTypes.max1720xLsbTomAh);
                    break;

                case BATTERY_GAUGE_TTF_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeTTF, SignedTypes.max172xxTimeToPs);
                    break;

                case BATTERY_GAUGE_FULL_CAP_NOM_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeFullCapNom, SignedTypes.max1720xLsbTomAh);
                    break;

                case BATTERY_GAUGE_FULL_CAP_REP_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeFullCapRep, SignedTypes.max1720xLsbTomAh);
                    break;

                case BATTERY_GAUGE_AGE_FORECAST_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeAgeForecast, SignedTypes.max1720xLsbToCycles);
                    break;

                case BATTERY_GAUGE_TIMERH_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeTimerH, SignedTypes.max1720xLsbToHours);
                    break;

                // The unfiltered-SOC register is stored under Key.BatteryGaugeVFSOC.
                case BATTERY_GAUGE_UNFILTERED_SOC_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeVFSOC, SignedTypes.lsb);
                    break;

                case BATTERY_GAUGE_AT_TTE_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeAtTTE, SignedTypes.max172xxTimeToPs);
                    break;

                case BATTERY_GAUGE_VFOCV_OFFSET:
                    setBatterySignedValue(generateEvent, key, Key.BatteryGaugeVFOCV, SignedTypes.max1720xLsbToUvolts);
                    break;

                // Reached for any offset without a case, including the 0 returned for a missing
                // index.
                default:
                    break;
            }
        }

        // The stamp is written after every key, so the 15-minute window counts from the end of the
        // pass. Event passes leave the cached Timestamp as it was.
        if(generateEvent == false)
        {
            put(Key.Timestamp, SystemClock.elapsedRealtime());
        }

        return true;
    }

    /*
     * Returns whether the cached gauge values are usable.
     * If they are older than 15 minutes (or a refresh is forced), read details from device
     */
    private synchronized TriState shouldUpdateBatteryGaugeStats()
    {
        // A forced refresh is consumed here, and the cache age is ignored. mForce is cleared
        // before reading, so one request triggers exactly one read even if that read fails.
        // Because the method is synchronized, concurrent getters queue up, and a later caller sees
        // the timestamp the first one just wrote.
        if(mForce == true)
        {
            mForce = false;
            Timber.d("updating BatteryGaugeStats when mForce is set to true");
            if(updateBatteryGaugeStats(true))
            {
                return TriState.True;
            }
            return TriState.False;
        }

        // Long.MIN_VALUE is treated as "no timestamp stored", which sends the first use straight
        // to a full read.
        long currentTimestamp = getLong(Key.Timestamp);

        if(currentTimestamp != Long.MIN_VALUE)
        {
            long elapsedRealtime = SystemClock.elapsedRealtime();

            // During the first 15 minutes of uptime, any stored timestamp counts as fresh and no
            // read happens.
            if(elapsedRealtime < TimeUnit.MINUTES.toMillis(15L))
            {
                return TriState.True;
            }

            // For example, at 1,200,000 ms of uptime the cutoff is 300,000. A timestamp of 400,000
            // is fresh, while 250,000 falls through to a refresh. Because the test is strictly
            // greater, a timestamp exactly 15 minutes old also refreshes.
            if(currentTimestamp > elapsedRealtime - TimeUnit.MINUTES.toMillis(15L))
            {
                return TriState.True;
            }
        }

        // The cache is stale or empty, so every register is re-read and restamped; True here means
        // that read pass completed.
        if(updateBatteryGaugeStats(true))
        {
            return TriState.True;
        }
        return TriState.False;
    }

    /**
     * Reads one register and parses it as a long with -1 for failure. It then scales the value by
     * type and stores the decimal string in either batteryMap or the cache. Scaling is skipped on
     * failure, so "-1" is stored unchanged, and a register that genuinely parses to -1 looks the
     * same as a failure.
     */
    private void setBatterySignedValue(boolean generateEvent, int address, Key key, SignedTypes type)
    {
        String data = readBatteryGaugeRegister(address);
        long result = TypeConverters.stringToLong(data, -1);
        if(result != -1)
        {
            switch(type)
            {
                case max1720xLsbToHours:
                    long hours = max1720x_lsb_to_hours(result);
                    // Stores seconds rather than hours: 320 hours becomes 1,152,000.
                    result = TimeUnit.HOURS.toSeconds(hours);
                    break;
                case max1720xLsbToUvolts:
                    // Truncates to whole volts: 4,160,000 µV becomes 4.
                    result = max1720x_lsb_to_uvolts(result) / 1000000;
                    break;
                case max1720xLsbTomAh:
                    result = max1720x_lsb_to_mAh(result);
                    break;
                case max172xxTimeToPs:
                    result = max172xx_time_to_ps(result);
                    break;
                case max172xxCapacityToPs:
                    // The ×500 followed by this /1000 halves the register: 6000 gives 3000.
                    result = max172xx_capacity_to_ps(result) / 1000;
                    break;
                case max1720xLsbToCycles:
                    result = max1720x_lsb_to_cycles(result);
                    break;
                case lsb:
                    // Keeps the bits above the low byte: 0x3200 gives 50.
                    result >>= 8;
                    break;
            }
        }
        if(generateEvent)
        {
            batteryMap.put(key, Long.toString(result));
        }
        else
        {
            put(key, Long.toString(result));
        }
    }

    /**
     * Interprets the low 8 bits as a two's-complement byte. When bit 7 is set it returns -((~n &
     * 0x7F) + 1): 0xF6 gives -(9 + 1) = -10, and 0x80 gives -(127 + 1) = -128. Values below 0x80
     * pass through, and the final & 0xFF with the byte cast keeps the same value in byte range.
     */
    private byte twos_to_decimal(short number)
    {
        if((number & 0x80) == 0x80)
        {
            number = (short) (((short) (~number & 0x7f) + 1) * -1);
        }
        return (byte) (number & 0xff);
    }
}
