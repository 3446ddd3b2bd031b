/*
 * Holds the body of an update query: a device type plus two lists, one of current assets and one
 * of requested asset versions. Each field is written under the PascalCase JSON key named in its
 * @SerializedName annotation. Values go in through chained methods that return this, or through
 * void setters, and both keep the passed reference. equals, hashCode and toString all read the
 * same three fields, so a field added later has to be added to each of them.
 */
package com.honeywell.sentience.global.iot.apiclient.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WebApiUpdateQueryRequest {
    @SerializedName("DeviceType")
    private String deviceType = null;

    /**
     * Starts as an empty ArrayList so addCurrentAssetsItem can append on a fresh object without a
     * setter being called first.
     */
    @SerializedName("CurrentAssets")
    private List<WebApiAssetUpdateRequest> currentAssets = new ArrayList<WebApiAssetUpdateRequest>();

    @SerializedName("RequestedAssets")
    private List<WebApiRequestedAssetVersionRequest> requestedAssets = new ArrayList<WebApiRequestedAssetVersionRequest>();

    public WebApiUpdateQueryRequest deviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes to that list show up here; if
     * null is passed, the next addCurrentAssetsItem throws NullPointerException.
     */
    public WebApiUpdateQueryRequest currentAssets(List<WebApiAssetUpdateRequest> currentAssets) {
        this.currentAssets = currentAssets;
        return this;
    }

    public WebApiUpdateQueryRequest addCurrentAssetsItem(WebApiAssetUpdateRequest currentAssetsItem) {
        this.currentAssets.add(currentAssetsItem);
        return this;
    }

    /**
     * Returns the live list, so adding to the result changes this request and therefore its equals
     * and hashCode.
     */
    public List<WebApiAssetUpdateRequest> getCurrentAssets() {
        return currentAssets;
    }

    public void setCurrentAssets(List<WebApiAssetUpdateRequest> currentAssets) {
        this.currentAssets = currentAssets;
    }

    public WebApiUpdateQueryRequest requestedAssets(List<WebApiRequestedAssetVersionRequest> requestedAssets) {
        this.requestedAssets = requestedAssets;
        return this;
    }

    public WebApiUpdateQueryRequest addRequestedAssetsItem(WebApiRequestedAssetVersionRequest requestedAssetsItem) {
        this.requestedAssets.add(requestedAssetsItem);
        return this;
    }

    public List<WebApiRequestedAssetVersionRequest> getRequestedAssets() {
        return requestedAssets;
    }

    public void setRequestedAssets(List<WebApiRequestedAssetVersionRequest> requestedAssets) {
        this.requestedAssets = requestedAssets;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Compares exact runtime classes, so a subclass instance is never equal to this class even
        // with identical fields.
        if (o == null || WebApiUpdateQueryRequest.class != o.getClass()) {
            return false;
        }

        WebApiUpdateQueryRequest webApiUpdateQueryRequest = (WebApiUpdateQueryRequest) o;
        // List equality depends on order: the same assets in a different order make two requests
        // unequal.
        return (Objects.equals(this.deviceType, webApiUpdateQueryRequest.deviceType)) &&
                (Objects.equals(this.currentAssets, webApiUpdateQueryRequest.currentAssets)) &&
                (Objects.equals(this.requestedAssets, webApiUpdateQueryRequest.requestedAssets));
    }


    @Override
    public int hashCode() {
        return Objects.hash(deviceType, currentAssets, requestedAssets);
    }


    @Override
    public String toString() {
        String ls = "\n";
        StringBuilder sb = new StringBuilder();
        sb.append("class WebApiUpdateQueryRequest {").append(ls);

        sb.append("    deviceType: ").append(toIndentedString(deviceType)).append(ls);
        sb.append("    currentAssets: ").append(toIndentedString(currentAssets)).append(ls);
        sb.append("    requestedAssets: ").append(toIndentedString(requestedAssets)).append(ls);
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
        // Puts four spaces after every newline in a nested value, e.g. "a\nb" becomes "a\n    b",
        // so multi-line nested output lines up under its field label.
        return o.toString().replace("\n", "\n    ");
    }
}
