/*
 * Declares integer Wi-Fi state codes 0–7 and two SparseArray tables that turn a state code or a
 * WifiManager mode constant into a display string, both built once when the interface is
 * initialized.
 */
package com.honeywell.tools.ssclient.opintel.interfaces;

import android.net.wifi.WifiManager;
import android.util.SparseArray;

public interface IWiFiStatsInterface  {
    final int WIFI_STATE_OFF = 0;
    final int WIFI_STATE_OFF_SCANNING = 1;
    final int WIFI_STATE_ON_NO_NETWORKS = 2;
    final int WIFI_STATE_ON_DISCONNECTED = 3;
    final int WIFI_STATE_ON_CONNECTED_STA = 4;
    final int WIFI_STATE_ON_CONNECTED_P2P = 5;
    final int WIFI_STATE_ON_CONNECTED_STA_P2P = 6;
    final int WIFI_STATE_SOFT_AP = 7;

    /**
     * Only codes 0–4 have entries, so get for 5, 6 or 7 returns null; the array is returned as it
     * is, not wrapped, so callers can still change it.
     */
    SparseArray<String> wifiStateToStringMap = X.wifiStateToStringMap();

    SparseArray<String> wifiModeToStringMap = X.wifiModeToStringMap();

    class X {
        private static SparseArray<String> wifiStateToStringMap()
        {
            final SparseArray<String> map = new SparseArray<>();
            map.put(WIFI_STATE_OFF,                 "WIFI_STATE_DISABLING");
            map.put(WIFI_STATE_OFF_SCANNING,        "WIFI_STATE_DISABLED");
            map.put(WIFI_STATE_ON_NO_NETWORKS,      "WIFI_STATE_ENABLING");
            map.put(WIFI_STATE_ON_DISCONNECTED,     "WIFI_STATE_ENABLED");
            map.put(WIFI_STATE_ON_CONNECTED_STA,    "WIFI_STATE_UNKNOWN");
            return map;
        }

        /**
         * The keys are WifiManager's own mode constants, so the strings match the framework names
         * one for one.
         */
        private static SparseArray<String> wifiModeToStringMap() {
            final SparseArray<String> map = new SparseArray<>();
            map.put(WifiManager.WIFI_MODE_FULL, "WIFI_MODE_FULL");
            map.put(WifiManager.WIFI_MODE_SCAN_ONLY, "WIFI_MODE_SCAN_ONLY");
            map.put(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WIFI_MODE_FULL_HIGH_PERF");
            return map;
        }
    }

}
