/*
 * Sits between FirmwareManager and an IDownloader: each call logs and forwards to the downloader,
 * and downloadFirmware adds the storage provider held here as the third argument. The same storage
 * provider object is passed on every download, so a root changed through setDownloadLocation
 * applies to all later downloads.
 */
package com.honeywell.sentience.firmwaremanagement.Impl;

import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.firmwaremanagement.AssetDetails;
import com.honeywell.sentience.firmwaremanagement.AssetMetaData;
import com.honeywell.sentience.firmwaremanagement.IDownloadEventHandler;
import com.honeywell.sentience.firmwaremanagement.IDownloader;
import com.honeywell.sentience.firmwaremanagement.IFirmwareProvider;
import com.honeywell.sentience.firmwaremanagement.IStorageProvider;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.Callable;

/*****************************************************************
 *
 *  Description: Firmware provider contract that provides the method to invoke download,
 * which will delegate to the downloader class implementation.
 * FirmwareProvider is the implementation of FirmwareProvider interface, which executed the DownloadFirmware method,which
 * delegates the call to firmware downloader interface.
 *
 ******************************************************************/
public class FirmwareProvider implements IFirmwareProvider {
    
    private final ICcLogger logger;
    private IDownloader _firmwareDownloader;
    /**
     * Shared with the downloader on each download call and reconfigured by setDownloadLocation.
     */
    private IStorageProvider _storageProvider;
    
    public FirmwareProvider(IDownloader downloader, IStorageProvider storageProvider, ICcLogger logger) {
        this.logger = logger;
        this._firmwareDownloader = downloader;
        this._storageProvider = storageProvider;
    }

    @Override
    public void downloadFirmware(AssetDetails[] assetDetails, Callable<IDownloadEventHandler> downloadEventHandler)
            throws Exception {
        logger.LogInfoEnter();
        // The downloader keeps this storage provider for its own size checks and writes during the
        // call.
        _firmwareDownloader.downloadFirmware(assetDetails, downloadEventHandler, _storageProvider);
         logger.LogInfoExit();
    }

    @Override
    public boolean isLatestFirmwareAvailable(AssetDetails assetDetails) throws Exception {
        logger.LogInfoEnter();
        // Returns the downloader's answer unchanged; this layer adds no null or validity checks.
        return _firmwareDownloader.isFirmwareUpdateAvailable(assetDetails);
    }

    @Override
    public void setDownloadLocation(String rootPath) throws FileNotFoundException {
        logger.LogInfoEnter();
        // Changes the root that later file names are resolved against. With ExternalStorage, a
        // missing directory throws FileNotFoundException and keeps the old root.
        _storageProvider.setRootPath(rootPath);
        logger.LogInfoExit();
    }

    @Override
    public List<AssetMetaData> queryForFirmwareUpdate(AssetDetails[] assetDetails) throws Exception {
        logger.LogInfoEnter();
        // Returns the downloader's list as is, null included.
        return _firmwareDownloader.queryForFirmwareUpdate(assetDetails);
    }
}
