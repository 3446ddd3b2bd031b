/*
 * Holds the string keys used to look up connection and provisioning values in a property map, each
 * exposed through a static getter. The private constructor prevents instantiation.
 */
package com.honeywell.sentience.cloud.connector;

public class IotHubConnectionPropertyNames {
    private static final String AUTH_TOKEN = "authtoken";
    private static final String SYSTEM_GUID = "systemguid";
    private static final String IOT_HUB_HOST = "iothubhost";
    private static final String CLOUD_ID = "cloudid";
    private static final String PATH = "path";
    private static final String TENANT_API_KEY = "tenantapikey";
    private static final String TENANT_PUBLIC_KEY = "tenantpublickey";
    private static final String STATUS = "status";
    private static final String TENANT_API_URL = "tenantapiurl";
    private static final String MQTT_PUBLISH_TOPIC = "mqttpublishtopic";
    /**
     * Unlike most keys here, clientType and userName are camel case, and a map using String
     * equality matches them only with that exact case.
     */
    private static final String AUTH_CLIENT_TYPE = "clientType";
    private static final String MQTT_QUEUE_PORT = "mqttqueueport";
    private static final String USER_NAME = "userName";
    /**
     * Holds only the entry name returned by getPassword, not a credential value.
     */
    private static final String KEY = "password";

	private IotHubConnectionPropertyNames(){}

    public static String getAuthToken() {
        return AUTH_TOKEN;
    }

    /**
     * IotHubConnectionPlugin uses this entry both as the device identity when connecting and as
     * the default From property on outgoing headers.
     */
    public static String getSystemguid() {
        return SYSTEM_GUID;
    }

    public static String getIothubhost() {
        return IOT_HUB_HOST;
    }

    public static String getCloudId() {
        return CLOUD_ID;
    }

    /**
     * getBasePath returns this key, "path", even though the getter name differs.
     */
    public static String getBasePath() {
        return PATH;
    }

    public static String getTenantApikey() {
        return TENANT_API_KEY;
    }

    public static String getTenantPublickey() {
        return TENANT_PUBLIC_KEY;
    }

    /**
     * getConnectionstatus returns the key "status".
     */
    public static String getConnectionstatus() {
        return STATUS;
    }

    public static String getTenantApiurl() {
        return TENANT_API_URL;
    }

    public static String getMqttPublishTopic() {
        return MQTT_PUBLISH_TOPIC;
    }

    public static String getAuthClientType() {
        return AUTH_CLIENT_TYPE;
    }

    public static String getMqttQueuePort() {
        return MQTT_QUEUE_PORT;
    }

    public static String getUserName() {
        return USER_NAME;
    }

    public static String getPassword() {
        return KEY;
    }
}
