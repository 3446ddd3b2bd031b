package com.honeywell.tools.ssclient.opintel.helpers;

import android.os.Build;

import com.honeywell.tools.ssclient.Utils;

/**
 * Class to provide functions whose API depends on current OS version.
 */
public class OSAbstractors {

    /**
     * Function to fetch serial number of device
     */
    public static String getSerialNumber() {
        // From Android O the serial needs a permission, and Build.getSerial() throws
        // SecurityException without it, giving "Unknown". Older releases read the system property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException exception) {
                return "Unknown";
            }
        } else {
            final String SERIAL_NUMBER_PROPERTY = "ro.serialno";
            return Utils.getSystemProperty(SERIAL_NUMBER_PROPERTY);
        }
    }
}
