/*
 * Writes the file's data to the SAS URL and reports success as a boolean.
 */
package com.honeywell.sentience.fileuploadclient;

import java.net.URI;

public interface IUploadHandler {
    boolean UploadDataToBlob(FileConfig file, URI uploadDataUrl) throws Exception;
}
