/*
 * Holds one result of an update query for an asset: its name, the new version, the download source
 * and an optional verification code. HttpDownloader reads the source as a URL, both for the size
 * check and for the ranged download. FirmwareManager passes each instance to the firmware
 * validator.
 */
package com.honeywell.sentience.firmwaremanagement;

/*****************************************************************
 *
 *  Description: Stores the AssetName, AssetNewVersion and AssetSource details.
 *  AssetName is name of the firmware itself
 *  AssetNewVersion is version of the new firmware.
 *  AssetSource is the source to the original firmware file for download
 *
 ******************************************************************/
public class AssetMetaData {
    
    private  String  AssetName;
    private  String  AssetNewVersion;
    /**
     * Read as a URL by the downloader. The path after its fourth slash, with any query string
     * removed, names the local file under the storage root.
     */
    private  String  AssetSource;
    /**
     * Set only by the four-argument constructor or the setter.
     */
    private  String  VerificationCode;

    /**
     * Leaves VerificationCode null.
     */
    public AssetMetaData(String assetName, String assetNewVersion, String assetSource) {
        this.AssetName = assetName;
        this.AssetNewVersion = assetNewVersion;
        this.AssetSource = assetSource;
    }
    public AssetMetaData(String assetName, String assetNewVersion, String assetSource, String verificationCode) {
        this.AssetName = assetName;
        this.AssetNewVersion = assetNewVersion;
        this.AssetSource = assetSource;
        this.VerificationCode = verificationCode;
    }

    public String getAssetName() {
        return AssetName;
    }

    public void setAssetName(String assetName) {
        AssetName = assetName;
    }

    public String getAssetNewVersion() {
        return AssetNewVersion;
    }

    public void setAssetNewVersion(String assetNewVersion) {
        AssetNewVersion = assetNewVersion;
    }

    public String getAssetSource() {
        return AssetSource;
    }

    public void setAssetSource(String assetSource) {
        AssetSource = assetSource;
    }

    public String getVerificationCode() {
        return VerificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        VerificationCode = verificationCode;
    }
        
}
