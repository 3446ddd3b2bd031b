/*
 * Converts text values to int, long, double or boolean, falling back to a caller-supplied default
 * instead of throwing. Each numeric method returns the default for null or empty text and for any
 * text its parse method rejects. Booleans are looked up in a fixed, read-only word table built
 * once when the class loads.
 */
package com.honeywell.tools.ssclient.opintel.helpers;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Collection of type-conversion helpers.
 */
public class TypeConverters {
    /**
     * Exact, case-sensitive lookup table: only the lowercase words and digits put below are
     * recognised, so "Yes" or "TRUE" are not found.
     */
    private static final Map<String, Boolean> stringToBooleanMap = createStringBooleanMap();

    private static Map<String, Boolean> createStringBooleanMap() {
        Map<String, Boolean> stringToBooleanMap_ = new HashMap<>();

        stringToBooleanMap_.put("1", true);
        stringToBooleanMap_.put("yes", true);
        stringToBooleanMap_.put("on", true);

        stringToBooleanMap_.put("0", false);
        stringToBooleanMap_.put("no", false);
        stringToBooleanMap_.put("off", false);

        stringToBooleanMap_.put("succ", true);
        stringToBooleanMap_.put("fail", false);

        stringToBooleanMap_.put("true", true);
        stringToBooleanMap_.put("false", false);

        // Wrapped read-only so the shared static table cannot be changed by any caller after class
        // initialisation.
        return Collections.unmodifiableMap(stringToBooleanMap_);
    }

    public static int stringToInt(final String text, final int defaultValue) {
        int result = defaultValue;

        // Simply return default value if empty string.
        if (TextUtils.isEmpty(text))
            return result;
        else {
            try {
                // Out-of-range or padded input throws here and leaves the default, so "2147483648"
                // or " 5" both return defaultValue.
                result = Integer.parseInt(text);
            } catch (NumberFormatException e) {
            }
        }

        return result;
    }

    public static long stringToLong(final String text, final long defaultValue) {
        long result = defaultValue;

        // Simply return default value if empty string.
        if (TextUtils.isEmpty(text))
            return result;
        else {
            try {
                result = Long.parseLong(text);
            } catch (NumberFormatException e) {
            }
        }

        return result;
    }

    public static long stringToLong(final String text,
                                    final int radix,
                                    final long defaultValue) {
        long result = defaultValue;

        // Simply return default value if empty string.
        if (TextUtils.isEmpty(text))
            return result;
        else {
            try {
                // Digits are read in the given radix, so "ff" with radix 16 yields 255; a radix
                // outside Character.MIN_RADIX..Character.MAX_RADIX also throws
                // NumberFormatException and keeps the default.
                result = Long.parseLong(text, radix);
            } catch (NumberFormatException e) {
            }
        }

        return result;
    }

    public static boolean stringToBoolean(final String text, final boolean defaultValue) {
        // Simply return default value if empty string.
        if (TextUtils.isEmpty(text))
            return defaultValue;

        Boolean result = defaultValue;

        // String cases to convert to boolean.
        if (stringToBooleanMap.containsKey(text)) {
            result = stringToBooleanMap.get(text);

            if (result == null)
                result = false;
        }

        return result;
    }

    public static double stringToDouble(final String text, final double defaultValue) {
        double result = defaultValue;

        // Simply return default value if empty string.
        if (TextUtils.isEmpty(text))
            return result;
        else {
            try {
                result = Double.parseDouble(text);
            } catch (NumberFormatException e) {
            }
        }

        return result;
    }
}
