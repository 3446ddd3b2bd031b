package com.honeywell.sentience.connectorplugins;

import com.honeywell.sentience.connector.services.event.NewEventMessageV1;

/**
 *
 * Interface for event accessor to read event messages
 */
public interface IEventAccessor {

    /**
     * Called on every event timer tick; the result is sent as returned.
     */
    NewEventMessageV1 getEventMessages();
}
