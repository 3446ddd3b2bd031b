/*
 * Contract that fetches provision details as a string-keyed property map.
 */
package com.honeywell.sentience.cloud.platform;

import java.util.Map;

public interface IProvisionDetailRetriever {
    Map<String,String> RequestProvisionDetailsAsync() throws Exception;
}
