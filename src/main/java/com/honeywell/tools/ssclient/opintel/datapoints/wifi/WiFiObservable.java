/*
 * Reads details of the device's current WiFi connection from the system WifiManager and returns
 * each one wrapped in a successful Result. The get method lazily creates one shared instance that
 * holds the manager, and each getter queries it afresh on every call. SSID, RSSI and BSSID are
 * reported only while WiFi is enabled and association has completed; otherwise they fall back to
 * an empty string or zero.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.List;

/**
 * Class to observe the WiFi data
 */

public class WiFiObservable implements IConstants {
    /**
     * Lazily created shared instance; a context passed on later calls to get is ignored.
     */
    private static WiFiObservable INSTANCE;
    private final Context mContext;
    private WifiManager mWifiManager;

    private WiFiObservable(final Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized WiFiObservable get(final Context context) {
        if (INSTANCE == null) {
            INSTANCE = new WiFiObservable(context);
        }

        return INSTANCE;
    }


    public Result<String> getWiFiSSID() {
        String ssid = "";
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                ssid = wifiInfo.getSSID();
            }
        }

        return Result.ok(ssid);
    }

    public Result<String> getFrequencyBand() {
        // Stays "Not Available" below Lollipop or when WiFi is off; there is no supplicant-state
        // check here, so any reported frequency is mapped.
        String band = "Not Available";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mWifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                band = getBandByFrequency(wifiInfo.getFrequency());
            }
        }

        return Result.ok(band);
    }

    public Result<Integer> getRSSI() {
        // Zero means no completed connection, since real RSSI readings in dBm are negative.
        int rssi = 0;
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                rssi = wifiInfo.getRssi();
            }
        }

        return Result.ok(rssi);
    }

    public Result<String> getBSSID() {
        String bssid = "";
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                bssid = wifiInfo.getBSSID();
            }
        }

        return Result.ok(bssid);
    }

    public Result<List<ScanResult>> getScanResults() {
        // Returns the manager's last scan list as is, without checking whether WiFi is enabled.
        return Result.ok(mWifiManager.getScanResults());
    }

    /**
     * Maps a frequency in MHz to a band label using inclusive bounds; for example, 2437 gives
     * "2.4GHz", 5180 gives "5GHz", and 0 or 5900 gives "Unknown".
     */
    private String getBandByFrequency(final int frequency) {
        if (frequency >= 2412 && frequency <= 2484) {
            return "2.4GHz";
        } else if (frequency >= 4915 && frequency <= 5885) {
            return "5GHz";
        }

        return "Unknown";
    }
}
