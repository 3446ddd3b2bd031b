package com.honeywell.sentience.cloud.platform.apiclient;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that asks for a challenge for one system.
 */
public class SystemDetails {
    @SerializedName("SystemId")
    private String systemId = null;

    @SerializedName("SystemType")
    private String systemType = null;

    public SystemDetails systemId(String systemId) {
        this.systemId = systemId;
        return this;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }
}
