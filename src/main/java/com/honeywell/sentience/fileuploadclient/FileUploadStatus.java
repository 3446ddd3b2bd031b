/*
 * Stages of an upload that FileUploader reports to an IFileUploadStatusHandler.
 */
package com.honeywell.sentience.fileuploadclient;

public enum FileUploadStatus {
    FILE_UPLOAD_STARTED,
    FILE_UPLOAD_COMPLETE,
    FILE_UPLOAD_ERROR
}
