/*
 * Version 1 heartbeat request holding a system time string.
 */
package com.honeywell.sentience.connector.services.heartbeat;

import com.honeywell.sentience.common.CustomAnnotation;

/**
 * HeartbeatRequest V1 Version
 * 
 */
@CustomAnnotation(MessageType = "HeartbeatRequest", MessageVersion = 1)
public class HeartbeatRequestV1
{
    public String SystemTime; // (yyyy-MM-dd'T'HH:mm:ss.SSSXXX)

    public String getHeartbeat()
    {
        return this.SystemTime;
    }

    /**
     * Stores the string unchecked; HeartBeatStore fills it using the pattern noted on SystemTime.
     */
    public void setHeartbeat(String SystemTime)
    {
        this.SystemTime = SystemTime;
    }
}
