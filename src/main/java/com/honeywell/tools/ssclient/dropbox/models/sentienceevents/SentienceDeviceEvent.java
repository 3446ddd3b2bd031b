/*
 * Builds device events: the builder presets the name "deviceevent" and delegates building
 * unchanged to the base. The base validates the name and, if it is accepted, stores a
 * SentienceEvent holding the builder's fields through SentienceEventAdder.
 */
package com.honeywell.tools.ssclient.dropbox.models.sentienceevents;

import android.content.Context;

public class SentienceDeviceEvent extends SentienceEvent {
    private static final long serialVersionUID = 1795550778417818507L;

    private SentienceDeviceEvent(Init<?> builder) {
        super(builder);
    }

    public static final class Builder extends Init<Builder> {
        @Override
        protected Builder self() {
            return this;
        }
    }

    protected static abstract class Init<T extends Init<T>> extends SentienceEvent.Init<T> {

        public Init() {
            super("deviceevent");
        }

        @Override
        public boolean build(final Context context) {
            return super.build(context);
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
