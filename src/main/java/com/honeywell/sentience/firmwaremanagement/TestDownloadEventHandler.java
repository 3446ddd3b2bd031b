package com.honeywell.sentience.firmwaremanagement;

/**
 * This is only implemented for unit test.
 * This is not to be used in production code.
 */
public class TestDownloadEventHandler implements IDownloadEventHandler {
    @Override
    public void onStart(AssetDetails assetDetails, String s, long l) {
        
    }

    @Override
    public void onError(AssetDetails assetDetails, String s, DownloadErrorCode downloadErrorCode, String errorMessage) {

    }

 
    @Override
    public void onSuccess(AssetDetails assetDetails, String s, String s1) {
        
    }
}
