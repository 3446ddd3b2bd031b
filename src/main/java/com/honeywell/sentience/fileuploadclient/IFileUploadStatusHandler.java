/*
 * Receives each FileUploadStatus change for the config being uploaded.
 */
package com.honeywell.sentience.fileuploadclient;

public interface IFileUploadStatusHandler {
    void notifyUploadStatus(FileConfig config, FileUploadStatus status);
}
