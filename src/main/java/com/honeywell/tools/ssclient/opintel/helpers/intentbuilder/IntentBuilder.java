/*
 * Fluent wrapper that fills in a single Intent. Every setter ignores null or empty arguments, so
 * optional values can be passed through unchecked, and each returns the builder for chaining.
 */
package com.honeywell.tools.ssclient.opintel.helpers.intentbuilder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Builder class to generate intent to be sent to the device.
 */
public class IntentBuilder {
    private Intent mIntent = new Intent();

    public IntentBuilder() {
    }

    /**
     * The given Intent is used itself, not copied, so later builder calls change the caller's
     * object; null keeps the fresh Intent.
     */
    public IntentBuilder(final Intent intent) {
        if (intent != null)
            mIntent = intent;
    }

    public IntentBuilder(final String action) {
        if (!TextUtils.isEmpty(action))
            mIntent.setAction(action);
    }

    public IntentBuilder addAction(final String action) {
        if (TextUtils.isEmpty(action))
            return this;

        mIntent.setAction(action);

        return this;
    }

    /**
     * Only applied when both names are present; if either is empty the component stays unset.
     */
    public IntentBuilder setClassName(final String packageName, final String className) {
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className))
            mIntent.setClassName(packageName, className);

        return this;
    }

    public IntentBuilder setPackage(final String packageAsParam) {
        if (TextUtils.isEmpty(packageAsParam))
            return this;

        mIntent.setPackage(packageAsParam);

        return this;
    }

    public IntentBuilder putExtra(String name, boolean value) {
        if (TextUtils.isEmpty(name))
            return this;

        mIntent.putExtra(name, value);

        return this;
    }

    public IntentBuilder putExtras(final Bundle extras) {
        if (extras == null)
            return this;

        mIntent.putExtras(extras);

        return this;
    }

    /**
     * Returns the live instance, so calling setters after build still alters the Intent already
     * handed out.
     */
    public Intent build() {
        return mIntent;
    }
}
