package com.honeywell.tools.honeywellsinapsapi.common.networkstate;

import java.util.Objects;

/**
 * One reading of the active network.
 */
public final class NetworkState {
    private final boolean mIsConnected;
    private final boolean mIsValidated;
    private final boolean mIsMetered;
    private final boolean mIsNotRoaming;
    private final boolean mIsWiFiConnected;
    private final boolean mIsEthernetConnected;
    private final boolean mIsMobileConnected;

    public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming,
                        boolean isWiFiConnected, boolean isEthernetConnected, boolean isMobileConnected) {
        mIsConnected = isConnected;
        mIsValidated = isValidated;
        mIsMetered = isMetered;
        mIsNotRoaming = isNotRoaming;
        mIsWiFiConnected = isWiFiConnected;
        mIsEthernetConnected = isEthernetConnected;
        mIsMobileConnected = isMobileConnected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkState)) return false;
        NetworkState other = (NetworkState) o;
        return mIsConnected == other.mIsConnected && mIsValidated == other.mIsValidated
                && mIsMetered == other.mIsMetered && mIsNotRoaming == other.mIsNotRoaming
                && mIsWiFiConnected == other.mIsWiFiConnected && mIsEthernetConnected == other.mIsEthernetConnected
                && mIsMobileConnected == other.mIsMobileConnected;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mIsConnected, mIsValidated, mIsMetered, mIsNotRoaming,
                mIsWiFiConnected, mIsEthernetConnected, mIsMobileConnected);
    }
}
