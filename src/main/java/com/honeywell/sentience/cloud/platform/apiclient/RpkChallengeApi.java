package com.honeywell.sentience.cloud.platform.apiclient;

/**
 * The raw-public-key challenge endpoints of the authentication service.
 */
public class RpkChallengeApi {
    private final ApiClient apiClient;

    public RpkChallengeApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public RpkChallenge rpkChallengeRequestChallenge(SystemDetails systemDetails) throws ApiException {
        ApiResponse<RpkChallenge> response = apiClient.post("api/RpkChallenge/RequestChallenge", systemDetails, RpkChallenge.class);
        return response.getData();
    }

    public Identity rpkChallengeChallengeResponse(RpkChallengeResponse challengeResponse) throws ApiException {
        ApiResponse<Identity> response = apiClient.post("api/RpkChallenge/ChallengeResponse", challengeResponse, Identity.class);
        return response.getData();
    }
}
