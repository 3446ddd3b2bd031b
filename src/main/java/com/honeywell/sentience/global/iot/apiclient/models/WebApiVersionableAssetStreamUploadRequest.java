/*
 * Carries the descriptive data for a versioned asset upload: its version string, the versions it
 * is compatible with, a release state, a verification code and a priority. Each of these is mapped
 * to a PascalCase JSON key by @SerializedName. The type has no field for the asset content itself.
 * Fields are filled through chained methods that return this or through void setters. equals,
 * hashCode and toString each cover all five fields, so all three need updating together when a
 * field is added or removed.
 */
package com.honeywell.sentience.global.iot.apiclient.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WebApiVersionableAssetStreamUploadRequest {
    @SerializedName("AssetVersion")
    private String assetVersion = null;

    /**
     * Initialized empty so addCompatibleVersionsItem works right after construction.
     */
    @SerializedName("CompatibleVersions")
    private List<String> compatibleVersions = new ArrayList<String>();

    @SerializedName("ReleaseState")
    private String releaseState = null;

    @SerializedName("VerificationCode")
    private String verificationCode = null;

    /**
     * Priority is held as free text; this class does no range or format check on it or on the
     * other strings.
     */
    @SerializedName("Priority")
    private String priority = null;

    public WebApiVersionableAssetStreamUploadRequest assetVersion(String assetVersion) {
        this.assetVersion = assetVersion;
        return this;
    }

    public String getAssetVersion() {
        return assetVersion;
    }

    public void setAssetVersion(String assetVersion) {
        this.assetVersion = assetVersion;
    }

    /**
     * Stores the given list itself, not a copy; passing null makes a later
     * addCompatibleVersionsItem throw NullPointerException.
     */
    public WebApiVersionableAssetStreamUploadRequest compatibleVersions(List<String> compatibleVersions) {
        this.compatibleVersions = compatibleVersions;
        return this;
    }

    /**
     * Appends one entry and returns this, e.g.
     * .addCompatibleVersionsItem("1.0").addCompatibleVersionsItem("1.1") leaves a two-element list
     * in that order.
     */
    public WebApiVersionableAssetStreamUploadRequest addCompatibleVersionsItem(String compatibleVersionsItem) {
        this.compatibleVersions.add(compatibleVersionsItem);
        return this;
    }

    /**
     * Returns the live list, so edits through it change this object's equality and hash.
     */
    public List<String> getCompatibleVersions() {
        return compatibleVersions;
    }

    public void setCompatibleVersions(List<String> compatibleVersions) {
        this.compatibleVersions = compatibleVersions;
    }

    public WebApiVersionableAssetStreamUploadRequest releaseState(String releaseState) {
        this.releaseState = releaseState;
        return this;
    }

    public String getReleaseState() {
        return releaseState;
    }

    public void setReleaseState(String releaseState) {
        this.releaseState = releaseState;
    }

    public WebApiVersionableAssetStreamUploadRequest verificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
        return this;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public WebApiVersionableAssetStreamUploadRequest priority(String priority) {
        this.priority = priority;
        return this;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Exact class comparison means subclass instances never compare equal to this type.
        if (o == null || WebApiVersionableAssetStreamUploadRequest.class != o.getClass()) {
            return false;
        }

        WebApiVersionableAssetStreamUploadRequest webApiVersionableAssetStreamUploadRequest = (WebApiVersionableAssetStreamUploadRequest) o;
        // Objects.equals treats two nulls as equal and null against a value as unequal;
        // compatibleVersions must hold the same strings in the same order.
        return (Objects.equals(this.assetVersion, webApiVersionableAssetStreamUploadRequest.assetVersion)) &&
                (Objects.equals(this.compatibleVersions, webApiVersionableAssetStreamUploadRequest.compatibleVersions)) &&
                (Objects.equals(this.releaseState, webApiVersionableAssetStreamUploadRequest.releaseState)) &&
                (Objects.equals(this.verificationCode, webApiVersionableAssetStreamUploadRequest.verificationCode)) &&
                (Objects.equals(this.priority, webApiVersionableAssetStreamUploadRequest.priority));
    }


    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, keeping equal objects on equal hashes;
        // a null field contributes zero to the combined value.
        return Objects.hash(assetVersion, compatibleVersions, releaseState, verificationCode, priority);
    }


    @Override
    public String toString() {
        String ls = "\n";
        StringBuilder sb = new StringBuilder();
        sb.append("class WebApiVersionableAssetStreamUploadRequest {").append(ls);

        sb.append("    assetVersion: ").append(toIndentedString(assetVersion)).append(ls);
        sb.append("    compatibleVersions: ").append(toIndentedString(compatibleVersions)).append(ls);
        sb.append("    releaseState: ").append(toIndentedString(releaseState)).append(ls);
        sb.append("    verificationCode: ").append(toIndentedString(verificationCode)).append(ls);
        sb.append("    priority: ").append(toIndentedString(priority)).append(ls);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Indents continuation lines by four spaces, e.g. a value "x\ny" prints as "x\n    y";
        // null prints as the text null.
        return o.toString().replace("\n", "\n    ");
    }
}
