package com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine;

import com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdater.Constants;

import timber.log.Timber;

/**
 * Utility class to convert between internal and  Common ES representations of the
 * status.
 */
public class UpdateStatusUtils {
    /**
     * Given an instance of the UpdateEngine status enum, convert to the string
     * that Common ES uses to represent the status.
     *
     * @param status The status enum
     * @return The appropriate string representation
     */
    public static String updateStatusToString(final UpdateStatus status) {
        // Switching on a null status throws NullPointerException, so callers must pass a non-null
        // value.
        switch(status) {
            case IDLE: return Constants.kUpdateStatusIdle;
            case CHECKING_FOR_UPDATE: return Constants.kUpdateStatusCheckingForUpdate;
            case UPDATE_AVAILABLE: return Constants.kUpdateStatusUpdateAvailable;
            case DOWNLOADING: return Constants.kUpdateStatusDownloading;
            case VERIFYING: return Constants.kUpdateStatusVerifying;
            case FINALIZING: return Constants.kUpdateStatusFinalizing;
            case UPDATED_NEED_REBOOT: return Constants.kUpdateStatusUpdatedNeedReboot;
            case REPORTING_ERROR_EVENT: return Constants.kUpdateStatusReportingErrorEvent;
            case ATTEMPTING_ROLLBACK: return Constants.kUpdateStatusAttemptingRollback;
            case DISABLED: return Constants.kUpdateStatusDisabled;
            // UNKNOWN, and any enum constant without its own case, logs a warning and returns an
            // empty string instead of throwing, so callers must handle that result.
            case UNKNOWN:
            default:
            {
                // This should never happen.
                Timber.w("Not reached");
                return "";
            }
        }
    }

    /**
     * Given a Common ES status message, convert to the internal UpdateEngine status
     * enum.
     *
     * @param value The string value to convert (i.e. IDLE)
     * @return The enum corresponding to this value
     */
    public static UpdateStatus stringToUpdateStatus(final String value) {
        // Each comparison is exact and case-sensitive. Because equals is called on value, a null
        // value throws NullPointerException rather than mapping to UNKNOWN.
        if (value.equals(Constants.kUpdateStatusIdle)) {
            return UpdateStatus.IDLE;
        } else if (value.equals(Constants.kUpdateStatusCheckingForUpdate)) {
            return UpdateStatus.CHECKING_FOR_UPDATE;
        } else if (value.equals(Constants.kUpdateStatusUpdateAvailable)) {
            return UpdateStatus.UPDATE_AVAILABLE;
        } else if (value.equals(Constants.kUpdateStatusDownloading)) {
            return UpdateStatus.DOWNLOADING;
        } else if (value.equals(Constants.kUpdateStatusVerifying)) {
            return UpdateStatus.VERIFYING;
        } else if (value.equals(Constants.kUpdateStatusFinalizing)) {
            return UpdateStatus.FINALIZING;
        } else if (value.equals(Constants.kUpdateStatusUpdatedNeedReboot)) {
            return UpdateStatus.UPDATED_NEED_REBOOT;
        } else if (value.equals(Constants.kUpdateStatusReportingErrorEvent)) {
            return UpdateStatus.REPORTING_ERROR_EVENT;
        } else if (value.equals(Constants.kUpdateStatusAttemptingRollback)) {
            return UpdateStatus.ATTEMPTING_ROLLBACK;
        } else if (value.equals(Constants.kUpdateStatusDisabled)) {
            return UpdateStatus.DISABLED;
        } else {
            // Any string that matches none of the Common ES constants maps to UNKNOWN instead of
            // failing.
            return UpdateStatus.UNKNOWN;
        }
    }

}
