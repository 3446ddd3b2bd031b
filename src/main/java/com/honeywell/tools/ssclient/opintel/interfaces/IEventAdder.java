/*
 * Contract for storing an event either in the database or in a list, with overloads for basic and
 * extended events; each call reports its outcome as an EventAdderResults value.
 */
package com.honeywell.tools.ssclient.opintel.interfaces;

import android.content.Context;

import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEvent;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceExtendedEvent;

public interface IEventAdder {
    /**
     * Only SUCCCESS means the event was stored.
     */
    enum EventAdderResults {
        DESERIALIZE_FAILED,
        EMPTY_STRING,
        FAILED,
        NPE,
        SERIALIZE_FAILED,
        SUCCCESS
    }

    EventAdderResults addEventToDatabase(final Context context, final SentienceEvent eventObject);
    EventAdderResults addEventToDatabase(final Context context, final SentienceExtendedEvent eventObject);
    EventAdderResults addEventToList(final Context context, final SentienceEvent eventObject);
    EventAdderResults addEventToList(final Context context, final SentienceExtendedEvent eventObject);
}
