package com.honeywell.tools.honeywellsinapsapi.logging;

import timber.log.Timber;

/**
 * Plants a debug tree so the library logs when the app plants none of its own.
 */
public final class SeedLogging {

    private SeedLogging() {
    }

    public static synchronized void plant() {
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
    }
}
