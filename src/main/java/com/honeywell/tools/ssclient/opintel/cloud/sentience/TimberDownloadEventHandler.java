/*
 * Writes one Timber debug line for each download event (start, success or error). Each line names
 * the asset's current version and name from AssetDetails and the file location, plus the size,
 * message or error code.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import com.honeywell.sentience.firmwaremanagement.AssetDetails;

import timber.log.Timber;

public class TimberDownloadEventHandler {

    /**
     * Logs the start of a download.
     */
    public void onStart(AssetDetails metaData, String fileLocation, long fileSize) {
        Timber.d("assetVersion %s, assetName %s, filename %s, filelength %d",
                metaData.GetAssetCurrentVersion(),
                metaData.GetAssetName(),
                fileLocation,
                fileSize);
    }

    /**
     * Logs a successful download.
     */
    public void onSuccess(AssetDetails metaData, String fileLocation, long assetSize, String successMsg) {
        Timber.d("assetVersion %s, assetName %s, filename %s, filelength %d, message %s",
                metaData.GetAssetCurrentVersion(),
                metaData.GetAssetName(),
                fileLocation,
                assetSize,
                successMsg);
    }

    /**
     * Logs a failed download.
     */
    public void onError(AssetDetails metaData, String fileLocation, int errorCode,  String errorMessage) {
        // errorCode is formatted with %s, which prints the int as its decimal text.
        Timber.d("assetVersion %s, assetName %s, filename %s, errorCode %s, errorMessage %s",
                metaData.GetAssetCurrentVersion(),
                metaData.GetAssetName(),
                fileLocation,
                errorCode,
                errorMessage);
    }
}
