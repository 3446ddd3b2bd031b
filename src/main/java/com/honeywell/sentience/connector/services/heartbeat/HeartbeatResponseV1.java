package com.honeywell.sentience.connector.services.heartbeat;

import com.honeywell.sentience.common.CustomAnnotation;

import org.joda.time.field.OffsetDateTimeField;

/**
 * HeartbeatResponse V1 Version
 * 
 */
@CustomAnnotation(MessageType = "HeartbeatResponse", MessageVersion = 1)
public class HeartbeatResponseV1
{
    /**
     * Typed as a Joda-Time OffsetDateTimeField, which is a field-with-offset object rather than an
     * instant; it stays null until set.
     */
    public OffsetDateTimeField CloudTime;

    public OffsetDateTimeField getCloudTime()
    {
        return this.CloudTime;
    }

    public void setCloudTime(OffsetDateTimeField CloudTime)
    {
        this.CloudTime = CloudTime;
    }
}
