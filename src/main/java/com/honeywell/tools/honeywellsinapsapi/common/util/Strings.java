package com.honeywell.tools.honeywellsinapsapi.common.util;

import android.text.TextUtils;

import com.honeywell.tools.honeywellsinapsapi.Base;
import com.honeywell.tools.honeywellsinapsapi.constants.IConstants;

public final class Strings extends Base implements IConstants {

    private Strings() {
    }

    /**
     * Turns a string that is null or empty into a null value
     *
     * @param overrider  The object trying to use this method
     * @param testString The string to fix
     * @return null or the string
     */
    public static String emptyToNull(Object overrider, String testString) {
        if (isCallerNotSinapsApi(overrider)) {
            return "";
        }

        if (TextUtils.isEmpty(testString)) {
            return null;
        }
        return testString;
    }

    /**
     * Tests to see if the string is null, empty, or is completely made of whitespaces
     *
     * @param overrider  The object trying to use this method
     * @param testString The string to check
     * @return True if the string is null, empty, or has only whitespace characters
     */
    public static boolean isEmptyOrWhitespace(Object overrider, String testString) {
        if (isCallerNotSinapsApi(overrider)) {
            return false;
        }

        return null == testString || testString.trim().isEmpty();
    }

    /**
     * Guarantees a non-empty string will end in '/'
     *
     * @param overrider  The object trying to use this method
     * @param string The path to fix
     * @return A path that ends with '/', or an empty string if the path is null or empty
     */
    public static String ensureTrailingSlashExists(Object overrider, String string) {
        if (isCallerNotSinapsApi(overrider)) {
            return "";
        }

        if (TextUtils.isEmpty(string)) {
            return "";
        }

        if (string == null) {
            return "";
        }

        if (!string.endsWith("/")) {
            string = string + "/";
        }

        return string;
    }
}
