package com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine;

/**
 * The update engine status, numbered as the platform update engine reports it
 * (UpdateEngine.UpdateStatusConstants).
 */
public enum UpdateStatus {
    UNKNOWN(-1),
    IDLE(0),
    CHECKING_FOR_UPDATE(1),
    UPDATE_AVAILABLE(2),
    DOWNLOADING(3),
    VERIFYING(4),
    FINALIZING(5),
    UPDATED_NEED_REBOOT(6),
    REPORTING_ERROR_EVENT(7),
    ATTEMPTING_ROLLBACK(8),
    DISABLED(9);

    private final int mValue;

    UpdateStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
