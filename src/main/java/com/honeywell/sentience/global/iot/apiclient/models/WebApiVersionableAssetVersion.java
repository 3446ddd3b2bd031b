/*
 * Describes one stored version of an asset as read back from the service. It holds the version
 * string, its compatibility list, asset type, release state, verification code and priority, plus
 * audit data on who created and last modified it and when. Timestamps are Joda DateTime values and
 * the other fields are strings, each bound to a PascalCase JSON key by @SerializedName. Chained
 * methods returning this and void setters both write the fields directly. equals, hashCode and
 * toString cover all twelve fields in the same order, so a new field must be added to each.
 */
package com.honeywell.sentience.global.iot.apiclient.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;

public class WebApiVersionableAssetVersion {
    @SerializedName("Version")
    private String version = null;

    /**
     * Begins as an empty list so addCompatibleVersionsItem can append before any setter runs.
     */
    @SerializedName("CompatibleVersions")
    private List<String> compatibleVersions = new ArrayList<String>();

    @SerializedName("AssetType")
    private String assetType = null;

    @SerializedName("ReleaseState")
    private String releaseState = null;

    @SerializedName("VerificationCode")
    private String verificationCode = null;

    @SerializedName("Priority")
    private String priority = null;

    /**
     * The id and display fields for creator and modifier are separate strings; nothing here keeps
     * an id and its matching name consistent.
     */
    @SerializedName("CreatedById")
    private String createdById = null;

    @SerializedName("CreatedBy")
    private String createdBy = null;

    /**
     * Joda DateTime is immutable, so the getter can hand out this value without exposing internal
     * state, unlike the compatibleVersions list.
     */
    @SerializedName("CreatedOn")
    private DateTime createdOn = null;

    @SerializedName("ModifiedById")
    private String modifiedById = null;

    @SerializedName("ModifiedBy")
    private String modifiedBy = null;

    @SerializedName("ModifiedOn")
    private DateTime modifiedOn = null;

