/*
 * Uploads a file to an Azure block blob at a SAS URI with the SDK's default request options and
 * retry policy, logging each retry through the supplied ICcLogger. Storage failures are logged and
 * reported as false. I/O errors such as a missing file propagate to the caller. The input stream
 * is closed either way.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.fileuploadclient.FileConfig;
import com.honeywell.sentience.fileuploadclient.IUploadHandler;
import com.microsoft.azure.storage.AccessCondition;
import com.microsoft.azure.storage.OperationContext;
import com.microsoft.azure.storage.RetryingEvent;
import com.microsoft.azure.storage.StorageEvent;
import com.microsoft.azure.storage.StorageEventMultiCaster;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.BlobRequestOptions;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;

import timber.log.Timber;

class DefaultFileUploadHandler implements IUploadHandler {

    private final ICcLogger logger;

    DefaultFileUploadHandler(final ICcLogger logger) {
        this.logger = logger;
    }

    @Override
    public boolean UploadDataToBlob(FileConfig fileConfig, URI sasUrl) throws IOException {
        CloudBlockBlob cloudBlockBlob = null;
        try {
            // A StorageException from building the blob ends the upload before the file is opened.
            cloudBlockBlob = new CloudBlockBlob(sasUrl);
        } catch (StorageException e) {
            logger.LogError("Storage Exception while creating the blob", e);
            return false;
        }

        File file = new File(fileConfig.getFileName());
        FileInputStream streamReader = null;

        try {
            final AccessCondition accessCondition = new AccessCondition();
            final BlobRequestOptions blobRequestOptions = new BlobRequestOptions();
            final OperationContext operationContext = new OperationContext();
            // Attaches the retry logger; the retries themselves follow the SDK's default policy,
            // since no retry factory is set on the options.
            operationContext.setRetryingEventHandler(getCustomRetryEventHandler());
            // FileNotFoundException is an IOException and is not caught below, so it reaches the
            // caller rather than producing false.
            streamReader = new FileInputStream(file);

            cloudBlockBlob.upload(streamReader, file.length(), accessCondition, blobRequestOptions, operationContext);
            return true;
        } catch (StorageException e) {
            logger.LogError("Storage Exception while uploading the file", e);
            return false;
        } finally {
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    Timber.e(e, "Error closing input streams");
                }
            }
        }
    }

    /**
     * Builds a fresh multicaster with one listener that logs an info line each time the SDK is
     * about to retry a request.
     */
    private StorageEventMultiCaster<RetryingEvent, StorageEvent<RetryingEvent>> getCustomRetryEventHandler() {
        logger.LogInfoEnter();
        StorageEventMultiCaster<RetryingEvent, StorageEvent<RetryingEvent>> eventHandler =
                new StorageEventMultiCaster<>();
        eventHandler.addListener(new StorageEvent<RetryingEvent>() {
            @Override
            public void eventOccurred(RetryingEvent eventArg) {
                logger.LogInfo("Retrying to upload file");
            }
        });
        logger.LogInfoExit();
        return eventHandler;
    }
}
