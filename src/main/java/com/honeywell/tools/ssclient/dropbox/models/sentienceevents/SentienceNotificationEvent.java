/*
 * Builds notification events that require a non-empty request id and scheduled version, and that
 * carry an EventGeneratedTime pair set when the builder is created.
 */
package com.honeywell.tools.ssclient.dropbox.models.sentienceevents;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;

public class SentienceNotificationEvent extends SentienceEvent {
    private static final long serialVersionUID = -4411396369649427078L;

    private final static String EVENT_GENERATED_TIME = "EventGeneratedTime";

    private SentienceNotificationEvent(Init<?> builder) {
        super(builder);
    }

    public static final class Builder extends Init<Builder> {
        @Override
        protected Builder self() {
            return this;
        }
    }

    protected static abstract class Init<T extends Init<T>> extends SentienceEvent.Init<T> {

        /**
         * The time is taken here rather than at build, so it records when the builder was made; a
         * later addKeyValuePair with the same key replaces it.
         */
        public Init() {
            super("notification");

            // default behaviour
            addKeyValuePair(EVENT_GENERATED_TIME, TimestampHelpers.getTimestampWithUTCOffset());
        }

        @Override
        public boolean build(final Context context) {
            // These checks run before the base validation, so a missing id or version returns
            // false before the name is looked at.
            if (TextUtils.isEmpty(requestId)) return false;
            if (TextUtils.isEmpty(scheduledVersion)) return false;
            return super.build(context);
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
