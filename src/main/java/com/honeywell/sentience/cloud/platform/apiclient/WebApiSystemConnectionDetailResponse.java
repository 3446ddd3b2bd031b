package com.honeywell.sentience.cloud.platform.apiclient;

import com.google.gson.annotations.SerializedName;

/**
 * One server the registered system may connect to (for example IotHub2 or FileUploadService).
 */
public class WebApiSystemConnectionDetailResponse {
    @SerializedName("ServerType")
    private String serverType = null;

    @SerializedName("Path")
    private String path = null;

    @SerializedName("UserName")
    private String userName = null;

    @SerializedName("Password")
    private String password = null;

    public String getServerType() {
        return serverType;
    }

    public String getPath() {
        return path;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
