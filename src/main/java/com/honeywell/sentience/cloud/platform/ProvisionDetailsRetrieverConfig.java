package com.honeywell.sentience.cloud.platform;

/**
 * Implements class for an object which is used to config the IProvisionDetailsRetriever object
 */
public class ProvisionDetailsRetrieverConfig implements IProvisionDetailsRetrieverConfig {

    /**
     * Stored as given, with no check. The getter returns null until the setter has been called.
     */
    private String registrationServiceBaseUrl;

    /**
     * Holds the WEB Api BaseUrl for the RegistrationService
     * @return String
     */
    @Override
    public String getRegistrationServiceBaseUrl() {
        return this.registrationServiceBaseUrl;
    }

    /**
     * Sets the WEB Api BaseUrl for the RegistrationService
     * @param registrationServiceBaseUrl String
     */
    @Override
    public void setRegistrationServiceBaseUrl( final String registrationServiceBaseUrl ) {
        this.registrationServiceBaseUrl = registrationServiceBaseUrl;
    }
}
