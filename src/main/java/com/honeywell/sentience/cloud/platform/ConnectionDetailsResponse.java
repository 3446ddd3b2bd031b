/*
 * Carries the connection details returned for a system: host name, system GUID, auth token, tenant
 * public key, MQTT publish topic and queue port, plus a ConnectionDetailsStatus and an error
 * message. Every field starts null and is filled through its setter.
 */
package com.honeywell.sentience.cloud.platform;

public class ConnectionDetailsResponse {
    private String hostName;
    private String systemGuid;
    private String authToken;
    private ConnectionDetailsStatus connectionDetailsStatus;
    private String errorMessage;
    private String tenantPublickey;

    private String mqttPublishTopic;

    /**
     * Kept as a string, so no numeric parsing or range check happens here.
     */
    private String mqttQueuePort;

    public String getHostName() {
        return hostName;
    }
    public void setHostName(String value) {this.hostName = value;}

    public String getSystemGuid() {
        return systemGuid;
    }
    public void setSystemGuid(String value) {this.systemGuid = value;}

    public String getAuthToken() {
        return authToken;
    }
    public void setAuthToken(String value) {this.authToken = value;}

    public ConnectionDetailsStatus getConnectionDetailsStatus() {
        return connectionDetailsStatus;
    }
    /**
     * The status and error setters and the error getter are package-private, so only code in this
     * package can set the outcome or read the message.
     */
    void setConnectionDetailsStatus(ConnectionDetailsStatus value) {connectionDetailsStatus = value;}

    String getErrorMessage() {
        return errorMessage;
    }
    void setErrorMessage(String value) {errorMessage = value;}

    public String getTenantPublickey() { return tenantPublickey; }

    public void setTenantPublickey(String value) { this.tenantPublickey = value; }

    public String getMqttPublishTopic() { return mqttPublishTopic; }
    public void setMqttPublishTopic(String value) { this.mqttPublishTopic = value; }

    public String getMqttQueuePort() { return mqttQueuePort; }
    public void setMqttQueuePort(String value) { this.mqttQueuePort = value; }
}
