package com.honeywell.sentience.firmwaremanagement;

/*****************************************************************
 *
 *  Description: IDownloadEventHandler provides an interface to receive events about the download,
 *  like event when it started and when it ended or errored out and the error information.
 *
 ******************************************************************/
public interface IDownloadEventHandler {

    /**
     * Download Started Event Handler will have information for
     * 
     * @param assetDetails - Name and current version of the Asset
     * @param assetNewVersion - New Version of the Firmware for the asset
     * @param downloadSize - Total length of the firmware being downloaded.
     */
    public void onStart(AssetDetails assetDetails, String assetNewVersion, long downloadSize);

    /**
     * onError Event Handler will have information for
     *
     * @param assetDetails - Name and current version of the Asset
     * @param assetVersion - Version of the Firmware for the asset
     * @param errorCode  - Other Errors
     */
    public void onError(AssetDetails assetDetails, String assetVersion, DownloadErrorCode errorCode, String errorMessage);

    /**
     * OnSuccess Event Handler will have information for
     *
     * @param assetDetails - Name and current version of the Asset
     * @param assetNewVersion - Version of the firmware to be checked.
     * @param filePath   - Local Storage path where the downloaded file is located
     *
     */
    public void onSuccess(AssetDetails assetDetails, String assetNewVersion, String filePath);
}
