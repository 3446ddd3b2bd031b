package com.honeywell.tools.honeywellsinapsapi.common.util;

import android.os.Build;

import com.honeywell.tools.honeywellsinapsapi.Base;
import com.honeywell.tools.honeywellsinapsapi.common.reflectionApis.SystemPropertiesAccess;
import com.honeywell.tools.honeywellsinapsapi.constants.IConstants;

public final class OSAbstractors extends Base implements IConstants {

    OSAbstractors() {
    }

    /**
     * Gets the serial number of the device.
     *
     * @param override The object trying to use this method
     * @return The serial number of the device running this instance of the app, or "Unknown"
     *         if access to it is denied
     */
    public static String getSerialNumber(Object override) {
        if (isCallerNotSinapsApi(override)) {
            return "";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException ignored) {
                return "Unknown";
            }
        } else {
            return SystemPropertiesAccess.getProperty("ro.serialno", "");
        }
    }
}
