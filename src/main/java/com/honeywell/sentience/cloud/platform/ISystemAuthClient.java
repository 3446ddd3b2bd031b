/*
 * Contract for system authentication: it answers a server random with a challenge response,
 * obtains an identity JWT, and uses that JWT to request provision details.
 */
package com.honeywell.sentience.cloud.platform;

import com.honeywell.sentience.cloud.platform.apiclient.ApiException;

import java.util.Map;

public interface ISystemAuthClient {
    int getCloudId();

    AuthClientSystemChallengeResponse GenerateChallengeResponse(String serverRandom);
    AuthorizeResponse getJwtToken() throws ApiException;

    Map<String,String> RequestProvisionDetailsAsync(String jwt) throws ApiException;
}
