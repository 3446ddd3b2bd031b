package com.honeywell.tools.ssclient.opintel.models;

/**
 * Snapshot of network connectivity that ConnectivityManagerBus publishes.
 */
public class ConnectivityManagerDataPoints {

    public boolean isConnected;
    public boolean isWiFiConnected;
    public boolean isEthernetConnected;
    public boolean isMobileConnected;
    public boolean isMetered;
    public boolean isVpn;

    @Override
    public String toString() {
        return "ConnectivityManagerDataPoints{" +
                "isConnected=" + isConnected +
                ", isWiFiConnected=" + isWiFiConnected +
                ", isEthernetConnected=" + isEthernetConnected +
                ", isMobileConnected=" + isMobileConnected +
                ", isMetered=" + isMetered +
                ", isVpn=" + isVpn +
                '}';
    }
}
