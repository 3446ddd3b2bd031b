/*
 * Message tagged NewEventMessage version 1 that carries an array of EventV1 events.
 */
package com.honeywell.sentience.connector.services.event;

import com.honeywell.sentience.common.CustomAnnotation;

@CustomAnnotation(MessageType = "NewEventMessage", MessageVersion = 1)
public class NewEventMessageV1
{
    public EventV1[] Events;

    /**
     * Starts with an empty array rather than null, so a fresh message holds zero events.
     */
    public NewEventMessageV1(){
        this.Events = new EventV1[0];
    }

    public EventV1[] getEvents()
    {
        return this.Events;
    }

    public void setEvents(EventV1[] Events)
    {
        this.Events = Events;
    }
}
