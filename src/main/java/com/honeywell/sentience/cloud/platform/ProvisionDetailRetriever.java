/*
 * Obtains provision details with two calls on the auth client. It first gets an identity JWT, and
 * only if that call succeeded with a non-null, non-empty token does it request the details with
 * that token. An unsuccessful response or an empty token yields null, and any exception from
 * either call is logged and also turned into null instead of being thrown.
 */
package com.honeywell.sentience.cloud.platform;

import com.honeywell.sentience.common.ICcLogger;

import java.util.Map;

public class ProvisionDetailRetriever implements IProvisionDetailRetriever {

    private static final int PROPERTY_NAMES_COUNT = 2;
    private final ICcLogger logger;
    private final ISystemAuthClient authenticationClient;

    public ProvisionDetailRetriever(ICcLogger logger, ISystemAuthClient authenticationClient){
        this.logger=logger;
        this.authenticationClient=authenticationClient;
    }

    public Map<String,String> RequestProvisionDetailsAsync() throws Exception {
        logger.LogInfoEnter();
        Map<String,String> connectionProperties=null;

        try {
            AuthorizeResponse response = authenticationClient.getJwtToken();
            if(response.getIsSuccessful() && null != response.getIdentityJwt()
                    && !response.getIdentityJwt().isEmpty()  ){
                connectionProperties= authenticationClient.RequestProvisionDetailsAsync(response.getIdentityJwt());
            }

        } catch (Exception ex) {
            logger.LogError("Failed to request provision details. SystemId-{0}. {1}", ex);
            return null;
        }

        return connectionProperties;
    }
}
