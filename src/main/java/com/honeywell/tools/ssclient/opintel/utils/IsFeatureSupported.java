/*
 * Static checks that tell callers whether a platform feature can be used on the running device,
 * each by comparing Build.VERSION.SDK_INT with a fixed version code.
 */
package com.honeywell.tools.ssclient.opintel.utils;

import android.hardware.Sensor;
import android.os.Build;

public class IsFeatureSupported {

    /**
     * Throwing here blocks instantiation even through reflection; the class is used only through
     * its static methods.
     */
    private IsFeatureSupported() {
        throw new UnsupportedOperationException();
    }

    public static boolean gnssStatus(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean getImei() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean getMeid() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean getBluetoothScanTime(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Only the four listed sensor types are gated, to Android N and later; any other type id, such
     * as Sensor.TYPE_ACCELEROMETER, returns true on every version.
     */
    public static boolean getSensorType(int sensorType) {
        switch (sensorType)
        {
            case    Sensor.TYPE_POSE_6DOF :
            case    Sensor.TYPE_STATIONARY_DETECT :
            case    Sensor.TYPE_MOTION_DETECT :
            case    Sensor.TYPE_HEART_BEAT :
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

            default:
                return true;
        }
    }

    /**
     * Below Android P this always returns false; from P on it is true only when both inputs are
     * false, e.g. (false, true) gives false.
     */
    public static boolean isLocationUnsupported(final boolean isGpsSupported, final boolean hasGmsCore) {
        boolean isLocationUnsupported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isLocationUnsupported = !isGpsSupported && !hasGmsCore;
        }

        return isLocationUnsupported;
    }
}
