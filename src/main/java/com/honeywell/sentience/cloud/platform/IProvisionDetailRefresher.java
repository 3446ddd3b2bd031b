/*
 * Contract to fetch fresh provision details, read them back, and report the system guid.
 */
package com.honeywell.sentience.cloud.platform;

import java.util.Map;

public interface IProvisionDetailRefresher {
    String SystemGuid();

    boolean RequestProvisionDetails();

    Map<String, String> GetProvisionDetail();
}
