package com.honeywell.sentience.firmwaremanagement;

/**
 * This is only implemented for unit test.
 * This is not to be used in production code.
 */
public class TestDownloadEventHandler implements IDownloadEventHandler {
    @Override
    public void onStart(AssetDetails assetDetails, String assetNewVersion, long downloadSize) {
        
    }

    @Override
    public void onError(AssetDetails assetDetails, String assetVersion, DownloadErrorCode downloadErrorCode, String errorMessage) {

    }

 
    @Override
    public void onSuccess(AssetDetails assetDetails, String assetNewVersion, String filePath) {
        
    }
}
