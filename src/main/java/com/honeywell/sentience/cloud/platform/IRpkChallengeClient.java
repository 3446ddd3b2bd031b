package com.honeywell.sentience.cloud.platform;

/**
 * IRpk Challenge Client Interface.
 */
public interface IRpkChallengeClient {

    /**
     * Generate challenge response for server random.
     *
     * @param serverRandom Server Random
     * @return RpkChallengeClientResponse
     */
    RpkChallengeClientResponse GenerateChallengeResponse(String serverRandom);
}
