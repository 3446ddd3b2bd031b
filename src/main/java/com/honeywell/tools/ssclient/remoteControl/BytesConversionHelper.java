/*
 * Formats a byte count as text with one decimal place and a binary unit (B, KB, MB or GB), picking
 * the unit from the absolute value so negative sizes keep their sign.
 */
package com.honeywell.tools.ssclient.remoteControl;

import java.text.DecimalFormat;
import java.util.Locale;

import timber.log.Timber;

/**
 * Bytes conversion helper class
 */
class BytesConversionHelper {

    public static String getMemoryUnit(long memorySize) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // For example, 1536 is below 1024*1024, so it is divided by 1024 and gives "1.5 KB". For
        // -2048 the unit is picked from 2048, which gives "-2.0 KB".
        long absoluteSize = Math.abs(memorySize);
        String memoryUnit = "";

        double newSize = memorySize;
        if (absoluteSize < 1024.0f) {
            newSize = memorySize;
            memoryUnit = " B";

        } else if (absoluteSize < (1024.0f * 1024.0f)) {
            newSize = memorySize / 1024.0f;
            memoryUnit = " KB";

        } else if (absoluteSize < (1024.0f * 1024.0f * 1024.0f)) {
            newSize = memorySize / (1024.0f * 1024.0f);
            memoryUnit = " MB";

        } else if (absoluteSize < (1024.0f * 1024.0f * 1024.0f * 1024.0f)) {
            newSize = memorySize / (1024.0f * 1024.0f * 1024.0f);
            memoryUnit = " GB";

        }
        try {
            // The ENGLISH locale applies only to joining the two parts. The decimal separator
            // comes from the DecimalFormat, which uses the default locale.
            return String.format(Locale.ENGLISH, "%s%s", decimalFormat.format(newSize), memoryUnit);

        } catch (ArithmeticException exception) {
            Timber.e(exception);
        }
        return "";
    }

}
