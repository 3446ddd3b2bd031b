package com.honeywell.tools.ssclient.opintel.helpers;

import timber.log.Timber;

public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes the given object, ignoring null and any exception from close.
     */
    public static void closeQuietly(final AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Timber.d(e, "closeQuietly");
        }
    }
}
