/*
 * Carries the two Base64 strings produced when a challenge is signed: the client random and its
 * signature. RpkAuthenticationClient copies both into the challenge reply. The setters are
 * package-private, so only same-package code can change them.
 */
package com.honeywell.sentience.cloud.platform;

public class RpkChallengeClientResponse {

    private String clientRandom;
    private String clientRandomSignature;

    public RpkChallengeClientResponse(final String clientRandom, final String clientRandomSignature) {
        setClientRandom( clientRandom );
        setClientRandomSignature( clientRandomSignature );
    }

    public String getClientRandom() {
        return clientRandom;
    }

    public String getClientRandomSignature() {
        return clientRandomSignature;
    }

    void setClientRandom(String clientRandom) {
        this.clientRandom = clientRandom;
    }

    void setClientRandomSignature(String clientRandomSignature) {
        this.clientRandomSignature = clientRandomSignature;
    }
}
