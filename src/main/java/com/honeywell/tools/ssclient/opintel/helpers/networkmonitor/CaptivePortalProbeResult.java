/*
 * Holds one probe outcome as a response code plus optional redirect and detect URLs, and
 * classifies it into exactly one of successful, portal or failed. Shared instances for common
 * codes are created once and reused. The URLs are set only through the three-argument constructor.
 */
package com.honeywell.tools.ssclient.opintel.helpers.networkmonitor;

/**
 * Represents the result of a captive portal probe.
 */
public final class CaptivePortalProbeResult {
    static final int FAILED_CODE = 599;
    static final int NETWORK_LOST = 598;
    static final int PORTAL_CODE = 302;
    static final int DIG_SUCCESS_CODE = 0;
    static final int DIG_USAGE_ERROR_CODE = 1;
    static final int SUCCESS_CODE_NO_CONTENT = 204;
    static final int SUCCESS_CODE_OK = 200;
    static final int INVALID_URL = -1;
    static final int INVALID_PUBLIC_KEY = -2;

    static final CaptivePortalProbeResult FAILED = new CaptivePortalProbeResult(FAILED_CODE);
    static final CaptivePortalProbeResult SUCCESS_200 = new CaptivePortalProbeResult(SUCCESS_CODE_OK);
    static final CaptivePortalProbeResult SUCCESS_204 = new CaptivePortalProbeResult(SUCCESS_CODE_NO_CONTENT);
    static final CaptivePortalProbeResult FAILED_INVALID_URL = new CaptivePortalProbeResult(INVALID_URL);
    static final CaptivePortalProbeResult DIG_SUCCESS = new CaptivePortalProbeResult(DIG_SUCCESS_CODE);
    static final CaptivePortalProbeResult DIG_USAGE_ERROR = new CaptivePortalProbeResult(DIG_USAGE_ERROR_CODE);


    final String mRedirectUrl;
    final String mDetectUrl;
    private final int mResponseCode;

    CaptivePortalProbeResult(int responseCode) {
        this(responseCode, null, null);
    }

    CaptivePortalProbeResult(int responseCode, String redirectUrl, String detectUrl) {
        mResponseCode = responseCode;
        mRedirectUrl = redirectUrl;
        mDetectUrl = detectUrl;
    }

    public boolean isSuccessful() {
        return (mResponseCode == SUCCESS_CODE_OK || mResponseCode == SUCCESS_CODE_NO_CONTENT
                || mResponseCode == DIG_SUCCESS_CODE);
    }

    /**
     * Any other code from 200 to 399 counts as a portal, e.g. PORTAL_CODE 302; 200 and 204 are
     * excluded because isSuccessful already claims them.
     */
    public boolean isPortal() {
        return !isSuccessful() && mResponseCode >= 200 && mResponseCode <= 399;
    }

    /**
     * Everything else is a failure, including FAILED_CODE 599, NETWORK_LOST 598, INVALID_URL -1,
     * INVALID_PUBLIC_KEY -2 and DIG_USAGE_ERROR_CODE 1; the two checks below narrow some of these
     * further.
     */
    public boolean isFailed() {
        return !isSuccessful() && !isPortal();
    }

    public boolean isNetworkInterrupted() {
        return mResponseCode == NETWORK_LOST;
    }

    public boolean isInvalidUrl() {
        return mResponseCode == INVALID_URL;
    }
}
