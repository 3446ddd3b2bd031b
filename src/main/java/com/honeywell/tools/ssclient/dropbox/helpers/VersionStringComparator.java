package com.honeywell.tools.ssclient.dropbox.helpers;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

import java.math.BigInteger;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Orders dotted numeric version strings such as "7.1.2" part by part, as numbers; a missing part
 * counts as 0, so "7.1" equals "7.1.0".
 */
public class VersionStringComparator {

    /**
     * What compare returns when either string is not a valid version.
     */
    public static final int INVALID = Integer.MIN_VALUE;

    private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+)*");

    /**
     * A valid version is one or more groups of digits joined by single dots.
     */
    public boolean isInvalidVersionString(final String version) {
        return TextUtils.isEmpty(version) || !VERSION_PATTERN.matcher(version).matches();
    }

    /**
     * The same rule for every device type; the type only goes into the log.
     */
    public boolean isInvalidVersionString(final String version, final OpIntelAppSettings.DeviceType deviceType) {
        final boolean invalid = isInvalidVersionString(version);
        if (invalid) {
            Timber.w("invalid version string %s for %s", version, deviceType);
        }
        return invalid;
    }

    /**
     * -1, 0 or 1 as left is lower than, equal to or higher than right; INVALID if either is not a
     * valid version.
     */
    public int compare(final String left, final String right) {
        if (isInvalidVersionString(left) || isInvalidVersionString(right)) {
            return INVALID;
        }
        final String[] leftParts = left.split("\\.");
        final String[] rightParts = right.split("\\.");
        for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
            final BigInteger l = i < leftParts.length ? new BigInteger(leftParts[i]) : BigInteger.ZERO;
            final BigInteger r = i < rightParts.length ? new BigInteger(rightParts[i]) : BigInteger.ZERO;
            final int result = l.compareTo(r);
            if (result != 0) {
                return result < 0 ? -1 : 1;
            }
        }
        return 0;
    }
}
