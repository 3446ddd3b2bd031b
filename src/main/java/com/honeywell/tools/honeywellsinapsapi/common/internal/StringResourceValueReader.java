package com.honeywell.tools.honeywellsinapsapi.common.internal;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads a string resource of the app by its name.
 */
public class StringResourceValueReader {
    private final Resources mResources;
    private final String mResourcePackageName;

    public StringResourceValueReader(Context context) {
        Preconditions.checkNotNull(context);
        mResources = context.getResources();
        mResourcePackageName = context.getPackageName();
    }

    /**
     * Null when the app has no string of that name.
     */
    public String getString(String name) {
        int id = mResources.getIdentifier(name, "string", mResourcePackageName);
        return id == 0 ? null : mResources.getString(id);
    }
}
