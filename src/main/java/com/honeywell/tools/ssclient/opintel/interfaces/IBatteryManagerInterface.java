/*
 * Holds integer codes for screen brightness, wake type and data connection, plus four lookup
 * tables that turn Android BatteryManager integer codes into their constant names for readable
 * output. Interface fields are implicitly public static final, so the tables are built once, when
 * the interface is first initialized, by the private factory methods in the nested class X, and
 * every caller then shares them. A code missing from a table yields null from SparseArray.get, so
 * callers that print an unknown or newer platform code must handle that.
 */
package com.honeywell.tools.ssclient.opintel.interfaces;

import android.os.BatteryManager;
import android.util.SparseArray;

public interface IBatteryManagerInterface {
    /**
     * Brightness levels run from 0 for the darkest to 4 for the brightest, so comparing two codes
     * numerically compares their brightness.
     */
    int SCREEN_BRIGHTNESS_DARK  = 0;
    int SCREEN_BRIGHTNESS_DIM   = 1;
    int SCREEN_BRIGHTNESS_MEDIUM= 2;
    int SCREEN_BRIGHTNESS_LIGHT = 3;
    int SCREEN_BRIGHTNESS_BRIGHT= 4;

    int WAKE_TYPE_PARTIAL = 0;
    int WAKE_TYPE_FULL = 1;
    int WAKE_TYPE_WINDOW = 2;

    int DATA_CONNECTION_NONE = 0;

    /**
     * Each table is keyed by the BatteryManager integer value; for example
     * batteryStatusToStringMap.get(BatteryManager.BATTERY_STATUS_CHARGING) returns
     * "BATTERY_STATUS_CHARGING".
     */
    SparseArray<String> batteryHealthToStringMap = X.batteryHealthToStringMap();
    SparseArray<String> batteryPluggedToStringMap = X.batteryPluggedToStringMap();
    SparseArray<String> batteryStatusToStringMap = X.batteryStatusToStringMap();
    SparseArray<String> batteryPropertyToStringMap = X.batteryPropertyToStringMap();

    class X {

        private static SparseArray<String> batteryHealthToStringMap() {
            SparseArray<String> map = new SparseArray<>();

            map.put(BatteryManager.BATTERY_HEALTH_UNKNOWN, "BATTERY_HEALTH_UNKNOWN");
            map.put(BatteryManager.BATTERY_HEALTH_GOOD, "BATTERY_HEALTH_GOOD");
            map.put(BatteryManager.BATTERY_HEALTH_OVERHEAT, "BATTERY_HEALTH_OVERHEAT");
            map.put(BatteryManager.BATTERY_HEALTH_DEAD, "BATTERY_HEALTH_DEAD");
            map.put(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, "BATTERY_HEALTH_OVER_VOLTAGE");
            map.put(BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE, "BATTERY_HEALTH_UNSPECIFIED_FAILURE");
            map.put(BatteryManager.BATTERY_HEALTH_COLD, "BATTERY_HEALTH_COLD");

            return map;
        }

        private static SparseArray<String> batteryPluggedToStringMap() {
            SparseArray<String> map = new SparseArray<>();

            // BatteryManager has no named constant for running on battery, where the plugged value
            // is 0, so that key is written literally.
            map.put(0, "BATTERY_PLUGGED_NO");
            map.put(BatteryManager.BATTERY_PLUGGED_AC, "BATTERY_PLUGGED_AC");
            map.put(BatteryManager.BATTERY_PLUGGED_USB, "BATTERY_PLUGGED_USB");
            map.put(BatteryManager.BATTERY_PLUGGED_WIRELESS, "BATTERY_PLUGGED_WIRELESS");

            return map;
        }

        private static SparseArray<String> batteryStatusToStringMap() {
            SparseArray<String> map = new SparseArray<>();

            map.put(BatteryManager.BATTERY_STATUS_UNKNOWN, "BATTERY_STATUS_UNKNOWN");
            map.put(BatteryManager.BATTERY_STATUS_CHARGING, "BATTERY_STATUS_CHARGING");
            map.put(BatteryManager.BATTERY_STATUS_DISCHARGING, "BATTERY_STATUS_DISCHARGING");
            map.put(BatteryManager.BATTERY_STATUS_NOT_CHARGING, "BATTERY_STATUS_NOT_CHARGING");
            map.put(BatteryManager.BATTERY_STATUS_FULL, "BATTERY_STATUS_FULL");

            return map;
        }

        private static SparseArray<String> batteryPropertyToStringMap() {
            SparseArray<String> map = new SparseArray<>();

            map.put(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, "BATTERY_PROPERTY_CHARGE_COUNTER");
            map.put(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, "BATTERY_PROPERTY_CURRENT_NOW");
            map.put(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, "BATTERY_PROPERTY_CURRENT_AVERAGE");
            map.put(BatteryManager.BATTERY_PROPERTY_CAPACITY, "BATTERY_PROPERTY_CAPACITY");
            map.put(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER, "BATTERY_PROPERTY_ENERGY_COUNTER");
            // BATTERY_PROPERTY_STATUS is only added on Android O and later, so on older devices
            // looking up that key returns null.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                map.put(BatteryManager.BATTERY_PROPERTY_STATUS, "BATTERY_PROPERTY_STATUS");

            return map;
        }
    }

}
