package com.honeywell.sentience.firmwaremanagement;

import java.io.FileNotFoundException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/*****************************************************************
 *
 *  Description: IFirmwareManager contract defines the contract which 
 * will be used to start firmware download and query for the presence of firmware updates for the current firmware.
 *
 ******************************************************************/
public interface IFirmwareManager {

    /**
     * download firmware from the asset source of the asset, if firmware update is available.
     * If a file with the same name exists at the download location, it will not be overwritten.
     * If there is a need for a file to be re-downloaded even though it already exists on disk,
     * the user needs to ensure that the file is deleted from local storage prior to invoking this api.
     */
    FutureTask<Object> downloadFirmware(AssetDetails[] aseetsToDownload, Callable<IDownloadEventHandler> downloadEventHandler);
    /**
     * @param assetDetails check if a newer version of firmware is available for the given asset.
     * @return true if newer version of firmware is available.
     */
    boolean isFirmwareUpdateAvailable(AssetDetails assetDetails) throws Exception;
    /**
     * Set the download location where the firmware should be written to.
     *
     * @param path The root path where firmware should be downloaded to.
     */
    void setDownloadLocation(String path)  throws FileNotFoundException;
    /**
     * Enables signature validation of the firmware.
     *
     * @param firmwareValidator - Validation logic implementation
     */
    void setFirmwareValidator(IFirmwareValidator firmwareValidator) throws NullPointerException;

}
