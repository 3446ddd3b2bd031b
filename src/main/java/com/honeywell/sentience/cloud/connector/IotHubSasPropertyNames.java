/*
 * Holds the string keys for SAS, tenant, file and registration settings in a property map, each
 * exposed through a static getter. The private constructor prevents instantiation.
 */
package com.honeywell.sentience.cloud.connector;

public class IotHubSasPropertyNames {

    private static final String TENANT_NAME = "tenantname";
    private static final String FILE_PATH = "filepath";
    private static final String AUTHENTICATION_WEB_URL = "authenticationweburl";
    private static final String FILE_DISPLAY_NAME = "filedisplayname";
    private static final String OWNERSHIP_CODE = "ownershipcode";
    private static final String CLIENT_ID = "clientid";
    /**
     * Like the other constants, this is only the name of an entry, not key material.
     */
    private static final String PRIVATE_KEY = "privatekey";
    private static final String KEY_NAME = "keyname";
    /**
     * Distinct from the systemguid key in IotHubConnectionPropertyNames; the two entries are
     * looked up separately.
     */
    private static final String SYSTEM_ID = "systemid";
    private static final String AUTHORITY = "authority";
    private static final String MIME_TYPE = "mimetype";
    private static final String REDIRECT_URI = "redirecturi";
    private static final String REGISTRATION_WEB_URL = "registrationweburl";
    /**
     * The key text is matched literally, so its spelling must stay identical to the entries
     * written in stored maps, or lookups fail.
     */
    private static final String REGISTRATION_WEB_API_RESOUCE_ID = "registrationwebapiresouceid";
    private static final String SYSTEM_TYPE = "systemtype";

    private IotHubSasPropertyNames() {
    }

    public static String getTenantName() {
        return TENANT_NAME;
    }

    public static String getFilePath() {
        return FILE_PATH;
    }

    public static String getAuthenticationWebUrl() {
        return AUTHENTICATION_WEB_URL;
    }

    public static String getFileDisplayName() {
        return FILE_DISPLAY_NAME;
    }

    public static String getOwnershipCode() {
        return OWNERSHIP_CODE;
    }

    public static String getClientId() {
        return CLIENT_ID;
    }

    public static String getPrivateKey() {
        return PRIVATE_KEY;
    }

    public static String getKeyName() {
        return KEY_NAME;
    }

    public static String getSystemId() {
        return SYSTEM_ID;
    }

    public static String getAuthority() {
        return AUTHORITY;
    }

    public static String getMimeType() {
        return MIME_TYPE;
    }

    public static String getRedirectUri() {
        return REDIRECT_URI;
    }

    public static String getRegistrationWebUrl() {
        return REGISTRATION_WEB_URL;
    }

    public static String getRegistrationWebApiResouceId() {
        return REGISTRATION_WEB_API_RESOUCE_ID;
    }

    public static String getSystemType() {
        return SYSTEM_TYPE;
    }

}
