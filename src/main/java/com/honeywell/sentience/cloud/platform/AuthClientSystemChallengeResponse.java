/*
 * Carries a challenge reply: the client random, its signature, and the system id and type. Every
 * setter is package-private, and so are the system id and type getters, so code outside this
 * package can read only the random and its signature.
 */
package com.honeywell.sentience.cloud.platform;

public class AuthClientSystemChallengeResponse {
    private String clientRandom;

    private String clientRandomSignature;

    private String systemId;

    private String systemType;

    public String getClientRandom() {
        return clientRandom;
    }

    void setClientRandom(String clientRandom) {
        this.clientRandom = clientRandom;
    }

    public String getClientRandomSignature() {
        return clientRandomSignature;
    }

    void setClientRandomSignature(String clientRandomSignature) {
        this.clientRandomSignature = clientRandomSignature;
    }

    String getSystemId() {
        return systemId;
    }

    void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    String getSystemType() {
        return systemType;
    }

    void setSystemType(String systemType) {
        this.systemType = systemType;
    }
}
