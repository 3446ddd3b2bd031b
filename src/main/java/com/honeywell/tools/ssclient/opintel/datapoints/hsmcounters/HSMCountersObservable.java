package com.honeywell.tools.ssclient.opintel.datapoints.hsmcounters;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.helpers.AvgDataPointValuePerTimeUnit;
import com.honeywell.tools.ssclient.opintel.interfaces.IHSMCounters;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;
import com.honeywell.tools.ssclient.opintel.models.Result;

import timber.log.Timber;

/**
 * DataPoint - lifetime counters '<code>getXxx()</code>' methods return the total number that a
 * counter has counted since the last time the counting was reset.
 * <p>
 * AVERAGE methods are based on an internal counter's difference between the current DataPoint
 * value versus its base value since the last {@link HSMCountersObservable#initialize(Context)} or
 * {@link #setupBaseForCalculateAverageCount()} call.
 */
public final class HSMCountersObservable implements IHSMCounters {
    /**
     * This is kept as text because counter values arrive as strings and are compared with equals.
     * The value is 2^32 - 1.
     */
    private static final String UNSIGNED_INTEGER_MAX = "4294967295";

    /**
     * These bases are static, so every caller shares them, and each initialize call replaces them.
     * Before the first call they hold 0.
     */
    private static long mInitBacklightOnTime;
    private static long mInitKeyBacklightOnTime;
    private static long mInitDecodeOnTime;
    private static long mInitTriggerPulls;
    private static long mInitGoodRead;
    private static long mInitNoRead;

    /**
     * These trackers are null until setupBaseForCalculateAverageCount builds them from a
     * non-negative base.
     */
    private static AvgDataPointValuePerTimeUnit mTriggerPullCountPerTimeUnit;
    private static AvgDataPointValuePerTimeUnit mGoodReadCountPerTimeUnit;

    /**
     * The class is a static-only holder. Throwing here also stops construction through reflection.
     */
    private HSMCountersObservable() {
        throw new UnsupportedOperationException();
    }

