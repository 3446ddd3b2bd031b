/*
 * Keeps battery data point values in a private shared-preferences file named battery_data_points,
 * written through the put helper inherited from SharedPreferencesBase.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.battery;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;

import timber.log.Timber;

public class BatteryDataPoints extends SharedPreferencesBase {
    private static final String SETTINGS_NAME = "battery_data_points";

    /**
     * Always throws, so an instance can only be built with a Context that opens the preferences
     * file.
     */
    BatteryDataPoints() {
        throw new UnsupportedOperationException();
    }

    public BatteryDataPoints(Context context) {
        super(context);
        mPref = getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    void resetTimestamp() {
        Timber.d("resetTimestamp");
        // Both timestamps are reset together to Long.MIN_VALUE, the smallest long, so any real
        // timestamp is greater.
        put(Key.BatteryOnTimestamp, Long.MIN_VALUE);
        put(Key.BatteryManagerTimestamp, Long.MIN_VALUE);
    }

    protected enum Key {
        BatteryOnTimestamp,
        BatteryManagerTimestamp,
    }
}
