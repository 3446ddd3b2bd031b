/*
 * Reads battery usage figures from the object returned by
 * BatteryStatsHelperAccess.getStats(context), using Java reflection to call methods that the
 * compiled code cannot call directly. Every wrapper follows the same path: fetch the stats object
 * anew, return a sentinel if it is null, look up the named method on its runtime class with an
 * exact parameter list, make it accessible, invoke it, and unbox the result. The class keeps no
 * state of its own, so calls can be made in any order. The only shared dependency is getStats,
 * which must have something to return by the time a wrapper runs, or every wrapper reports
 * failure.
 */
package com.honeywell.tools.ssclient.opintel.reflectionApis;

import android.content.Context;
import android.util.SparseArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import timber.log.Timber;

/**
 * Provides wrapper methods to reference the __Hidden__ methods of BatteryStatsImpl Class.
 * (All the wrapper methods use java reflection.)
 *
 */

public class BatteryStatsImplAccess {

    /**
     * Get the battery realtime in microseconds.
     */
    public static long computeBatteryRealtime(final Context context, final long curTime, final int which) {

        // The stats object is fetched on every call and never cached here, so each wrapper
        // reflects on whatever getStats returns at that moment.
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("computeBatteryRealtime: not initialized");
            // A return of -1 means the stats object was null. The same -1 is also returned when
            // reflection fails further down, so a caller cannot tell these two cases apart from
            // the value alone.
            return -1;
        }

        // This is preset to the sentinel so that each catch branch below falls through to the
        // final return with -1 unchanged.
        long batteryRealtime = -1L;

