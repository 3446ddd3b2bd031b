/*
 * Runs one asset download and folds every outcome into a CloudException that is returned, not
 * thrown. The downloader gets a factory for event handlers that write into this task's error
 * fields, and call reads those fields once downloadFile returns.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import com.honeywell.sentience.firmwaremanagement.AssetMetaData;
import com.honeywell.tools.ssclient.dropbox.exceptions.CloudException;
import com.honeywell.tools.ssclient.dropbox.models.CloudErrorCode;

import java.util.concurrent.Callable;

import timber.log.Timber;

class FileDownloadTask implements Callable<CloudException> {
    final HONSentienceCloud owner;
    final FileDownloader downloader;
    final AssetMetaData assetToDownload;
    final long remoteFileLength;
    final ExternalStorage storageProvider;
    /**
     * These start at 0, empty and Undefined, and keep those values unless a handler's onError or
     * onSuccess sets them.
     */
    int mExtraErrorCode;
    String mErrorMessage;
    CloudErrorCode mResult;
    CloudException mCloudException;
    CloudErrorCode mCloudErrorCode;

    FileDownloadTask(
            final HONSentienceCloud ownerParam,
            final FileDownloader downloaderParam,
            final AssetMetaData assetToDownloadParam,
            final long remoteFileLengthParam,
            final ExternalStorage storageProviderParam) {
        owner = ownerParam;
        downloader = downloaderParam;
        assetToDownload = assetToDownloadParam;
        remoteFileLength = remoteFileLengthParam;
        storageProvider = storageProviderParam;
        mExtraErrorCode = 0;
        mErrorMessage = "";
        mResult = CloudErrorCode.Undefined;
        mCloudErrorCode = CloudErrorCode.Undefined;
    }

    @Override
    public CloudException call() {
        try {
            mResult = downloader.downloadFile(
                    assetToDownload,
                    new DownloadEventHandlerFactory(this),
                    storageProvider);
            // A code set by a handler outranks the downloader's own return value; Undefined means
            // no handler reported.
            if (mCloudErrorCode != CloudErrorCode.Undefined) {
                mResult = mCloudErrorCode;
            }
            // Built on success too, so callers always read the outcome from the returned
            // exception's code.
            mCloudException = new CloudException(
                    mErrorMessage,
                    mExtraErrorCode,
                    mResult);
        } catch (CloudException e) {
            // A CloudException thrown by the downloader is returned as is, without the handler's
            // message or code.
            mCloudException = e;
            Timber.e(e);
        }
        return mCloudException;
    }
}
