package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import android.content.Context;

/**
 * Supplies the system and target ids that getEventMessages puts into each event.
 */
class EventMessageFactory extends EventAccessorImpl {
    private Context mContext;

    EventMessageFactory(Context context) {
        mContext = context;
    }

    /**
     * To set the system instance id.
     */
    void setSystemId(String systemIdValue) {
        // Passing null makes getEventMessages return an empty message again.
        mSystemId = systemIdValue;
    }

    /**
     * To set the target id value.
     */
    void setTargetId(String targetIdValue) {
        mTargetId = targetIdValue;
    }
}
