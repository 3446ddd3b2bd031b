/*
 * Keeps connection provision details current. RequestProvisionDetails asks the injected retriever
 * for a fresh map and writes it to the shared ProvisionDetailStore. GetProvisionDetail reads that
 * store back, returns null for a map that fails validation, and caches the last read map for
 * SystemGuid. Retriever and store failures are logged and reported through return values rather
 * than thrown. Call RequestProvisionDetails first so that later reads see the new data.
 */
package com.honeywell.sentience.cloud.platform;

import com.honeywell.sentience.common.ICcLogger;

import java.util.Map;

public class ProvisionDetailRefresher implements IProvisionDetailRefresher {
    /**
     * Holds the last map read from the store. It is set even when validation then rejects it, and
     * left unchanged when Read throws.
     */
    private Map<String,String> provisionDetailsProperties;

    private final IProvisionDetailRetriever provisionDetailsRetriever;
    private final ICcLogger logger;

    public ProvisionDetailRefresher(IProvisionDetailRetriever provisionDetailsRetriever, ICcLogger logger){
        this.provisionDetailsRetriever = provisionDetailsRetriever;
        this.logger=logger;
    }

    @Override
    public Map<String,String> GetProvisionDetail(){

        try {
            provisionDetailsProperties=ProvisionDetailStore.getInstance().Read();
            if(!isProvisionDetailsValid(provisionDetailsProperties))
            {
                return null;
            }
        } catch (Exception ex) {
            // If Read throws, the method returns whatever map an earlier call cached, without
            // checking it again.
            logger.LogError("ERROR getting Provision Detail",ex);
        }

        return provisionDetailsProperties;
    }

    /**
     * For example, a map with all four keys and status "PENDING" passes, status "ERROR" fails, and
     * a missing authtoken key fails; the status comparison is exact and case-sensitive.
     */
    protected boolean isProvisionDetailsValid(Map<String,String> in_ProvisionDetails) {

        if(null == in_ProvisionDetails)
        {
            return false;
        }

        // Requires host, guid, token and status keys, non-null host, guid, token and status, and a
        // status other than ERROR.
        return  ( in_ProvisionDetails.containsKey(IotHubConnectionPropertyNames.getIothubhost()) &&
                    in_ProvisionDetails.containsKey(IotHubConnectionPropertyNames.getSystemguid()) &&
                    in_ProvisionDetails.containsKey(IotHubConnectionPropertyNames.getAuthToken()) &&
                    in_ProvisionDetails.containsKey(IotHubConnectionPropertyNames.getConnectionstatus()) &&
                    (null != in_ProvisionDetails.get(IotHubConnectionPropertyNames.getIothubhost()) &&
                    (null != in_ProvisionDetails.get(IotHubConnectionPropertyNames.getSystemguid())) &&
                    (null != in_ProvisionDetails.get(IotHubConnectionPropertyNames.getAuthToken())) &&
                    (null != in_ProvisionDetails.get(IotHubConnectionPropertyNames.getConnectionstatus())) &&
                    !(in_ProvisionDetails.get(IotHubConnectionPropertyNames.getConnectionstatus()).equals(ConnectionDetailsStatus.ERROR.toString()) )));
    }

    @Override
    public boolean RequestProvisionDetails(){
        logger.LogInfoEnter();
        try {
            // The map is written as returned, without isProvisionDetailsValid, so an ERROR status
            // can be stored and then rejected on the next read.
            Map<String,String> provisionDetailsResponse = provisionDetailsRetriever.RequestProvisionDetailsAsync();
            if(null != provisionDetailsResponse)
            {
                logger.LogInfo("Got valid Response, Writing Provision Details Store");
                ProvisionDetailStore.getInstance().Write(provisionDetailsResponse);
            }
            else
            {
                logger.LogInfo("Invalid response from the Provisional detail refresher, waiting for active connection...");
                return false;
            }
        } catch (Exception ex) {
            logger.LogError("Fail to refresh provision details.", ex);
            return false;
        }
        finally
        {
            // Runs on every exit path, including the early false returns.
            logger.LogInfoExit();
        }
        // True only when a non-null map was written without an exception.
        return true;
    }

    public String SystemGuid(){
        // Gives an empty string when nothing has been read yet or the guid key is absent; a key
        // mapped to null yields null.
        return provisionDetailsProperties != null && provisionDetailsProperties.containsKey(IotHubConnectionPropertyNames.getSystemguid())?provisionDetailsProperties.get(IotHubConnectionPropertyNames.getSystemguid()):"";
    }
}
