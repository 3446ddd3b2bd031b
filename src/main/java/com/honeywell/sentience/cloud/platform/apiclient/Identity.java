package com.honeywell.sentience.cloud.platform.apiclient;

import com.google.gson.annotations.SerializedName;

/**
 * The identity JWT given for an accepted challenge response.
 */
public class Identity {
    @SerializedName("IdentityJwt")
    private String identityJwt = null;

    public String getIdentityJwt() {
        return identityJwt;
    }
}