    public WebApiVersionableAssetVersion version(String version) {
        this.version = version;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Stores the list reference itself; null here makes the next addCompatibleVersionsItem throw
     * NullPointerException.
     */
    public WebApiVersionableAssetVersion compatibleVersions(List<String> compatibleVersions) {
        this.compatibleVersions = compatibleVersions;
        return this;
    }

    public WebApiVersionableAssetVersion addCompatibleVersionsItem(String compatibleVersionsItem) {
        this.compatibleVersions.add(compatibleVersionsItem);
        return this;
    }

    /**
     * Returns the live list, so callers who modify it change this object's equals and hashCode.
     */
    public List<String> getCompatibleVersions() {
        return compatibleVersions;
    }

    public void setCompatibleVersions(List<String> compatibleVersions) {
        this.compatibleVersions = compatibleVersions;
    }

    public WebApiVersionableAssetVersion assetType(String assetType) {
        this.assetType = assetType;
        return this;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public WebApiVersionableAssetVersion releaseState(String releaseState) {
        this.releaseState = releaseState;
        return this;
    }

    public String getReleaseState() {
        return releaseState;
    }

    public void setReleaseState(String releaseState) {
        this.releaseState = releaseState;
    }

    public WebApiVersionableAssetVersion verificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
        return this;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public WebApiVersionableAssetVersion priority(String priority) {
        this.priority = priority;
        return this;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public WebApiVersionableAssetVersion createdById(String createdById) {
        this.createdById = createdById;
        return this;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public WebApiVersionableAssetVersion createdBy(String createdBy) {
        this.createdBy = createdBy;
        return this;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Replaces the whole timestamp; null is accepted and stays null through equals, hashCode and
     * toString.
     */
    public WebApiVersionableAssetVersion createdOn(DateTime createdOn) {
        this.createdOn = createdOn;
        return this;
    }

    public DateTime getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(DateTime createdOn) {
        this.createdOn = createdOn;
    }

    public WebApiVersionableAssetVersion modifiedById(String modifiedById) {
        this.modifiedById = modifiedById;
        return this;
    }

    public String getModifiedById() {
        return modifiedById;
    }

    public void setModifiedById(String modifiedById) {
        this.modifiedById = modifiedById;
    }

    public WebApiVersionableAssetVersion modifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
        return this;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public WebApiVersionableAssetVersion modifiedOn(DateTime modifiedOn) {
        this.modifiedOn = modifiedOn;
        return this;
    }

    public DateTime getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(DateTime modifiedOn) {
        this.modifiedOn = modifiedOn;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Requires the exact same class, so subclass instances are never equal to this type.
        if (o == null || WebApiVersionableAssetVersion.class != o.getClass()) {
            return false;
        }

        WebApiVersionableAssetVersion webApiVersionableAssetVersion = (WebApiVersionableAssetVersion) o;
        // Joda DateTime equality compares both the instant and the chronology, so createdOn or
        // modifiedOn holding the same moment in different time zones makes two versions unequal.
        return (Objects.equals(this.version, webApiVersionableAssetVersion.version)) &&
                (Objects.equals(this.compatibleVersions, webApiVersionableAssetVersion.compatibleVersions)) &&
                (Objects.equals(this.assetType, webApiVersionableAssetVersion.assetType)) &&
                (Objects.equals(this.releaseState, webApiVersionableAssetVersion.releaseState)) &&
                (Objects.equals(this.verificationCode, webApiVersionableAssetVersion.verificationCode)) &&
                (Objects.equals(this.priority, webApiVersionableAssetVersion.priority)) &&
                (Objects.equals(this.createdById, webApiVersionableAssetVersion.createdById)) &&
                (Objects.equals(this.createdBy, webApiVersionableAssetVersion.createdBy)) &&
                (Objects.equals(this.createdOn, webApiVersionableAssetVersion.createdOn)) &&
                (Objects.equals(this.modifiedById, webApiVersionableAssetVersion.modifiedById)) &&
                (Objects.equals(this.modifiedBy, webApiVersionableAssetVersion.modifiedBy)) &&
                (Objects.equals(this.modifiedOn, webApiVersionableAssetVersion.modifiedOn));
    }


    @Override
    public int hashCode() {
        // Mirrors the twelve fields in equals so equal objects share a hash; a null field adds
        // zero, and list order affects the result.
        return Objects.hash(version, compatibleVersions, assetType, releaseState, verificationCode, priority, createdById, createdBy, createdOn, modifiedById, modifiedBy, modifiedOn);
    }


    @Override
    public String toString() {
        String ls = "\n";
        StringBuilder sb = new StringBuilder();
        sb.append("class WebApiVersionableAssetVersion {").append(ls);

        sb.append("    version: ").append(toIndentedString(version)).append(ls);
        sb.append("    compatibleVersions: ").append(toIndentedString(compatibleVersions)).append(ls);
        sb.append("    assetType: ").append(toIndentedString(assetType)).append(ls);
        sb.append("    releaseState: ").append(toIndentedString(releaseState)).append(ls);
        sb.append("    verificationCode: ").append(toIndentedString(verificationCode)).append(ls);
        sb.append("    priority: ").append(toIndentedString(priority)).append(ls);
        sb.append("    createdById: ").append(toIndentedString(createdById)).append(ls);
        sb.append("    createdBy: ").append(toIndentedString(createdBy)).append(ls);
        // DateTime prints in ISO 8601 form, which has no newline, so toIndentedString leaves it
        // unchanged.
        sb.append("    createdOn: ").append(toIndentedString(createdOn)).append(ls);
        sb.append("    modifiedById: ").append(toIndentedString(modifiedById)).append(ls);
        sb.append("    modifiedBy: ").append(toIndentedString(modifiedBy)).append(ls);
        sb.append("    modifiedOn: ").append(toIndentedString(modifiedOn)).append(ls);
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
        // Adds four spaces after each newline so nested multi-line output stays under its label,
        // e.g. "m\nn" becomes "m\n    n"; null yields the text null.
        return o.toString().replace("\n", "\n    ");
    }
}
