/*
 * Holds a snapshot of a device's network condition. Four general flags (connected, validated,
 * metered, not roaming) are set by both constructors, and four transport flags (Wi-Fi, Ethernet,
 * mobile, VPN) are filled only by the eight-argument constructor. Value semantics come from
 * equals, which compares all eight flags, and hashCode, which packs seven of them into separate
 * hex digits; toString prints every flag for logs.
 */
package com.honeywell.tools.ssclient.opintel.models;

import java.util.Locale;

/**
 * Class to maintain current Network State.
 */
@SuppressWarnings({"EqualsAndHashcode", "WeakerAccess"})
public class NetworkState {

    private final boolean mIsConnected;
    private final boolean mIsValidated;
    private final boolean mIsMetered;
    private final boolean mIsNotRoaming;
    // These are not final, but no method writes them after construction, and the four-argument
    // constructor leaves them at false.
    private boolean mIsWiFiConnected;
    private boolean mIsEthernetConnected;
    private boolean mIsMobileConnected;
    private boolean mIsVPN;

    // The transport flags stay false, so a state built here equals an eight-argument one only when
    // that one passes false for all four transports.
    public NetworkState (boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming) {

        mIsConnected = isConnected;
        mIsValidated = isValidated;
        mIsMetered = isMetered;
        mIsNotRoaming = isNotRoaming;
    }

    public NetworkState (boolean isConnected,
                         boolean isValidated,
                         boolean isMetered,
                         boolean isNotRoaming,
                         boolean isWiFiConnected,
                         boolean isEthernetConnected,
                         boolean isMobileConnected,
                         boolean isVPN) {

        mIsConnected = isConnected;
        mIsValidated = isValidated;
        mIsMetered = isMetered;
        mIsNotRoaming = isNotRoaming;

        mIsWiFiConnected = isWiFiConnected;
        mIsEthernetConnected = isEthernetConnected;
        mIsMobileConnected = isMobileConnected;
        mIsVPN = isVPN;

    }

    public boolean isConnected () {
        return mIsConnected;
    }

    public boolean isValidated () {
        return mIsValidated;
    }

    public boolean isMetered () {
        return mIsMetered;
    }

    public boolean isWiFiConnected () {
        return mIsWiFiConnected;
    }

    public boolean isEthernetConnected () {
        return mIsEthernetConnected;
    }

    public boolean isMobileConnected () {
        return mIsMobileConnected;
    }

    public boolean isVPNConnected () {
        return mIsVPN;
    }

    public boolean isNotRoaming() {
        return mIsNotRoaming;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        NetworkState that = (NetworkState) o;

        // Two states are equal only when all eight flags match; any single mismatch returns false.
        return (this.mIsConnected != that.mIsConnected ||
                this.mIsValidated != that.mIsValidated ||
                this.mIsMetered != that.mIsMetered ||
                this.mIsNotRoaming != that.mIsNotRoaming ||
                this.mIsWiFiConnected != that.mIsWiFiConnected ||
                this.mIsEthernetConnected != that.mIsEthernetConnected ||
                this.mIsMobileConnected != that.mIsMobileConnected ||
                this.mIsVPN != that.mIsVPN) ? false : true;
    }

    // Connected adds 1, validated 16, metered 256, and so on up to mobile at 16777216, so a
    // connected, validated state on Wi-Fi gives 1 + 16 + 65536 = 65553. The VPN flag adds nothing,
    // so two states differing only in VPN hash alike yet stay unequal under equals, which the hash
    // contract allows.
    @Override
    public int hashCode() {

        // Each flag occupies its own hexadecimal digit
        int hash = mIsConnected ? 1 : 0;

        if ( mIsValidated ) hash += 16;

        if ( mIsMetered ) hash += 256;

        if ( mIsNotRoaming ) hash += 4096;

        if ( mIsWiFiConnected ) hash += 65536;

        if ( mIsEthernetConnected ) hash += 1048576;

        if ( mIsMobileConnected ) hash += 16777216;

        return hash;
    }

    @Override
    public String toString() {

        // Locale.ENGLISH keeps the output fixed regardless of the device locale, and %b prints
        // true or false.
        return String.format(Locale.ENGLISH,
                "[ Connected=%b Validated=%b Metered=%b NotRoaming=%b WiFiConnected=%b EthernetConnected=%b MobileConnected=%b VPNConnected=%b]",
                this.mIsConnected,
                this.mIsValidated,
                this.mIsMetered,
                this.mIsNotRoaming,
                this.mIsWiFiConnected,
                this.mIsEthernetConnected,
                this.mIsMobileConnected,
                this.mIsVPN);

    }
}
