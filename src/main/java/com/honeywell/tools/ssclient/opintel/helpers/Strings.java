/*
 * Small null and empty helpers for strings.
 */
package com.honeywell.tools.ssclient.opintel.helpers;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

/**
 * Class to define all the String manipulation methods in this class
 */
public final class Strings implements IConstants {

    private Strings() {
    }

    /**
     * Maps both null and "" to null, so callers test a single case.
     */
    public static String emptyToNull(final String str) {
        return TextUtils.isEmpty(str) ? null : str;
    }

    public static boolean isEmptyOrWhitespace(final String str) {
        // Trimming first means a string of spaces such as "   " also counts as empty.
        return str == null || str.trim().isEmpty();
    }

    public static String ensureTrailingSlashExists(String website) {
        if (TextUtils.isEmpty(website)) {
            return "";
        }
        if (website == null) {
            return "";
        }
        if (!website.endsWith("/")) {
            return website + '/';
        }
        return website;
    }
}
