package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import com.honeywell.sentience.connector.services.event.EventV1;
import com.honeywell.sentience.connector.services.event.NewEventMessageV1;
import com.honeywell.sentience.connectorplugins.IEventAccessor;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;

import java.util.UUID;

/**
 * Each call builds one new event with a random id and the current timestamp.
 */
abstract class EventAccessorImpl implements IEventAccessor {
    protected String mSystemId, mTargetId;

    /*
     * Get messages that are queued for sending to cloud. This is basically
     * events, always.
     */
    @Override
    public NewEventMessageV1 getEventMessages() {
        // Until a system id is set, an empty message with no events set is returned.
        if (mSystemId == null)
            return new NewEventMessageV1();

        // Create event dto and set vals.
        EventV1 eventDto = new EventV1();
        // A fresh UUID each call means repeated polls never reuse an event id.
        eventDto.setId(UUID.randomUUID().toString());
        eventDto.setCreatedTime(TimestampHelpers.getTimestampWithOffset());
        eventDto.setTargetId(mTargetId);
        eventDto.setGeneratorType(mSystemId);
        eventDto.setCreatorType("EBICC R1");

        // Create messages and add the event dto created.
        NewEventMessageV1 newEventMessageV1 = new NewEventMessageV1();
        // The message always carries exactly one event.
        newEventMessageV1.Events = new EventV1[1];
        newEventMessageV1.Events[0] = eventDto;

        return newEventMessageV1;
    }
}
