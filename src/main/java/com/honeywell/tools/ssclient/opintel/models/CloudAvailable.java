package com.honeywell.tools.ssclient.opintel.models;

import java.util.Set;

/**
 * Snapshot of cloud availability that CloudAvailableBus publishes.
 */
public class CloudAvailable {

    private final boolean mNetworkAvailable;
    private final boolean mSentienceAvailable;
    private final Set<Integer> mCloudsAvailable;

    public CloudAvailable(final boolean networkAvailable, final boolean sentienceAvailable, final Set<Integer> cloudsAvailable) {
        mNetworkAvailable = networkAvailable;
        mSentienceAvailable = sentienceAvailable;
        mCloudsAvailable = cloudsAvailable;
    }

    public boolean isNetworkAvailable() {
        return mNetworkAvailable;
    }

    public boolean isSentienceAvailable() {
        return mSentienceAvailable;
    }
}
