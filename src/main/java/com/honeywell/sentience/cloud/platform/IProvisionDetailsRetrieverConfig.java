/*
 * Contract that exposes the registration service base URL as a readable and writable property.
 */
package com.honeywell.sentience.cloud.platform;

public interface IProvisionDetailsRetrieverConfig {
    String getRegistrationServiceBaseUrl();

    void setRegistrationServiceBaseUrl(String value);
}
