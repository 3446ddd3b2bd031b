package com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.util;

import com.honeywell.tools.ssclient.dropbox.actionengine.common.ErrorCode;
import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateStatus;

/**
 * This class provides the ability to send messages from the
 * system updater back to the parent process that requested installation.
 */
public abstract class UpdaterCallback {
    /**
     * Allows the updater service to send progress updates from deep
     * within the updater service.
     *
     * @param bytesProcessed The number of bytes processed thus far
     * @param progress The progress as a floating point value
     * @param status The current status
     * @param info Additional status information
     * @param totalBytes The total number of bytes to process
     */
    public abstract void sendStatusUpdate(long bytesProcessed, float progress,
                                          UpdateStatus status, final String info,
                                          long totalBytes);

    /**
     * Reports the overall success or failure of a payload installation.
     *
     * @param code The error code
     */
    public abstract void sendPayloadApplicationComplete(ErrorCode code);
}
