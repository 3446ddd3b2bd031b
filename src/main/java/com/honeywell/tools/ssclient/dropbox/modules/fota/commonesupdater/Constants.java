package com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdater;

/**
 * The strings by which Common ES names the update status.
 */
public final class Constants {

    public static final String kUpdateStatusIdle = "UPDATE_STATUS_IDLE";
    public static final String kUpdateStatusCheckingForUpdate = "UPDATE_STATUS_CHECKING_FOR_UPDATE";
    public static final String kUpdateStatusUpdateAvailable = "UPDATE_STATUS_UPDATE_AVAILABLE";
    public static final String kUpdateStatusDownloading = "UPDATE_STATUS_DOWNLOADING";
    public static final String kUpdateStatusVerifying = "UPDATE_STATUS_VERIFYING";
    public static final String kUpdateStatusFinalizing = "UPDATE_STATUS_FINALIZING";
    public static final String kUpdateStatusUpdatedNeedReboot = "UPDATE_STATUS_UPDATED_NEED_REBOOT";
    public static final String kUpdateStatusReportingErrorEvent = "UPDATE_STATUS_REPORTING_ERROR_EVENT";
    public static final String kUpdateStatusAttemptingRollback = "UPDATE_STATUS_ATTEMPTING_ROLLBACK";
    public static final String kUpdateStatusDisabled = "UPDATE_STATUS_DISABLED";

    private Constants() {
    }
}
