/*
 * Reports the outcome of a remote download to its caller through public mutable fields: the file
 * name and length, any cloud exception, and the asset that was requested.
 */
package com.honeywell.tools.ssclient.dropbox.models;

import com.honeywell.sentience.firmwaremanagement.AssetMetaData;
import com.honeywell.tools.ssclient.dropbox.exceptions.CloudException;

/**
 * Information returned to calling component from a download from Dropbox.
 */
public class RemoteFileInfo {
    public String mFilename;
    public long mFileLength;
    public CloudException mCloudException;
    public AssetMetaData mAssetToDownload;

    @Override
    public String toString() {
        // String.valueOf writes null when no exception is set, and each asset field writes unknown
        // when mAssetToDownload is null instead of calling its getter.
        return "RemoteFileInfo{" +
                "Filename='" + mFilename + '\'' +
                ", FileLength=" + mFileLength +
                ", " + String.valueOf(mCloudException) +
                ", AssetToDownload={" +
                "AssetName='" + (mAssetToDownload != null ? mAssetToDownload.getAssetName() : "unknown") + '\'' +
                ", AssetNewVersion='" + (mAssetToDownload != null ? mAssetToDownload.getAssetNewVersion() : "unknown") + '\'' +
                ", AssetSource='" + (mAssetToDownload != null ? mAssetToDownload.getAssetSource() : "unknown") + '\'' +
                ", VerificationCode='" + (mAssetToDownload != null ? mAssetToDownload.getVerificationCode() : "unknown") + '\'' + '}'
                + '}';
    }
}
