/*
 * Turns download callbacks into a result on the owning FileDownloadTask, reached through the
 * factory's task field. Success needs both a matching length and a matching SHA-1; a reported
 * error becomes HttpFailure with its code and message kept.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import com.honeywell.sentience.firmwaremanagement.AssetDetails;
import com.honeywell.tools.ssclient.dropbox.models.CloudErrorCode;
import com.honeywell.tools.ssclient.opintel.helpers.HashFunction;

import java.io.File;

import timber.log.Timber;

class FileDownloadEventHandler extends TimberDownloadEventHandler {
    final DownloadEventHandlerFactory factory;

    FileDownloadEventHandler(final DownloadEventHandlerFactory factoryParam) {
        super();
        factory = factoryParam;
    }

    @Override
    public void onStart(AssetDetails assetDetails, String filename, long filelength) {
        Timber.d("onStart");
    }

    @Override
    public void onSuccess(AssetDetails assetDetails, String filename, long filelength, String message) {
        Timber.d("onSuccess");
        String computedCode = HashFunction.computeSHA1(new File(filename));
        // Starts pessimistic: if the reported length differs from the length known before
        // download, the result stays IOException.
        factory.task.mCloudErrorCode = CloudErrorCode.IOException;
        if (filelength == factory.task.remoteFileLength) {
            factory.task.mCloudErrorCode = CloudErrorCode.Success;
            // The lengths match, so the hash decides: a verification code unequal to the computed
            // SHA-1 turns Success into ValidationFailure.
            if (!factory.task.assetToDownload.getVerificationCode().equals(computedCode))
                factory.task.mCloudErrorCode = CloudErrorCode.ValidationFailure;
        }
    }

    @Override
    public void onError(AssetDetails assetDetails, String filename, int errorCode, String errorMessage) {
        factory.task.mErrorMessage = errorMessage;
        factory.task.mExtraErrorCode = errorCode;
        factory.task.mCloudErrorCode = CloudErrorCode.HttpFailure;
        Timber.d("onError");
    }
}
