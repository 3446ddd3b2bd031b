/*
 * Checks arguments and forwards work to a FirmwareProvider that it builds around the supplied
 * downloader and storage provider. Downloads run asynchronously: each call starts its own
 * single-thread executor and returns a FutureTask. That task completes once the download and the
 * optional validation pass finish. Validation queries the update list again after the download and
 * passes each returned metadata to the validator set through setFirmwareValidator.
 */
package com.honeywell.sentience.firmwaremanagement.Impl;

import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.firmwaremanagement.AssetDetails;
import com.honeywell.sentience.firmwaremanagement.AssetMetaData;
import com.honeywell.sentience.firmwaremanagement.IDownloadEventHandler;
import com.honeywell.sentience.firmwaremanagement.IDownloader;
import com.honeywell.sentience.firmwaremanagement.IFirmwareManager;
import com.honeywell.sentience.firmwaremanagement.IFirmwareProvider;
import com.honeywell.sentience.firmwaremanagement.IFirmwareValidator;
import com.honeywell.sentience.firmwaremanagement.IStorageProvider;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/*****************************************************************
 *
 *  Description: IFirmwareManager contract defines the contract which
 * will be used to start firmware download and query for the presence of firmware updates for the current firmware.
 * FirmwareManager is the default implementation for the IFirmwareManager, which delegates each activity to FirmwareProvider class.
 *
 ******************************************************************/
public class FirmwareManager implements IFirmwareManager {
    
    private final ICcLogger logger;
    private IFirmwareProvider firmwareProvider;
    /**
     * Null until setFirmwareValidator is called; while it is null, download tasks skip validation.
     */
    private IFirmwareValidator firmwareValidator;
    
    public FirmwareManager(ICcLogger logger, IStorageProvider storageProvider, IDownloader downloader) {
        this.logger = logger;
        // The storage provider is held only inside the provider, so setDownloadLocation reaches it
        // through firmwareProvider.
        this.firmwareProvider = new FirmwareProvider(downloader, storageProvider, logger);
    }

    @Override
    public FutureTask<Object> downloadFirmware(final AssetDetails[] assetToDownload, final Callable<IDownloadEventHandler> downloadEventHandler) {
        logger.LogInfoEnter();
        // Placeholder that future.get() returns when the task completes normally; it carries no
        // data.
        final Object  result = new Object();
        Runnable download = new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or empty asset array, or a null handler, ends the task without error
                    // and with the placeholder result.
                    if (IsAssetDetailsValid(assetToDownload)) {
                        if(downloadEventHandler != null){
                            firmwareProvider.downloadFirmware(assetToDownload, downloadEventHandler);
                            // The field is read when the task runs, not when downloadFirmware is
                            // called, so a validator set before that point still applies.
                            if(firmwareValidator != null){
                                logger.LogDebug("Validating Firmware");
                                ValidateFirmware(assetToDownload);
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.LogError("Error in Downloading the firmware",e);
                    // Rethrowing unchecked lets the FutureTask record the failure, so callers see
                    // it as an ExecutionException from get().
                    throw new RuntimeException(e);
                }
            }
        };
        FutureTask<Object> future = new FutureTask<Object>(download,result);
        // A new executor per call means concurrent downloads run on separate threads. Calling
        // shutdown right after execute lets the queued task finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(future);
        executor.shutdown();
        logger.LogInfoExit();
        return future;
    }

    @Override
    public boolean isFirmwareUpdateAvailable(AssetDetails assetDetails) throws Exception {
        logger.LogInfoEnter();
        if (assetDetails != null) {
            logger.LogDebug("Invoking Firmware query from provider");
            return firmwareProvider.isLatestFirmwareAvailable(assetDetails);
        }
        logger.LogError("Asset Details are Invalid. Provide Valid asset Details");
        return false;
    }

    @Override
    public void setFirmwareValidator(IFirmwareValidator firmwareValidator) throws NullPointerException {
        logger.LogInfoEnter();
        // Null is rejected with IllegalArgumentException, so the task can call validateFirmware
        // whenever the field is set.
        if(firmwareValidator == null){
            logger.LogError("Firmware validator is  Null");
           throw new IllegalArgumentException("Provide Valid Validator to validate the Firmware");
        }
        this.firmwareValidator = firmwareValidator;
        logger.LogInfoExit();
    }

    @Override
    public void setDownloadLocation(String path) throws FileNotFoundException {
        logger.LogInfoEnter();
        // Only null, the empty string and a single space are rejected here. Other blank strings go
        // on to the storage provider.
        if(path == null || path.isEmpty() || " ".equals(path)){
            logger.LogError("Download Location is empty or Null");
            throw new IllegalArgumentException("Provide Valid Location to save the Firmware file");
        }
        firmwareProvider.setDownloadLocation(path);
        logger.LogInfoExit();
    }
    
    private void ValidateFirmware(AssetDetails[] assetToDownload) throws Exception {
        logger.LogInfoEnter();
        // Runs a second update query instead of reusing the download's list, so the validator sees
        // what the query client returns now. A null list means there is nothing to validate.
        List<AssetMetaData> newFirmware = firmwareProvider.queryForFirmwareUpdate(assetToDownload);
        if(newFirmware != null){
            for (AssetMetaData asset : newFirmware){
                firmwareValidator.validateFirmware(asset);
            }
        } else {
            logger.LogInfo("No Firmware Update Available.");
        }
        logger.LogInfoExit();
    }
    
    private boolean IsAssetDetailsValid(AssetDetails[]assetToDownload) {
        logger.LogInfoEnter();
        if(assetToDownload == null || assetToDownload.length == 0) {
            logger.LogError ("Asset Details are Invalid. Provide Valid asset Details");
            return false;
        }
        logger.LogDebug("Asset details are valid");
        return true;
    }
}
