/*
 * Integer constant codes for cloud targets; -1 marks an unknown one and the known ones run from 1
 * to 4.
 */
package com.honeywell.sentience.common;

public interface ICloudIds
{
    public static final int UNKNOWN_CLOUD_ID        = -1;
    public static final int SENTIENCE_BACKWARDS_CLOUD_ID = 1;
    public static final int SENTIENCE_CLOUD_ID      = 2;
    public static final int IOTHUB_CLOUD_ID         = 3;
    public static final int MQTT_CLOUD_ID           = 4;    
}
