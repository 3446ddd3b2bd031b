package com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine;

import java.util.Collections;
import java.util.Map;

/**
 * What the engine is given to apply: the payload URL, the offset and size of the payload
 * within it, and its properties.
 */
public class PayloadSpec {

    private final String mUrl;
    private final int mOffset;
    private final long mSize;
    private final Map<String, String> mProperties;

    private PayloadSpec(Builder b) {
        mUrl = b.mUrl;
        mOffset = b.mOffset;
        mSize = b.mSize;
        mProperties = b.mProperties;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUrl() {
        return mUrl;
    }

    public int getOffset() {
        return mOffset;
    }

    public long getSize() {
        return mSize;
    }

    public Map<String, String> getProperties() {
        return mProperties;
    }

    public static class Builder {
        private String mUrl;
        private int mOffset;
        private long mSize;
        private Map<String, String> mProperties = Collections.emptyMap();

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder offset(int offset) {
            mOffset = offset;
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
