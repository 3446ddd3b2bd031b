package com.honeywell.sentience.connector.services.heartbeat;

import com.honeywell.sentience.common.CustomAnnotation;

/**
 * HeartbeatResponse V1 Version
 * 
 */
@CustomAnnotation(MessageType = "HeartbeatResponse", MessageVersion = 1)
public class HeartbeatResponseV1
{
    /**
     * The cloud's time as the message carries it, as text like HeartbeatRequestV1's SystemTime;
     * it stays null until set.
     */
    public String CloudTime;

    public String getCloudTime()
    {
        return this.CloudTime;
    }

    public void setCloudTime(String CloudTime)
    {
        this.CloudTime = CloudTime;
    }
}
