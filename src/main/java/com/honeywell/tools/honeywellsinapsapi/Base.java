/*
 * Lets library classes check whether a caller's class sits outside the library's package; a null
 * caller, or a class without a canonical name, counts as outside.
 */
package com.honeywell.tools.honeywellsinapsapi;

public abstract class Base {

    protected static boolean isCallerNotSinapsApi(Object caller) {
        if (caller == null
                || caller.getClass().getCanonicalName() == null
                || !caller.getClass().getCanonicalName().startsWith("com.honeywell.tools.honeywellsinapsapi")) {
            return true;
        }
        return false;
    }
}
