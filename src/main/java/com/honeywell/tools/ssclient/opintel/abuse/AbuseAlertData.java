package com.honeywell.tools.ssclient.opintel.abuse;

/**
 * This is the data class for abuse alert.
 */

class AbuseAlertData {
    /**
     * abuse reason string
     */
    String mAbuseReason;
    /**
     * max G force
     */
    float mMaxGForce;
    /**
     * machine learning result
     */
    String mMLResult;
    /**
     * free fall time
     */
    long mFreeFallTime;

    @Override
    public String toString() {
        // Only the reason and max G are logged; the ML result and free fall time are left out.
        return "mAbuseReason:" + mAbuseReason + ", mMaxGForce:" + mMaxGForce;
    }
}
