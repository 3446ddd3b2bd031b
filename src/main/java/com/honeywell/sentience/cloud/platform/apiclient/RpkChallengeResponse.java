package com.honeywell.sentience.cloud.platform.apiclient;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that answers a challenge with the signed client random.
 */
public class RpkChallengeResponse {
    @SerializedName("SystemId")
    private String systemId = null;

    @SerializedName("SystemType")
    private String systemType = null;

    @SerializedName("ClientRandom")
    private String clientRandom = null;

    @SerializedName("ClientRandomSignature")
    private String clientRandomSignature = null;

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public void setClientRandom(String clientRandom) {
        this.clientRandom = clientRandom;
    }

    public void setClientRandomSignature(String clientRandomSignature) {
        this.clientRandomSignature = clientRandomSignature;
    }
}
