package com.honeywell.tools.ssclient.opintel.logging;

import android.text.TextUtils;
import android.util.Log;

import timber.log.Timber;

/**
 * Release logging: info, warnings and errors go to logcat; verbose and debug lines are dropped.
 */
public class ReleaseLoggingTree extends Timber.Tree {

    @Override
    protected boolean isLoggable(final String tag, final int priority) {
        return priority >= Log.INFO;
    }

    @Override
    protected void log(final int priority, final String tag, final String message, final Throwable t) {
        Log.println(priority, TextUtils.isEmpty(tag) ? IConstants.TAG : tag, message);
    }
}
