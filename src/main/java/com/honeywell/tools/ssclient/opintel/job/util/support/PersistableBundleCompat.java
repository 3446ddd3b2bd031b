package com.honeywell.tools.ssclient.opintel.job.util.support;

import android.os.PersistableBundle;

/**
 * The extras of a job request, kept in a PersistableBundle so the platform scheduler can store
 * them with the job.
 */
public final class PersistableBundleCompat {

    private final PersistableBundle mValues;

    public PersistableBundleCompat() {
        this(new PersistableBundle());
    }

    public PersistableBundleCompat(final PersistableBundle values) {
        mValues = values;
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        return mValues.getBoolean(key, defaultValue);
    }

    public void putBoolean(final String key, final boolean value) {
        mValues.putBoolean(key, value);
    }

    public PersistableBundle getPersistableBundle() {
        return mValues;
    }
}
