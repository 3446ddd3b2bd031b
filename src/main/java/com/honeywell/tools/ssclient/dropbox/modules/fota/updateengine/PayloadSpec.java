package com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine;

import java.util.Collections;
import java.util.Map;

/**
 * What the engine is given to apply: the payload URL, the offset (count) and size of the payload
 * within it, and its properties.
 */
public class PayloadSpec {

    private final String mUrl;
    private final int mCount;
    private final long mSize;
    private final Map<String, String> mProperties;

    private PayloadSpec(Builder b) {
        mUrl = b.mUrl;
        mCount = b.mCount;
        mSize = b.mSize;
        mProperties = b.mProperties;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUrl() {
        return mUrl;
    }

    public int getCount() {
        return mCount;
    }

    public long getSize() {
        return mSize;
    }

    public Map<String, String> getProperties() {
        return mProperties;
    }

    public static class Builder {
        private String mUrl;
        private int mCount;
        private long mSize;
        private Map<String, String> mProperties = Collections.emptyMap();

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder count(int count) {
            mCount = count;
            return this;
        }

        public Builder size(long size) {
            mSize = size;
            return this;
        }

        public Builder properties(Map<String, String> properties) {
            mProperties = properties;
            return this;
        }

        public PayloadSpec build() {
            return new PayloadSpec(this);
        }
    }
}
