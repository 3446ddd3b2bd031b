package com.honeywell.tools.honeywellsinapsapi.common.util;

import android.app.Application;

/**
 * Facts about the current process.
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static String getMyProcessName() {
        return Application.getProcessName();
    }
}
