package com.honeywell.sentience.cloud.platform.apiclient;

import com.google.gson.annotations.SerializedName;

/**
 * The challenge the authentication service hands out, Base64 text.
 */
public class RpkChallenge {
    @SerializedName("ChallengeString")
    private String challengeString = null;

    public String getChallengeString() {
        return challengeString;
    }
}
