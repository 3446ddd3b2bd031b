/*
 * Turns file upload status notifications into log lines on the supplied ICcLogger, each naming the
 * file's display name: start and completion are logged as info, errors as errors.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.fileuploadclient.FileConfig;
import com.honeywell.sentience.fileuploadclient.FileUploadStatus;
import com.honeywell.sentience.fileuploadclient.IFileUploadStatusHandler;

import java.util.Locale;

class DefaultFileUploadStatusHandler implements IFileUploadStatusHandler {
    private final ICcLogger _logger;

    DefaultFileUploadStatusHandler(ICcLogger logger) {
        _logger = logger;
    }

    // Function that receives the status of current upload and logs it
    @Override
    public void notifyUploadStatus(FileConfig fileConfig, FileUploadStatus fileUploadStatus) {
        if (fileUploadStatus == FileUploadStatus.FILE_UPLOAD_STARTED) {
            // Formats with Locale.ENGLISH, so the text is the same whatever the device locale.
            _logger.LogInfo(String.format(Locale.ENGLISH, "File upload started for %s", fileConfig.getFileDisplayName()));
        }

        if (fileUploadStatus == FileUploadStatus.FILE_UPLOAD_COMPLETE) {
            _logger.LogInfo("File Upload Completed for " + fileConfig.getFileDisplayName());
        }

        if (fileUploadStatus == FileUploadStatus.FILE_UPLOAD_ERROR) {
            _logger.LogError("File Upload Failed for " + fileConfig.getFileDisplayName());
        }
    }
}
