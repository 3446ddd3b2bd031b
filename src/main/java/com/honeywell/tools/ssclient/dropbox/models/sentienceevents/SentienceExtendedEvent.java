/*
 * Builds and stores events that also carry a target type and a target context. The builder takes
 * the event name up front. build requires the name to pass the base validation and both target
 * strings to be non-empty, then creates a SentienceExtendedEvent and hands it to
 * SentienceEventAdder. Because this type is constructed, the two target fields are kept in the
 * stored and serialized form, and deserialize reads such a string back as this type.
 */
package com.honeywell.tools.ssclient.dropbox.models.sentienceevents;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.cloud.sentience.SentienceEventAdder;
import com.honeywell.tools.ssclient.opintel.interfaces.IEventAdder;
import com.honeywell.tools.ssclient.opintel.interfaces.IEventSender;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.bouncycastle.util.encoders.Base64;

import timber.log.Timber;

public final class SentienceExtendedEvent extends SentienceEvent{
    private static final long serialVersionUID = -7021595029111128776L;

    private final String mTargetType;
    private final String mTargetContext;

    private SentienceExtendedEvent(final Init<?> builder) {
        super(builder);
        this.mTargetType = builder.targetType;
        this.mTargetContext = builder.targetContext;
    }

    public String getTargetType() {
        return mTargetType;
    }

    public String getTargetContext() {
        return mTargetContext;
    }

    public static final class Builder extends Init<Builder> {
        /**
         * Both targets start empty, so build returns false until addTargetType and
         * addTargetContext set non-empty values.
         */
        public Builder(final String eventName) {
            super(eventName);
            targetType = "";
            targetContext = "";
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    @Override
    protected boolean add(final Context context, final IEventAdder eventAdder) {
        IEventAdder.EventAdderResults results = eventAdder.addEventToDatabase(context, this);
        return results == IEventAdder.EventAdderResults.SUCCCESS;
    }

    @Override
    public IEventSender.EventSenderResults send(IEventSender eventSender) {
        return eventSender.sendEvent(this);
    }

    /**
     * Hides the base method and narrows the result. A string holding a plain SentienceEvent throws
     * ClassCastException, while IOException or ClassNotFoundException yields null.
     */
    public static SentienceExtendedEvent deserialize(final String sentienceEventAsBase64String) {
        SentienceExtendedEvent sentienceExtendedEvent = null;
        try {
            byte[] bytes = Base64.decode(sentienceEventAsBase64String.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            sentienceExtendedEvent = (SentienceExtendedEvent) ois.readObject();
        } catch (ClassNotFoundException | IOException e) {
            Timber.e(e);
        }
        return sentienceExtendedEvent;
    }

    public static abstract class Init<T extends Init<T>> extends SentienceEvent.Init<T> {
        protected String targetType;
        protected String targetContext;

        public Init(final String eventName) {
            super(eventName);
        }

        public final T addTargetType(final String targetType) {
            this.targetType = targetType;
            return this.self();
        }

        public final T addTargetContext(final String targetContext) {
            this.targetContext = targetContext;
            return this.self();
        }

        @Override
        public boolean build(final Context context) {
            // The checks run in order, and the first failure returns false with nothing stored;
            // TextUtils.isEmpty treats null as empty as well.
            if (!validate()) return false;
            if (TextUtils.isEmpty(this.targetType)) return false;
            if (TextUtils.isEmpty(this.targetContext)) return false;
            return new SentienceExtendedEvent(this).add(context, new SentienceEventAdder());
        }
    }

    @Override
    public String toString() {
        // The base text and this block are joined with no separator.
        return super.toString() + "SentienceExtendedEvent{" +
                "mTargetType='" + mTargetType + '\'' +
                ", mTargetContext='" + mTargetContext + '\'' +
                '}';
    }
}
