/*
 * Contract for sending a basic event, an extended event or a heartbeat request, reporting each
 * outcome as an EventSenderResults value, where NO_NETWORK and OUT_OF_MEMORY set two failure
 * causes apart from the general SEND_FAILED.
 */
package com.honeywell.tools.ssclient.opintel.interfaces;

import com.honeywell.sentience.connector.services.heartbeat.HeartbeatRequestV1;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEvent;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceExtendedEvent;

public interface IEventSender {
    enum EventSenderResults {
        NO_NETWORK,
        OUT_OF_MEMORY,
        SEND_FAILED,
        SUCCCESS
    }

    EventSenderResults sendEvent(final SentienceEvent eventObject);
    EventSenderResults sendEvent(final SentienceExtendedEvent eventObject);
    EventSenderResults sendEvent(final HeartbeatRequestV1 eventObject);
}
