package com.honeywell.tools.ssclient.opintel.troubleshooting;

/**
 * Model for whitelist data to be used in the recycler view
 */
class FirewallData {
    private final String mUrl;
    private final int mPort;
    private final String mStatus;

    /**
     * Immutable. The status is display text taken from string resources, not a code.
     */
    FirewallData(String url, int port, String status) {
        mUrl = url;
        mPort = port;
        mStatus = status;
    }

    public int getPort() {
        return mPort;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getUrl() {
        return mUrl;
    }

}
