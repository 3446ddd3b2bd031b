package com.honeywell.tools.ssclient.dropbox.exceptions;

import com.honeywell.tools.ssclient.dropbox.models.CloudErrorCode;

/**
 * The outcome of a cloud request: its CloudErrorCode, a message and, where the cloud gave one, an
 * extra error code (0 when none).
 */
public class CloudException extends Exception {

    private final CloudErrorCode mCloudErrorCode;
    private final int mExtraErrorCode;

    public CloudException(final CloudErrorCode cloudErrorCode) {
        this("", 0, cloudErrorCode);
    }

    public CloudException(final String message, final CloudErrorCode cloudErrorCode) {
        this(message, 0, cloudErrorCode);
    }

    public CloudException(final String message, final int extraErrorCode, final CloudErrorCode cloudErrorCode) {
        super(message);
        mCloudErrorCode = cloudErrorCode;
        mExtraErrorCode = extraErrorCode;
    }

    public CloudErrorCode getCloudErrorCode() {
        return mCloudErrorCode;
    }
}
