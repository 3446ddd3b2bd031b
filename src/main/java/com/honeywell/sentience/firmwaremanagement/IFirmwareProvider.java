package com.honeywell.sentience.firmwaremanagement;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.Callable;

/*****************************************************************
 *
 *  Description: Firmware provider contract that provides the method to invoke download,
 * which will delegate to the downloader class implementation.
 *
 ******************************************************************/
public interface IFirmwareProvider {
    
    void downloadFirmware(AssetDetails[] assetDetails, Callable<IDownloadEventHandler> downloadEventHandler) throws Exception;
    
    boolean isLatestFirmwareAvailable(AssetDetails assetDetails) throws Exception;
    
    void setDownloadLocation(String path) throws FileNotFoundException;
    
     List<AssetMetaData> queryForFirmwareUpdate(AssetDetails[] assetDetails) throws Exception;
}
