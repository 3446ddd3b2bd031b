/*
 * Holds one event record (name, request id, scheduled version, string key-value pairs, creation
 * time and send-attempt counters) and the fluent builder that validates and stores it. A concrete
 * builder chains add* calls, each returning the builder through self(). build checks the name
 * against SINAPS_ALL_EVENTS, constructs the event and passes it to SentienceEventAdder, returning
 * true only on success. serialize and deserialize convert an event to Base64 text of its Java
 * serialized form and back.
 */
package com.honeywell.tools.ssclient.dropbox.models.sentienceevents;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.honeywelloiprovidercommon.constants.ISinapsEventNames;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.SentienceEventAdder;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.interfaces.IEventAdder;
import com.honeywell.tools.ssclient.opintel.interfaces.IEventSender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;

import timber.log.Timber;

public class SentienceEvent implements Serializable, ISinapsEventNames {
    /**
     * Serialized events are checked against this value, so changing it makes deserialize return
     * null for strings written with the old value.
     */
    private static final long serialVersionUID = -4033086914033796366L;

    private final String mEventName;
    private final String mRequestId;
    private final String mScheduledVersion;
    private final HashMap<String, String> mEventMap;
    private final long mCreatedTimestamp;
    /**
     * Only these two fields change after construction; both start at zero and are updated through
     * setLastAttemptTimestamp and incAttemptCount.
     */
    private long mLastAttemptTimestamp;
    private int mAttemptCount;

    protected SentienceEvent(Init<?> builder) {
        mEventName = builder.eventName;
        mRequestId = builder.requestId;
        mScheduledVersion = builder.scheduledVersion;
        // the builder creates its map lazily, so it may still be null here
        mEventMap = new HashMap<>(builder.eventMap == null ? 0 : builder.eventMap.size());
        if (builder.eventMap != null) {
            // Copying the entries means pairs added to the builder after build do not alter this
            // event.
            for (Map.Entry<String, String> kv : builder.eventMap.entrySet()) {
                mEventMap.put(kv.getKey(), kv.getValue());
            }
        }
        // Taken when the object is constructed, so each build call stamps its own creation time.
        mCreatedTimestamp = System.currentTimeMillis();
        mLastAttemptTimestamp = 0;
        mAttemptCount = 0;
    }

    public String getEventName() {
        return mEventName;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getScheduledVersion() {
        return mScheduledVersion;
    }

    /**
     * Returns the event's own map rather than a copy, so a caller's changes alter the event.
     */
    public Map<String, String> getKeyValuePairs() {
        return mEventMap;
    }

    public long getCreatedTimestamp() {
        return mCreatedTimestamp;
    }

    public long getLastAttemptTimestamp() {
        return mLastAttemptTimestamp;
    }

    public void setLastAttemptTimestamp(long timestamp) {
        mLastAttemptTimestamp = timestamp;
    }

    public int getAttemptCount() {
        return mAttemptCount;
    }

    public void incAttemptCount() {
        mAttemptCount += 1;
    }

    /**
     * Any result other than SUCCCESS, including null, yields false.
     */
    protected boolean add(final Context context, IEventAdder eventAdder) {
        IEventAdder.EventAdderResults results = eventAdder.addEventToDatabase(context, this);
        return results == IEventAdder.EventAdderResults.SUCCCESS;
    }

    public IEventSender.EventSenderResults send(IEventSender eventSender) {
        return eventSender.sendEvent(this);
    }

    /**
     * Writes the runtime class, so a subclass's extra fields are included; on IOException the
     * error is logged and an empty string is returned.
     */
    public static String serialize(final SentienceEvent sentienceEvent) {
        String base64string = "";
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(outputStream);
            oos.writeObject(sentienceEvent);
            oos.flush();
            byte[] bytes = outputStream.toByteArray();
            base64string = new String(Base64.encode(bytes));
        } catch (IOException e) {
            Timber.e(e);
        }
        return base64string;
    }

    /**
     * Returns null when reading fails with IOException or ClassNotFoundException. A null argument
     * throws NullPointerException and an object of another class throws ClassCastException, and
     * neither is caught.
     */
    public static SentienceEvent deserialize(final String sentienceEventAsBase64String) {
        SentienceEvent sentienceEvent = null;
        try {
            byte[] bytes = Base64.decode(sentienceEventAsBase64String.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            sentienceEvent = (SentienceEvent) ois.readObject();
        } catch (ClassNotFoundException | IOException e) {
            Timber.e(e);
        }
        return sentienceEvent;
    }

    public static final class Builder extends Init<Builder> {
        /**
         * Package-private, so only this package can start a plain builder; its name stays empty
         * until addEventName accepts one.
         */
        Builder() {
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * T is the concrete builder, and self() lets each chained add* call return that type. The
     * strings default to empty, and the map stays null until the first pair is added.
     */
    public static abstract class Init<T extends Init<T>> implements IConstants, ISinapsEventNames {

        protected String eventName = "";
        protected String requestId = "";
        protected String scheduledVersion = "";
        protected HashMap<String, String> eventMap;

        protected Init() {
        }

        protected Init(final String eventName) {
            this();
            this.eventName = eventName;
        }

        /**
         * Replaces the name only on an exact match in SINAPS_ALL_EVENTS. An unknown name is
         * ignored and the previous one kept, while a null argument throws NullPointerException
         * from equals.
         */
        public final T addEventName(final String eventName) {
            String[] evts = ISinapsEventNames.SINAPS_ALL_EVENTS;
            for (String e : evts) {
                if (eventName.equals(e)) {
                    this.eventName = eventName;
                    break;
                }
            }
            return self();
        }

        public final T addRequestId(final String requestId) {
            this.requestId = requestId;
            return self();
        }

        public final T addScheduledVersion(final String scheduledVersion) {
            this.scheduledVersion = scheduledVersion;
            return self();
        }

        public final T addKeyValuePair(final String key, final String value) {
            if (eventMap == null) {
                eventMap = new HashMap<>();
            }
            eventMap.put(key, value);
            return self();
        }

        /**
         * Example: an empty or null name returns false at once, and a name matching no list entry
         * leaves result false.
         */
        protected boolean validate() {
            boolean result = false;

            if (TextUtils.isEmpty(eventName)) {
                return false;
            }

            // check against the list of predefined Sentience Events
            String[] events = ISinapsEventNames.SINAPS_ALL_EVENTS;
            for (String e : events) {
                if (eventName.equals(e)) {
                    result = true;
                    break;
                }
            }

            return result;
        }

        /**
         * Each call constructs and stores a new event, so calling build twice stores two records
         * with separate creation times.
         */
        public boolean build(final Context context) {
            if (!validate()) {
                return false;
            }
            return new SentienceEvent(this).add(context, new SentienceEventAdder());
        }

        protected abstract T self();
    }

    @Override
    public String toString() {
        return "SentienceEvent{" +
                "mEventName='" + mEventName + '\'' +
                ", mRequestId='" + mRequestId + '\'' +
                ", mScheduledVersion='" + mScheduledVersion + '\'' +
                ", mEventMap=" + mEventMap +
                ", mCreatedTimestamp=" + mCreatedTimestamp +
                ", mLastAttemptTimestamp=" + mLastAttemptTimestamp +
                ", mAttemptCount=" + mAttemptCount +
                '}';
    }
}
