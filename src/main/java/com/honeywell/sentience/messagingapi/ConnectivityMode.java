package com.honeywell.sentience.messagingapi;

/**
 * Transport protocol to the IoT hub; IoTHubTransportEx maps each to the device client's protocol.
 */
public enum ConnectivityMode {
  AMQPS,
  AMQPS_WS,
  HTTPS,
  MQTT,
  MQTT_WS
}
