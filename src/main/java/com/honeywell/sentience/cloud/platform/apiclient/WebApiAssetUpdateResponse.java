package com.honeywell.sentience.cloud.platform.apiclient;

import com.google.gson.annotations.SerializedName;

/**
 * One asset that has a newer version, with where to fetch it.
 */
public class WebApiAssetUpdateResponse {
    @SerializedName("AssetName")
    private String assetName = null;

    @SerializedName("NewVersion")
    private String newVersion = null;

    @SerializedName("DownloadUrl")
    private String downloadUrl = null;

    @SerializedName("VerificationCode")
    private String verificationCode = null;

    public String getAssetName() {
        return assetName;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVerificationCode() {
        return verificationCode;
    }
}
