/*
 * Base for battery gauge data points: it opens the private battery_gauge_data_points preferences
 * file, returns fixed fallback results for manufactured date and authentication, and offers
 * helpers that parse a numeric string and scale it down. Readers come from BatteryGaugeReaders,
 * and the Key enum names the values kept in preferences. A public force flag is set through
 * setForce, and this class only stores it.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.batterygauge;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.helpers.TypeConverters;
import com.honeywell.tools.ssclient.opintel.models.Result;

import timber.log.Timber;

public abstract class BatteryGaugeBase extends BatteryGaugeReaders implements IBatteryGaugeDataPoints {
    private static final String SETTINGS_NAME = "battery_gauge_data_points";
    /**
     * Names the conversions a reading may need; only the two divisions have helpers in this class.
     */
    protected enum ValueOperations {
        DivideBy1000, DivideBy100, TimerHConvert, None
    }

    public boolean mForce;

    /**
     * Always throws, so subclasses must pass a Context.
     */
    BatteryGaugeBase() {
        throw new UnsupportedOperationException();
    }

    BatteryGaugeBase(Context context) {
        super(context);
        mPref = getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    public void resetTimestamp() {
        Timber.d("resetTimestamp");
        // Only the Timestamp key is reset; stored gauge values keep their entries.
        put(Key.Timestamp, Long.MIN_VALUE);
    }

    public Result<String> getManufacturedDate() {
        // Fixed fallback results, returned unless a subclass overrides them.
        return Result.ok("Unknown");
    }

    @Override
    public Result<Integer> getBatteryAuthenticatedAsInt() {
        return Result.ok(0);
    }

    public String divideBy1000(String valueAsString) {
        // Input that fails to parse takes the -1 fallback and comes back as "-1", as does a real
        // -1. Any other value is divided with integer division that truncates toward zero, e.g.
        // "12345" gives "12" and "-2500" gives "-2".
        long value = TypeConverters.stringToLong(valueAsString, -1);
        if (value != -1)
            value = value / 1000;
        return Long.toString(value);
    }

    public String divideBy100(String valueAsString) {
        // Same rule with 100, e.g. "12345" gives "123".
        long value = TypeConverters.stringToLong(valueAsString, -1);
        if (value != -1)
            value = value / 100;
        return Long.toString(value);
    }

    public void setForce(boolean value) {
        Timber.d("setForce %s", value);
        mForce = value;
    }

    public enum Key {
        Timestamp,
        BatteryGaugeRepCap,
        BatteryGaugeRepSOC,
        BatteryGaugeSOH,
        BatteryGaugeMixSoc,
        BatteryGaugeAvSoc,
        BatteryGaugeMixCap,
        BatteryGaugeFullCap,
        BatteryGaugeTTE,
        BatteryGaugeFullSocThr,
        CycleCount,
        BatteryGaugeDesignCap,
        BatteryGaugeAvgVCell,
        BatteryGaugeMaxMinTemp,
        BatteryGaugeMaxTemp,
        BatteryGaugeMinTemp,
        BatteryGaugeMaxMinVolt,
        BatteryGaugeMaxVolt,
        BatteryGaugeMinVolt,
        BatteryGaugeMaxMinCurr,
        BatteryGaugeMaxCurr,
        BatteryGaugeMinCurr,
        BatteryGaugeAvCap,
        BatteryGaugeTTF,
        BatteryGaugeFullCapNom,
        BatteryGaugeFullCapRep,
        BatteryGaugeAgeForecast,
        BatteryGaugeTimerH,
        BatteryGaugeAtTTE,
        BatteryGaugeVFOCV,
        BatteryGaugeVFSOC,
        BatteryAverageCurrent,
        BatteryGaugeAtRate,
        BatteryGaugeRemainCap,
        BatteryGaugeSafetyStatus,
        BatteryGaugeCycleCount,
    }
}
