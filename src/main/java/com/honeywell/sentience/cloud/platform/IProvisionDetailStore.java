/*
 * Contract to save and load provision details as a string map.
 */
package com.honeywell.sentience.cloud.platform;

import java.util.Map;

public interface IProvisionDetailStore {
    void Write(Map<String, String> provisionDetails);

    Map<String,String> Read();
}
