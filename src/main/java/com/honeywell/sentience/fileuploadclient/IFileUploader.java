/*
 * Starts an upload for either config type and returns its task, or null.
 */
package com.honeywell.sentience.fileuploadclient;

import java.util.concurrent.FutureTask;

public interface IFileUploader {
    FutureTask<Object> UploadFile(FileConfig fileConfig);
    FutureTask<Object> UploadFile(FileConfigV2 fileConfig);
}
