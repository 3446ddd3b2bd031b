/*
 * Integer ids naming each supported cloud backend, with -1 meaning unknown.
 */
package com.honeywell.tools.ssclient.opintel.interfaces;

public interface ICloudIds {
    int UNKNOWN_CLOUD_ID = -1;
    int SENTIENCE_BACKWARDS_CLOUD_ID = 1;
    int SENTIENCE_CLOUD_ID = 2;
    int IOTHUB_CLOUD_ID = 3;
    int MQTT_CLOUD_ID = 4;
}
