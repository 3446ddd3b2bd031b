package com.honeywell.sentience.cloud.platform;

/**
 * Plain holder of the endpoints and identity for one system. No field is validated.
 */
public class AuthenticationDetails {
    private String authenticationWebUrl;
    private String registrationWebUrl;
    private String systemId;
    private String systemType;
    /**
     * This is an int, so it reads 0 until setCloudId is called.
     */
    private int cloudId;

    /**
     * system ID associated to the IOT
     */
    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String value) {
        systemId = value;
    }

    /**
     * system type associated to the IOT device
     */
    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String value) {
        systemType = value;
    }

    /**
     * registration web url assigned to the IOT device
     */
    public String getRegistrationWebUrl() {
        return registrationWebUrl;
    }

    public void setRegistrationWebUrl(String value) {
        registrationWebUrl = value;
    }

    /**
     * Authentication web url assigned to the IOT device
     */
    public String getAuthenticationWebUrl() {
        return authenticationWebUrl;
    }

    public void setAuthenticationWebUrl(String value) {
        authenticationWebUrl = value;
    }

    public int getCloudId() {
        return cloudId;
    }

    public void setCloudId(int value) {
        cloudId = value;
    }
}
