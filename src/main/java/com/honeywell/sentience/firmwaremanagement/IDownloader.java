package com.honeywell.sentience.firmwaremanagement;

import java.util.List;
import java.util.concurrent.Callable;

/*****************************************************************
 *
 *  Description: IDownloader contract provides information on the method that needs to be implemented
 *  to perform a firmware download.
 *
 ******************************************************************/
public interface IDownloader {
    
    /**
     *
     * @param assetDetails - Asset details
     * @param downloadEventHandler - handler for events when downloading
     * @param storageProvider - the storage location to which firmware should be downloaded to
     * @throws Exception Callee will implement exception based on their implementation.
     */
    void downloadFirmware(AssetDetails[] assetDetails, Callable<IDownloadEventHandler> downloadEventHandler, IStorageProvider storageProvider)
            throws Exception;
    
    /**
     * Check the download service to see if newer firmware is available.
     * 
     * @param assetDetails - Asset details
     * @return true if there is newer firmware available to be downloaded.
     * @throws Exception Callee will implement exception based on his implementation.
     */
    boolean isFirmwareUpdateAvailable(AssetDetails assetDetails) throws Exception;
    /**
     * Check the provided download service to see if firmware updates are available.
     *
     * @param assetDetails - Asset Details
     * @return List of Asset for which updates are available.
     * @throws Exception Adapter exceptions
     */
    List<AssetMetaData> queryForFirmwareUpdate(AssetDetails[] assetDetails) throws Exception;
}
