/*
 * Reports whether the calling thread is the main thread, and returns false whenever the Base
 * caller check rejects the caller.
 */
package com.honeywell.tools.honeywellsinapsapi.common.util;

import android.os.Looper;

import com.honeywell.tools.honeywellsinapsapi.Base;

public final class IsMainThread extends Base {

    private IsMainThread() {
    }

    public static boolean isMainThread(Object caller) {
        if (isCallerNotSinapsApi(caller)) {
            return false;
        }

        return Looper.getMainLooper() == Looper.myLooper();
    }
}