    /**
     * Initializes the counters.
     *
     * @param context the calling context
     * @return true upon success, otherwise false if a counter value could not be parsed
     */
    public static boolean initialize(Context context) {
        // The method returns false only when a counter's text fails to parse. Read errors are
        // recorded as -1 instead and do not change the result.
        boolean result = true;
        HSMCounters.getDataPoints(true);
        try {
            /*
             * Store the base values; counters reporting the unsigned integer maximum are reset
             * to zero.
             */
            Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_BACKLIGHT_RUNTIME);
            // Base values use -1 to mean the read failed, and the matching getter then returns an
            // error until the next initialize. A NumberFormatException jumps straight to the
            // catch, so any base not yet reached keeps its earlier value, which is 0 on the first
            // call.
            mInitBacklightOnTime = value.isError() ? -1 : Long.parseLong(value.getValue());
            value = HSMCounters.getCounterValue(HSM_COUNTER_KEY_BACKLIGHT_RUNTIME);
            mInitKeyBacklightOnTime = value.isError() ? -1 : Long.parseLong(value.getValue());
            value = HSMCounters.getCounterValue(HSM_COUNTER_SCAN_NO_READ);
            // The text is parsed before the maximum check. "4294967295" is 2^32 - 1, which fits in
            // a long, so it parses without error. It is then replaced by 0 and counter 30 is
            // reset, so later differences start from zero. The check is an exact string match.
            mInitNoRead = value.isError() ? -1 : Long.parseLong(value.getValue());
            if (!value.isError()) {
                boolean isErrorValue = value.getValue().equals(UNSIGNED_INTEGER_MAX);
                if (isErrorValue) {
                    HSMCounters.set(HSM_COUNTER_SCAN_NO_READ, 0);
                    mInitNoRead = 0;
                }
            }
            value = HSMCounters.getCounterValue(HSM_COUNTER_SCAN_GOOD_READ);
            mInitGoodRead = value.isError() ? -1 : Long.parseLong(value.getValue());
            if (!value.isError()) {
                boolean isErrorValue = value.getValue().equals(UNSIGNED_INTEGER_MAX);
                if (isErrorValue) {
                    HSMCounters.set(HSM_COUNTER_SCAN_GOOD_READ, 0);
                    mInitGoodRead = 0;
                }
            }
            value = HSMCounters.getCounterValue(HSM_COUNTER_SCAN_TRIGGER);
            mInitTriggerPulls = value.isError() ? -1 : Long.parseLong(value.getValue());
            if (!value.isError()) {
                boolean isErrorValue = value.getValue().equals(UNSIGNED_INTEGER_MAX);
                if (isErrorValue) {
                    HSMCounters.set(HSM_COUNTER_SCAN_TRIGGER, 0);
                    mInitTriggerPulls = 0;
                }
            }
            value = HSMCounters.getCounterValue(HSM_COUNTER_SCAN_DECODE_RUNTIME);
            mInitDecodeOnTime = value.isError() ? -1 : Long.parseLong(value.getValue());
            if (!value.isError()) {
                boolean isErrorValue = value.getValue().equals(UNSIGNED_INTEGER_MAX);
                if (isErrorValue) {
                    HSMCounters.set(HSM_COUNTER_SCAN_DECODE_RUNTIME, 0);
                    mInitDecodeOnTime = 0;
                }
            }
            // Counters 10, 370, 371 and 372 are only reset when they report the maximum. No base
            // is kept for them, so their getters return raw totals.
            value = HSMCounters.getCounterValue(HSM_COUNTER_WARM_BOOT);
            if (!value.isError()) {
                boolean isErrorValue = value.getValue().equals(UNSIGNED_INTEGER_MAX);
                if (isErrorValue) {
                    HSMCounters.set(HSM_COUNTER_WARM_BOOT, 0);
                }
            }
            value = HSMCounters.getCounterValue(HSM_COUNTER_DEV_DROP);
            if (!value.isError()) {
                boolean isErrorValue = value.getValue().equals(UNSIGNED_INTEGER_MAX);
                if (isErrorValue) {
                    HSMCounters.set(HSM_COUNTER_DEV_DROP, 0);
                }
            }
            value = HSMCounters.getCounterValue(HSM_COUNTER_DEV_HARD_IMPACT);
            if (!value.isError()) {
                boolean isErrorValue = value.getValue().equals(UNSIGNED_INTEGER_MAX);
                if (isErrorValue) {
                    HSMCounters.set(HSM_COUNTER_DEV_HARD_IMPACT, 0);
                }
            }

            value = HSMCounters.getCounterValue(HSM_COUNTER_DEV_SOFT_IMPACT);
            if (!value.isError()) {
                boolean isErrorValue = value.getValue().equals(UNSIGNED_INTEGER_MAX);
                if (isErrorValue) {
                    HSMCounters.set(HSM_COUNTER_DEV_SOFT_IMPACT, 0);
                }
            }


        } catch (NumberFormatException nfe) {
            result = false;
        }
        // This runs even when parsing failed, and only after every base field has been set,
        // because it reads those bases to decide which per-minute trackers to build.
        setupBaseForCalculateAverageCount();
        return result;
    }

    /**
     * Forces an update of the counter data points.
     */
    public static void updateDataPoints() {
        HSMCounters.updateDataPoints();
    }

    /**
     * Writes all of the Operational Counters data points to Timber in a human-friendly format for
     * quick debugging.
     */
    public static void dumpDataPoints() {
        for (DataPoint operationalCounterDataPoint : HSMCounters.getDataPoints(false)) {
            Timber.d(operationalCounterDataPoint.toString());
        }
    }

    /**
     * Gets Lifetime:Backlight On Time - the time (in milliseconds) that the display screen is
     * on.
     *
     * @return the time in milliseconds since {@link #initialize(Context)}
     */
    public static Result<Long> getBacklightOnTime() {
        // Before initialize has run, the base is the field default 0, so the guard passes and the
        // raw total is returned.
        if (mInitBacklightOnTime == -1) {
            return Result.error();
        }

        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_BACKLIGHT_RUNTIME);
        try {
            // Worked example: base 1000 and current 4500 give 3500 ms. If the counter falls below
            // the base, for example after a reset following initialize, the result is negative,
            // since nothing clamps it.
            return Result.ok(Long.parseLong(value.getValue()) - mInitBacklightOnTime);
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets Lifetime:Keypad Backlight On Time - the time (in milliseconds) that the keypad
     * backlight is on.
     *
     * @return the time in milliseconds since {@link #initialize(Context)}
     */
    public static Result<Long> getKeyBacklightOnTime() {
        if (mInitKeyBacklightOnTime == -1) {
            return Result.error();
        }

        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_KEY_BACKLIGHT_RUNTIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()) - mInitKeyBacklightOnTime);
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets Lifetime:Decoder On Time - decode on time in milliseconds. Unit (32).
     *
     * @return the time in milliseconds since {@link #initialize(Context)}
     */
    public static Result<Long> getDecoderOnTime() {
        if (mInitDecodeOnTime == -1) {
            return Result.error();
        }

        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_SCAN_DECODE_RUNTIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()) - mInitDecodeOnTime);
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets Lifetime:Scan Trigger Pull Count - the total number of presses of the physical trigger
     * button on a device since the last counter reset.
     *
     * @return the counts since the last counter reset
     */
    public static Result<Long> getScanTriggerPullCount() {
        if (mInitTriggerPulls == -1) {
            return Result.error();
        }

        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_SCAN_TRIGGER);
        try {
            // This returns the raw count, not the change from mInitTriggerPulls. The base only
            // decides whether an error is returned.
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    public static Result<Float> getScanTriggerPullCountPerMinute() {
        // Both the base and the tracker are required. The tracker stays null until initialize
        // builds it, and it is also null when building it failed.
        if (mInitTriggerPulls == -1 || mTriggerPullCountPerTimeUnit == null) {
            return Result.error();
        }

        Result<Long> triggerPullCountResult = getScanTriggerPullCount();
        try {
            return Result.ok(mTriggerPullCountPerTimeUnit.Minute(triggerPullCountResult.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets Lifetime:Scan Good Decodes Count - the total number of decodes or good reads performed
     * on a device since the last counter reset.
     *
     * @return the counts since the last counter reset
     */
    public static Result<Long> getScanGoodReadCount() {
        if (mInitGoodRead == -1) {
            return Result.error();
        }

        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_SCAN_GOOD_READ);
        try {
            // This returns the raw count, not the change from mInitGoodRead. The base only decides
            // whether an error is returned.
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    public static Result<Float> getScanGoodReadCountPerMinute() {
        // Both the base and the tracker are required. The tracker stays null until initialize
        // builds it, and it is also null when building it failed.
        if (mInitGoodRead == -1 || mGoodReadCountPerTimeUnit == null) {
            return Result.error();
        }

        Result<Long> goodReadCountResult = getScanGoodReadCount();
        try {
            return Result.ok(mGoodReadCountPerTimeUnit.Minute(goodReadCountResult.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets Lifetime:Decoders Runtime Count - Total decode on time estimation in milliseconds. Unit
     * (32).
     *
     * @return the counter total in milliseconds
     */
    public static Result<Long> getDecoderRuntime() {
        // This reads the same counter 32 as getDecoderOnTime, but returns the raw total with no
        // base check and no subtraction.
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_SCAN_DECODE_RUNTIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets Lifetime:Warm-Boot Count - the total number of software warm boots (board reboot) that
     * have occurred on the device. Unit (10).
     *
     * @return the counter total
     */
    public static Result<Long> getWarmBootCount() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_WARM_BOOT);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets Lifetime:Cold-Boot Count - the number of software cold boots that have been performed on
     * the device. Unit (11).
     *
     * @return the counter total
     */
    public static Result<Long> getColdBootCount() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_COLD_BOOT);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets Lifetime:GPS Runtime - total runtime in milliseconds for GPS. Unit (12).
     *
     * @return the counter total in milliseconds
     */
    public static Result<Long> getGPSRuntime() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_GPS_RUNTIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets Lifetime:WWAN Runtime - total runtime in milliseconds for WWAN.  Unit (13).
     *
     * @return the counter total in milliseconds
     */
    public static Result<Long> getWWANRuntime() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_WWAN_RUNTIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets Lifetime:WIFI Runtime - total runtime in milliseconds for WIFI. Unit (14).
     *
     * @return the counter total in milliseconds
     */
    public static Result<Long> getWIFIRuntime() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_WIFI_RUNTIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets Lifetime: Resume Count - the total times the device has woken from a suspend state.
     * Unit (15)
     */
    public static Result<Long> getResumeCount() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_RESUMES);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Get Lifetime: Run Time - total time the device has been awake. Unit (16)
     */
    public static Result<Long> getRunTime() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_RUNTIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets Lifetime:Suspend Time - total time the device has spent in low-power sleep mode. Unit
     * (17)
     */
    public static Result<Long> getSuspendTime() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_SUSPEND_TIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Get Lifetime:  System Time Offset -  Offset (in milliseconds) of how far the system has
     * changed the time. Unit (18).
     */
    public static Result<Long> getSystemTime() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_SYSTEM_TIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Get Lifetime:LCD Backlight Runtime - total runtime in milliseconds for LCD backlight. Unit
     * (19).
     */
    public static Result<Long> getBacklightRuntime() {
        // This reads the same counter 19 as getBacklightOnTime, but returns the raw total with no
        // base check.
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_BACKLIGHT_RUNTIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Get Lifetime: Dock Events Count - total number of times the unit has been docked. Unit (20).
     */
    public static Result<Long> getDockEventsCount() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_DOCK_EVENTS);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Get Lifetime:Battery Runtime - total runtime in milliseconds on battery power. Unit (21)
     */
    public static Result<Long> getBatteryRuntime() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_BATTERY_RUNTIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Get Lifetime: External Power Runtime - total runtime in milliseconds on external power.
     * Unit(22)
     */
    public static Result<Long> getExtPowerRuntime() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_EXT_POWER_RUNTIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Get Lifetime: Bluetooth Runtime - total runtime in milliseconds for Bluetooth. Unit (23)
     */
    public static Result<Long> getBluetoothRuntime() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_BLUETOOTH_RUNTIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets Lifetime: Keypad Backlight Runtime - total runtime in milliseconds for keypad backlight.
     * Unit (26)
     */
    public static Result<Long> getKeyBacklightRuntime() {
        // This reads the same counter 26 as getKeyBacklightOnTime, but returns the raw total with
        // no base check.
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_KEY_BACKLIGHT_RUNTIME);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Get Lifetime: Flashlight Runtime -  total time the device Light has been on.
     */
    public static Result<Long> getFlashlightRuntime() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_POWERON_TIME_FLASHLIGHT);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets the total count of device free fall events.
     */
    public static Result<Long> getFreeFallCount() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_DEV_DROP);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets the total count of device hard impacts during free fall.
     */
    public static Result<Long> getHardImpactCount() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_DEV_HARD_IMPACT);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    /**
     * Gets the total count of device soft impacts during free fall.
     */
    public static Result<Long> getSoftImpactCount() {
        Result<String> value = HSMCounters.getCounterValue(HSM_COUNTER_DEV_SOFT_IMPACT);
        try {
            return Result.ok(Long.parseLong(value.getValue()));
        } catch (NumberFormatException e) {
            return Result.error();
        }
    }

    //---------- Private methods
    /**
     * Init base for calculate trigger pull and good decodes per minute.
     */
    private static void setupBaseForCalculateAverageCount() {
        // Only a non-negative base builds a tracker. On -1, whatever tracker was there before is
        // left unchanged, but the per-minute getter still returns an error because it checks the
        // base too.
        if (mInitTriggerPulls >= 0) {
            try {
                Result<Long> triggerPullCountResult = getScanTriggerPullCount();
                // The tracker starts from the current raw count. Per the class description, the
                // average is based on the change from this starting count.
                mTriggerPullCountPerTimeUnit = new AvgDataPointValuePerTimeUnit(
                        triggerPullCountResult.getValue());
            } catch (NumberFormatException nfe) {
                // Leaving the tracker null makes getScanTriggerPullCountPerMinute return an error.
                mTriggerPullCountPerTimeUnit = null;
                Timber.e(nfe);
            }
        }

        if (mInitGoodRead >= 0) {
            try {
                Result<Long> goodReadCountResult = getScanGoodReadCount();
                mGoodReadCountPerTimeUnit = new AvgDataPointValuePerTimeUnit(
                        goodReadCountResult.getValue());
            } catch (NumberFormatException nfe) {
                // Leaving the tracker null makes getScanGoodReadCountPerMinute return an error.
                mGoodReadCountPerTimeUnit = null;
                Timber.e(nfe);
            }
        }
    }
}
