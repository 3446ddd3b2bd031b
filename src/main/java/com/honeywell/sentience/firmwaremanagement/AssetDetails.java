package com.honeywell.sentience.firmwaremanagement;

/*****************************************************************
 *
 *  Description: Stores the AssetName and AssetCurrentVersion.
 *  AssetName is name of the firmware itself
 *  AssetCurrentVersion is name of the current version of the firmware to compare with the latest versions.
 *
 ******************************************************************/
public class AssetDetails {
    
    private  String AssetName;
    
    private  String AssetCurrentVersion;
    
    public AssetDetails(){
        
    }

    public AssetDetails(String assetName, String assetCurrentVersion) {
        AssetName = assetName;
        AssetCurrentVersion = assetCurrentVersion;
    }

    public String GetAssetCurrentVersion() {
        return AssetCurrentVersion;
    }

    public String GetAssetName() {
        return AssetName;
    }
    
    public void  SetAssetCurrentVersion(String assetCurrentVersion) {
         AssetCurrentVersion = assetCurrentVersion;
    }

    public void SetAssetName(String assetName) {
         AssetName = assetName;
    }
    
}
