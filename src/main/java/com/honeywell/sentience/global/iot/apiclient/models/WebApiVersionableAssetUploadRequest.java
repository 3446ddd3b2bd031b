/*
 * Carries an asset upload whose content travels inline as a String in the assetBytes field.
 * Alongside it are the same version, compatibility list, release state, verification code and
 * priority fields as the stream upload request. Each field maps to a PascalCase JSON key via
 * @SerializedName. Chained methods return this for building, and void setters are also available.
 * equals, hashCode and toString each read all six fields, so they must change together.
 */
package com.honeywell.sentience.global.iot.apiclient.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WebApiVersionableAssetUploadRequest {
    /**
     * Held as a String, so the asset content is carried as text inside the JSON body rather than
     * as a raw byte array.
     */
    @SerializedName("AssetBytes")
    private String assetBytes = null;

    @SerializedName("AssetVersion")
    private String assetVersion = null;

    /**
     * Starts empty so addCompatibleVersionsItem can append at once.
     */
    @SerializedName("CompatibleVersions")
    private List<String> compatibleVersions = new ArrayList<String>();

    @SerializedName("ReleaseState")
    private String releaseState = null;

    @SerializedName("VerificationCode")
    private String verificationCode = null;

    @SerializedName("Priority")
    private String priority = null;

    /**
     * A large asset makes this string large, and equals, hashCode and toString all scan it in
     * full.
     */
    public WebApiVersionableAssetUploadRequest assetBytes(String assetBytes) {
        this.assetBytes = assetBytes;
        return this;
    }

    public String getAssetBytes() {
        return assetBytes;
    }

    public void setAssetBytes(String assetBytes) {
        this.assetBytes = assetBytes;
    }

    public WebApiVersionableAssetUploadRequest assetVersion(String assetVersion) {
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
     * Keeps the caller's reference; a null argument causes the next addCompatibleVersionsItem to
     * throw NullPointerException.
     */
    public WebApiVersionableAssetUploadRequest compatibleVersions(List<String> compatibleVersions) {
        this.compatibleVersions = compatibleVersions;
        return this;
    }

    /**
     * Adds one version and returns this; duplicates are kept, since the backing list does no
     * checking.
     */
    public WebApiVersionableAssetUploadRequest addCompatibleVersionsItem(String compatibleVersionsItem) {
        this.compatibleVersions.add(compatibleVersionsItem);
        return this;
    }

    /**
     * Hands out the live list, so changes through it alter this request's equality and hash.
     */
    public List<String> getCompatibleVersions() {
        return compatibleVersions;
    }

    public void setCompatibleVersions(List<String> compatibleVersions) {
        this.compatibleVersions = compatibleVersions;
    }

    public WebApiVersionableAssetUploadRequest releaseState(String releaseState) {
        this.releaseState = releaseState;
        return this;
    }

    public String getReleaseState() {
        return releaseState;
    }

    public void setReleaseState(String releaseState) {
        this.releaseState = releaseState;
    }

    public WebApiVersionableAssetUploadRequest verificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
        return this;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public WebApiVersionableAssetUploadRequest priority(String priority) {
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

        // Only an object of exactly this class can be equal; subclasses fail the getClass check.
        if (o == null || WebApiVersionableAssetUploadRequest.class != o.getClass()) {
            return false;
        }

        WebApiVersionableAssetUploadRequest webApiVersionableAssetUploadRequest = (WebApiVersionableAssetUploadRequest) o;
        // assetBytes is compared first and character by character, so two requests differing only
        // in content are unequal; list order in compatibleVersions also matters.
        return (Objects.equals(this.assetBytes, webApiVersionableAssetUploadRequest.assetBytes)) &&
                (Objects.equals(this.assetVersion, webApiVersionableAssetUploadRequest.assetVersion)) &&
                (Objects.equals(this.compatibleVersions, webApiVersionableAssetUploadRequest.compatibleVersions)) &&
                (Objects.equals(this.releaseState, webApiVersionableAssetUploadRequest.releaseState)) &&
                (Objects.equals(this.verificationCode, webApiVersionableAssetUploadRequest.verificationCode)) &&
                (Objects.equals(this.priority, webApiVersionableAssetUploadRequest.priority));
    }


    @Override
    public int hashCode() {
        // Uses the same six fields as equals so equal requests hash alike; nulls count as zero in
        // Objects.hash.
        return Objects.hash(assetBytes, assetVersion, compatibleVersions, releaseState, verificationCode, priority);
    }


    @Override
    public String toString() {
        String ls = "\n";
        StringBuilder sb = new StringBuilder();
        sb.append("class WebApiVersionableAssetUploadRequest {").append(ls);

        // The whole asset string is appended, so printing a request with large content produces
        // equally large output.
        sb.append("    assetBytes: ").append(toIndentedString(assetBytes)).append(ls);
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
        // Inserts four spaces after each newline so nested multi-line values indent under their
        // label, e.g. "p\nq" becomes "p\n    q".
        return o.toString().replace("\n", "\n    ");
    }
}
