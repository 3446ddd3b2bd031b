/*
 * Shared logging constants: the fallback tag, retention policy codes, level letters and default
 * file-count and total-size limits.
 */
package com.honeywell.tools.ssclient.opintel.logging;

@SuppressWarnings("SameParameterValue")
public interface IConstants {

    boolean DBG = false;

    String TAG = "SSClientApp";

    interface RetentionPolicy {

        int NONE = 0;
        int FILE_COUNT = 1;
        int TOTAL_SIZE = 2;
    }

    enum Level {
        V, D, I, W, E
    }

    int DEFAULT_MAX_FILE_COUNT = 168;
    long DEFAULT_MAX_TOTAL_SIZE = 1024 * 1024 * 2;
}
