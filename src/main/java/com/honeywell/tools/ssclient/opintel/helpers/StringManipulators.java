/*
 * Normalises a dotted model or version string by stripping leading zeros from each number token
 * and joining the tokens with dots.
 */
package com.honeywell.tools.ssclient.opintel.helpers;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A helper class to modify strings
 */
public class StringManipulators {

    public static String trimLeadingZeros(String modelNumber) {
        if (TextUtils.isEmpty(modelNumber)) {
            return "Unknown";
        }
        // Each whole token is a number with optional leading zeros and an optional trailing D;
        // group 1 drops the zeros. Example: "007.010.0D" gives "7", "10", "0D", which are joined
        // into "7.10.0D".
        Pattern pattern = Pattern.compile("\\b0*([1-9][0-9]*D?|0D?)\\b");
        Matcher matcher = pattern.matcher(modelNumber);
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            builder.append(matcher.group(1));
            builder.append('.');
        }
        String result = builder.toString();
        // Removes the dot appended after the last token; if nothing matched, the result is "" and
        // is returned as is.
        int last_dot_index = result.lastIndexOf('.');
        if (last_dot_index == -1) {
            return result;
        } else {
            return result.substring(0, last_dot_index);
        }
    }
}
