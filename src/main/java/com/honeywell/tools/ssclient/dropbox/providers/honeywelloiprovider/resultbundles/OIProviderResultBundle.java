package com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider.resultbundles;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The base bundle for a response sent from the provider service.
 */
public class OIProviderResultBundle {
    private Bundle mOIProviderResultBundle = new Bundle();

    /**
     * Copies the entries at build time. Later builder changes do not reach an already-built
     * bundle.
     */
    protected OIProviderResultBundle(Init<?> builder) {
        for (Map.Entry<String, String> mapEntry : builder.eventMap.entrySet()) {
            mOIProviderResultBundle.putString(mapEntry.getKey(),
                    mapEntry.getValue());
        }
    }

    /**
     * Returns the internal Bundle itself, so caller changes alter this result.
     */
    public Bundle getOIProviderResultBundle() {
        return mOIProviderResultBundle;
    }

    /**
     * Provides inheritance for the self method. Subclasses can provide their own init
     * extensions which add to the event builder without having to redefine the abstract
     * methods.
     */
    protected static abstract class Init<T extends Init<T>> {
        protected HashMap<String, String> eventMap;

        /**
         * Every builder starts with "service_request_result_type". addKeyValuePair with that key
         * replaces it.
         */
        protected Init() {
            eventMap = new HashMap<>();
            eventMap.put(
                    "service_request_result_type",
                    Bundle.class.getName());
        }

        protected abstract T self();

        /**
         * A repeated key keeps only the last value. eventMap is protected, hence the null check.
         */
        public final T addKeyValuePair(final String key, final String value) {
            if (eventMap == null) {
                eventMap = new HashMap<>();
            }
            eventMap.put(key, value);
            return self();
        }

        public OIProviderResultBundle build() {
            return new OIProviderResultBundle(this);
        }
    }

    public static final class Builder extends Init<Builder> {
        /**
         * Package-private, so only this package can create plain builders.
         */
        Builder() {
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
