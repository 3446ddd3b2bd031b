package com.honeywell.sentience.global.iot.apiclient.models;

import com.google.gson.annotations.SerializedName;

/**
 * One asset and the version the device holds, sent in an update query.
 */
public class WebApiAssetUpdateRequest {
    @SerializedName("AssetName")
    private String assetName = null;

    @SerializedName("CurrentVersion")
    private String currentVersion = null;

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }
}
