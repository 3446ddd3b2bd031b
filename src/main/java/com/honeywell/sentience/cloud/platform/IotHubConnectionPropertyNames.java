/*
 * Central list of the map keys for connection and provision details, exposed only through static
 * getters. Callers such as ProvisionDetailRefresher use these getters to look up values like host,
 * guid, token and status by the same strings.
 */
package com.honeywell.sentience.cloud.platform;

public class IotHubConnectionPropertyNames
{
    private static final String IOT_HUB_HOST = "iothubhost";
    private static final String AUTH_TOKEN = "authtoken";
    private static final String SYSTEM_GUID = "systemguid";
    private static final String TENANT_PUBLIC_KEY = "tenantpublickey";
    private static final String CLOUD_ID = "cloudid";
    /**
     * These two keys are camel-case while the rest are lowercase, so lookups must match that exact
     * case.
     */
    private static final String USER_NAME = "userName";
    private static final String PASSWORD = "password";
    private static final String PATH = "path";
    private static final String AUTH_CLIENT_TYPE = "clientType";
    private static final String TENANT_API_KEY = "tenantapikey";
    private static final String TENANT_API_URL = "tenantapiurl";
    private static final String MQTT_PUBLISH_TOPIC = "mqttpublishtopic";
    private static final String MQTT_QUEUE_PORT = "mqttqueueport";
    /**
     * During validation, the value stored under this key is compared with the name of
     * ConnectionDetailsStatus.ERROR.
     */
    private static final String STATUS = "status";

    /**
     * The private constructor blocks instantiation; the class holds no state.
     */
    private IotHubConnectionPropertyNames()
    {
    }

    public static String getIothubhost()
    {
        return IOT_HUB_HOST;
    }

    public static String getAuthToken()
    {
        return AUTH_TOKEN;
    }

    public static String getSystemguid()
    {
        return SYSTEM_GUID;
    }

    public static String getTenantPublickey() {return TENANT_PUBLIC_KEY;}

    public static String getCloudId() {return CLOUD_ID;}

    public static String getUserName() {return USER_NAME; }

    public static String getPassword() {return PASSWORD; }

    public static String getBasePath() {return PATH; }

    public static String getAuthClientType() {return AUTH_CLIENT_TYPE; }

    public static String getTenantApikey() {return TENANT_API_KEY; }

    public static String getTenantApiurl() {return TENANT_API_URL; }

    public static String getMqttPublishTopic() {return MQTT_PUBLISH_TOPIC; }

    public static String getMqttQueuePort() {return MQTT_QUEUE_PORT; }

    public static String getConnectionstatus() {return STATUS; }
}
