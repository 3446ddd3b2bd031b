/*
 * Mutable holder that pairs an address string with flags for its address family. getIPAddresses
 * fills it, setting only the IPv4 flag, and getInetAddress reads the flag and the string; toString
 * feeds debug logs.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.metadata;

/**
 * Container for an IP address value and its type.
 */
class IpAddressTypeToIpAddress {

    boolean mIsInet4Address;
    boolean mIsInet6Address;
    String mInetAddress;

    IpAddressTypeToIpAddress() {
    }

    @Override
    public String toString() {
        return "IpAddressTypeToIpAddress{" +
                "mIsInet4Address=" + mIsInet4Address +
                ", mIsInet6Address=" + mIsInet6Address +
                ", mInetAddress='" + mInetAddress + '\'' +
                '}';
    }
}
