package com.honeywell.sentience.messagingapi;

import com.honeywell.sentience.cloud.connector.IotHubConnectionPropertyNames;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.ICloudIds;

import java.util.Locale;
import java.util.Map;

/**
 * The device's connection details: given one by one for the IoT hub, or as the provision detail
 * map for an MQTT broker.
 */
class DeviceBase {
  private final String hostName;
  private final String deviceId;
  private final String authToken;
  private final int cloudId;
  private final String mqttPublicKey;
  private final String mqttPublishTopic;
  private final String mqttQueuePort;

  DeviceBase(final String hostName, final String deviceId, final String authToken) {
    this.hostName = hostName;
    this.deviceId = deviceId;
    this.authToken = authToken;
    this.cloudId = ICloudIds.UNKNOWN_CLOUD_ID;
    this.mqttPublicKey = null;
    this.mqttPublishTopic = null;
    this.mqttQueuePort = null;
  }

  DeviceBase(final Map<String, String> properties, final ICcLogger logger) {
    this.hostName = properties.get(IotHubConnectionPropertyNames.getIothubhost());
    this.deviceId = properties.get(IotHubConnectionPropertyNames.getSystemguid());
    this.authToken = properties.get(IotHubConnectionPropertyNames.getAuthToken());
    this.mqttPublicKey = properties.get(IotHubConnectionPropertyNames.getTenantPublickey());
    this.mqttPublishTopic = properties.get(IotHubConnectionPropertyNames.getMqttPublishTopic());
    this.mqttQueuePort = properties.get(IotHubConnectionPropertyNames.getMqttQueuePort());
    int id = ICloudIds.UNKNOWN_CLOUD_ID;
    try {
      id = Integer.parseInt(properties.get(IotHubConnectionPropertyNames.getCloudId()));
    } catch (NumberFormatException ex) {
      logger.LogError(String.format(Locale.ENGLISH, "DeviceBase: no cloud id in %s", properties.keySet()), ex);
    }
    this.cloudId = id;
  }

  public String getHostName() {
    return this.hostName;
  }

  public String getDeviceId() {
    return this.deviceId;
  }

  public String getAuthToken() {
    return this.authToken;
  }

  public int getCloudId() {
    return this.cloudId;
  }

  public String getMqttPublicKey() {
    return this.mqttPublicKey;
  }

  public String getMqttPublishTopic() {
    return this.mqttPublishTopic;
  }

  public String getMqttQueuePort() {
    return this.mqttQueuePort;
  }
}