        try {
            // getDeclaredMethod searches only the stats object's own runtime class, not its
            // superclasses. The parameter list must match exactly in type and order, here (long,
            // int). A mismatch raises NoSuchMethodException rather than picking a near overload.
            Method method = bi.getClass().getDeclaredMethod("computeBatteryRealtime", new Class[]{long.class, int.class});
            if (!method.isAccessible()) {
                // Reflective access to a method that is not public would otherwise raise
                // IllegalAccessException at invoke. The flag is set on this Method instance only,
                // and a new instance is looked up on every call.
                method.setAccessible(true);
            }
            // invoke autoboxes curTime and which to match (long, int). The returned Object is cast
            // to Long and unboxed into the primitive result. Only the three checked reflection
            // exceptions below are caught; anything else propagates to the caller.
            batteryRealtime = (Long) method.invoke(bi, curTime, which);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "computeBatteryRealtime: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "computeBatteryRealtime: InvocationTargetException");
            // This adds, at debug level, the exception thrown inside the invoked method, which the
            // error line above reports only as the wrapper exception.
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "computeBatteryRealtime: IllegalAccessException");
        }

        // The result is either the invoked method's value or -1 from a caught reflection failure.
        return batteryRealtime;
    }

    /**
     * Get an approximation for how much time is remaining (in microseconds) based on the current
     * discharge rate and how much battery life we have left.
     */
    public static long computeBatteryTimeRemaining(final Context context, final long curTime) {

        // The flow matches computeBatteryRealtime, except the target takes the single parameter
        // (long) instead of (long, int).
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("computeBatteryTimeRemaining: not initialized");
            return -1;
        }

        long batteryTimeRemaining = -1L;

        try {
            // The signature is looked up as exactly (long). A target that also required a which
            // argument would not be found, and the method would return -1.
            Method method = bi.getClass().getDeclaredMethod("computeBatteryTimeRemaining", new Class[]{long.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            // curTime is boxed as the only argument, and the Long result is unboxed.
            batteryTimeRemaining = (Long) method.invoke(bi, curTime);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "computeBatteryTimeRemaining: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "computeBatteryTimeRemaining: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "computeBatteryTimeRemaining: IllegalAccessException");
        }

        return batteryTimeRemaining;
    }

    /**
     * Get the battery uptime in microseconds.
     */
    public static long getBatteryUptime(final Context context, final long curTime) {
        // This wrapper and getBatteryRealtime differ only in the method name they look up. Both
        // pass curTime alone.
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("getBatteryUptime: not initialized");
            return -1;
        }

        long batteryUptime = -1L;

        try {
            // The target is looked up by the name getBatteryUptime with a single long parameter on
            // the stats object's class.
            Method method = bi.getClass().getDeclaredMethod("getBatteryUptime", new Class[]{long.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            batteryUptime = (Long) method.invoke(bi, curTime);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getBatteryUptime: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getBatteryUptime: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getBatteryUptime: IllegalAccessException");
        }

        return batteryUptime;
    }

    /**
     * Get the battery realtime in microseconds.
     */
    public static long getBatteryRealtime(final Context context, final long curTime) {

        // This lookup differs from computeBatteryRealtime in both name and signature. It takes
        // (long) with no which argument, so the two are not interchangeable by name alone.
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("getBatteryRealtime: not initialized");
            return -1;
        }

        long batteryRealtime = -1L;

        try {
            Method method = bi.getClass().getDeclaredMethod("getBatteryRealtime", new Class[]{long.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            batteryRealtime = (Long) method.invoke(bi, curTime);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getBatteryRealtime: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getBatteryRealtime: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getBatteryRealtime: IllegalAccessException");
        }

        return batteryRealtime;
    }

    /**
     * Returns the time in microseconds that the screen has been on while the device was
     * running on battery.
     */
    public static long getScreenOnTime(final Context context, final long elapsedRealtimeUs, final int which) {
        // The argument is named elapsedRealtimeUs but is passed through unchanged. Nothing here
        // converts or checks its unit.
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("getScreenOnTime: not initialized");
            return -1;
        }

        long screenOnTime = -1L;

        try {
            // Screen, phone, wifi, flashlight, camera and bluetooth-scan times all use this same
            // (long, int) signature with a different method name.
            Method method = bi.getClass().getDeclaredMethod("getScreenOnTime", new Class[]{long.class, int.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            // The arguments go in declared order, elapsedRealtimeUs then which. Swapping them in
            // the call would still compile, because invoke takes Object varargs.
            screenOnTime = (Long) method.invoke(bi, elapsedRealtimeUs, which);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getScreenOnTime: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getScreenOnTime: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getScreenOnTime: IllegalAccessException");
        }

        return screenOnTime;
    }

    /**
     * Returns the time in microseconds that phone has been communicating with the mobile network.
     */
    public static long getPhoneOnTime(final Context context, final long elapsedRealtimeUs, final int which) {
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("getPhoneOnTime: not initialized");
            return -1;
        }

        long phoneOnTime = -1L;

        try {
            // The lookup is by the exact name getPhoneOnTime with (long, int).
            Method method = bi.getClass().getDeclaredMethod("getPhoneOnTime", new Class[]{long.class, int.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            phoneOnTime = (Long) method.invoke(bi, elapsedRealtimeUs, which);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getPhoneOnTime: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getPhoneOnTime: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getPhoneOnTime: IllegalAccessException");
        }

        return phoneOnTime;
    }


    /**
     * Returns the time in microseconds that wifi has been on while the device was
     * running on battery.
     */
    public static long getWifiOnTime(final Context context, final long elapsedRealtimeUs, final int which) {
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("getWifiOnTime: not initialized");
            return -1;
        }

        long wifiOnTime = -1L;

        try {
            // The lookup is by the exact name getWifiOnTime with (long, int).
            Method method = bi.getClass().getDeclaredMethod("getWifiOnTime", new Class[]{long.class, int.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            wifiOnTime = (Long) method.invoke(bi, elapsedRealtimeUs, which);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getWifiOnTime: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getWifiOnTime: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getWifiOnTime: IllegalAccessException");
        }

        return wifiOnTime;
    }

    /**
     * Returns the time in microseconds that wifi has been active while the device was
     * running on battery.
     */
    public static long getWifiStateTime(final Context context, final int wifiState, final long elapsedRealtimeUs, final int which) {
        // This is the only wrapper with three arguments, and the extra wifiState selects which
        // state's time is requested.
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("getWifiStateTime: not initialized");
            return -1;
        }

        long wifiState_timeElapsed = -1L;

        try {
            // The parameter order is (int, long, int), matching wifiState, elapsedRealtimeUs and
            // which. For example, getWifiStateTime(ctx, 2, 5000000L, 0) becomes invoke(bi, 2,
            // 5000000L, 0), which boxes them to Integer, Long and Integer for the matching
            // primitive parameters.
            Method method = bi.getClass().getDeclaredMethod("getWifiStateTime", new Class[]{int.class, long.class, int.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            // The result is read as Long, even though the sibling getWifiStateCount reads an
            // Integer.
            wifiState_timeElapsed = (Long) method.invoke(bi, wifiState, elapsedRealtimeUs, which);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getWifiStateTime: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getWifiStateTime: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getWifiStateTime: IllegalAccessException");
        }

        return wifiState_timeElapsed;
    }

    /**
     * Returns the number of times that the telephone has entered the given wifi state.
     */
    public static int getWifiStateCount(final Context context, final int wifiState, final int which) {
        // Unlike the time wrappers, this returns int, so both sentinels are the int -1.
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("getWifiStateCount: not initialized");
            return -1;
        }

        int wifiState_count = -1;

        try {
            // The signature is (int, int), meaning wifiState and which. No long time argument is
            // passed for a count.
            Method method = bi.getClass().getDeclaredMethod("getWifiStateCount", new Class[]{int.class, int.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            // The boxed result is cast to Integer here rather than Long, matching the int return
            // type.
            wifiState_count = (Integer) method.invoke(bi, wifiState, which);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getWifiStateCount: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getWifiStateCount: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getWifiStateCount: IllegalAccessException");
        }

        return wifiState_count;
    }


    /**
     * Returns the time in microseconds that the flashlight has been on while the device was
     * running on battery.
     */
    public static long getFlashlightOnTime(final Context context, final long elapsedRealtimeUs, final int which) {
        // The flow is the same as getCameraOnTime and getBluetoothScanTime, differing only in the
        // method name looked up.
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("getFlashlightOnTime: not initialized");
            return -1;
        }

        long flashlightOnTime = -1L;

        try {
            Method method = bi.getClass().getDeclaredMethod("getFlashlightOnTime", new Class[]{long.class, int.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            flashlightOnTime = (Long) method.invoke(bi, elapsedRealtimeUs, which);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getFlashlightOnTime: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getFlashlightOnTime: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getFlashlightOnTime: IllegalAccessException");
        }

        return flashlightOnTime;
    }

    /**
     * Returns the number of times that the flashlight has been turned on during the battery
     * statistics collection.
     */
    public static long getFlashlightOnCount(final Context context, final int which) {
        // This wrapper takes only which, with no time argument, and returns long.
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("getFlashlightOnCount: not initialized");
            return -1;
        }

        long flashlightOnCount = -1L;

        try {
            // The single parameter is (int), so which is the only value passed to the target.
            Method method = bi.getClass().getDeclaredMethod("getFlashlightOnCount", new Class[]{int.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            // The result is cast to Long and widened into this wrapper's long return. This differs
            // from getWifiStateCount, which reads an Integer.
            flashlightOnCount = (Long) method.invoke(bi, which);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getFlashlightOnCount: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getFlashlightOnCount: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getFlashlightOnCount: IllegalAccessException");
        }

        return flashlightOnCount;
    }


    /**
     * Returns the time in microseconds that the camera has been on while the device was
     * running on battery.
     */
    public static long getCameraOnTime(final Context context, final long elapsedRealtimeUs, final int which) {
        // The null check and the -1 sentinel behave as in every other long-returning wrapper.
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("getCameraOnTime: not initialized");
            return -1;
        }

        long cameraOnTime = -1L;

        try {
            // The lookup is by the exact name getCameraOnTime with (long, int).
            Method method = bi.getClass().getDeclaredMethod("getCameraOnTime", new Class[]{long.class, int.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            cameraOnTime = (Long) method.invoke(bi, elapsedRealtimeUs, which);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getCameraOnTime: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getCameraOnTime: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getCameraOnTime: IllegalAccessException");
        }
        return cameraOnTime;
    }

    /**
     * Returns the time in microseconds that bluetooth scans were running while the device was
     * on battery.
     */
    public static long getBluetoothScanTime(final Context context, final long elapsedRealtimeUs, final int which) {
        // The local is named bluetoothscanTime but holds the value of getBluetoothScanTime, looked
        // up below.
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("getBluetoothScanTime: not initialized");
            return -1;
        }

        long bluetoothscanTime = -1L;

        try {
            // The signature is (long, int) under the name getBluetoothScanTime. The name is
            // case-sensitive, so it must match exactly.
            Method method = bi.getClass().getDeclaredMethod("getBluetoothScanTime", new Class[]{long.class, int.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            bluetoothscanTime = (Long) method.invoke(bi, elapsedRealtimeUs, which);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getBluetoothScanTime: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getBluetoothScanTime: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getBluetoothScanTime: IllegalAccessException");
        }

        return bluetoothscanTime;
    }

    /**
     * Maps uid's to UidStats.
     */
    public static SparseArray<? extends Object> getUidStats(final Context context) {
        // This wrapper returns null rather than -1 as its sentinel, both when the stats object is
        // missing and when reflection fails.
        Object bi = BatteryStatsHelperAccess.getStats(context);
        if (bi == null) {
            Timber.e("getUidStats: not initialized");
            return null;
        }

        // This starts as null so that every caught failure returns null.
        SparseArray<? extends Object> uidStats = null;
        try {
            // The empty Class array selects the no-argument overload.
            Method method = bi.getClass().getDeclaredMethod("getUidStats", new Class[]{});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            // invoke is called with no arguments. The Object result is cast without checking its
            // element type, so callers receive a SparseArray keyed by int uid whose values are
            // typed only as Object.
            uidStats = (SparseArray<? extends Object>) method.invoke(bi);
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getUidStats: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getUidStats: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getUidStats: IllegalAccessException");
        }

        // Callers must null-check the result before iterating, because both failure paths return
        // null.
        return uidStats;
    }

}
