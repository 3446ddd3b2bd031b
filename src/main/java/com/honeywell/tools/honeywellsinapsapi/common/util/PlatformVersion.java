package com.honeywell.tools.honeywellsinapsapi.common.util;

import android.os.Build;

/**
 * Checks of the platform's API level.
 */
public final class PlatformVersion {

    private PlatformVersion() {
    }

    public static boolean isAtLeastIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
