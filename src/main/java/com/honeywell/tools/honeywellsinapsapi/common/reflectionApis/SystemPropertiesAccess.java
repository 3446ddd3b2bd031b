/*
 * Reads and writes Android system properties by reflection on android.os.SystemProperties. Reads
 * fall back to the given default on any failure, writes fail silently, and every failure is
 * logged.
 */
package com.honeywell.tools.honeywellsinapsapi.common.reflectionApis;

import java.lang.reflect.Method;

import timber.log.Timber;

public final class SystemPropertiesAccess {
    private SystemPropertiesAccess() {

    }

    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // The class and method are looked up on each call, without caching.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The receiver argument is ignored because get is static, and the call returns the
            // platform's value or defaultValue.
            value = (String) get.invoke(c, key, defaultValue);
        } catch (Exception e) {
            // Any exception, such as a missing class or method or a failed invoke, is logged, and
            // value keeps defaultValue.
            Timber.e(e);
        }
        return value;
    }

    public static int getProperty(String key, int defaultValue) {
        int value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, int.class);
            // The boxed Integer result is unboxed into the int return.
            value = (Integer) get.invoke(c, key, defaultValue);

        } catch (Exception e) {
            Timber.e(e);
        }
        return value;
    }

    public static void setProperty(String key, String value) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.invoke(c, key, value);

        } catch (Exception e) {
            // A failed write is only logged, so callers cannot tell whether the property changed.
            Timber.e(e);
        }
    }
}
