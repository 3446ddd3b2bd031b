/*
 * Builds SIM events: the builder presets the name "simevent" and defers building entirely to the
 * base. The base validates the name and, if it is accepted, stores a SentienceEvent built from the
 * builder's fields through SentienceEventAdder.
 */
package com.honeywell.tools.ssclient.dropbox.models.sentienceevents;

import android.content.Context;

public class SentienceSimEvent extends SentienceEvent {
    private static final long serialVersionUID = 298202930699104346L;

    private SentienceSimEvent(Init<?> builder) {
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
            super("simevent");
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
