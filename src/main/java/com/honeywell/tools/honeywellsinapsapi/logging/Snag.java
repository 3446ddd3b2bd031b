package com.honeywell.tools.honeywellsinapsapi.logging;

import timber.log.Timber;

/**
 * The library's debug log, written through Timber.
 */
public final class Snag {

    private Snag() {
    }

    public static void d(String message) {
        Timber.tag("HoneywellSinapsApi").d(message);
    }
}
