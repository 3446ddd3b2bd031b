package com.honeywell.tools.ssclient.opintel.datapoints.wifi;

/**
 *
 * Interface to hold all the WiFi related constants.
 *
 */
public interface IWifiConstants {
    /**
     * Keys of the WLAN time-series data points: SSID, frequency, RSSI and BSSID.
     */
    String[] WLAN_OOB_TIME_SERIES = {
            "WLAN.AccessPoint.SSID",
            "WLAN.AccessPoint.Frequency",
            "WLAN.AccessPoint.RSSI",
            "WLAN.AccessPoint.BSSID"};
}
