/*
 * Calls methods of the hidden platform class com.android.internal.os.BatteryStatsHelper through
 * reflection, so the app compiles without access to it. getBatteryStatsHelperInstance creates the
 * object that the remaining methods take as their helper argument; create, refreshStats and
 * clearStats act on it, while getStats, getUsageList, getConsumedPower and getMaxPower read from
 * it. Each method looks up the class and method by name on every call, logs checked reflection
 * failures through Timber and returns a fallback of null, false or 0 instead of throwing.
 * Unchecked exceptions, such as a failed cast of a return value, are not caught.
 */
package com.honeywell.tools.ssclient.opintel.reflectionApis;

import android.content.Context;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import timber.log.Timber;

public class BatteryStatsHelperAccess {

    /**
     * Convenience overload that passes false for the broadcast flag.
     */
    static public Object getBatteryStatsHelperInstance(Context context) {
        return getBatteryStatsHelperInstance(context, false);
    }

    /**
     * Returns a new helper from its public (Context, boolean) constructor, or null when the class
     * or constructor is missing or construction fails, so callers must check for null before
     * passing it on.
     */
    static public Object getBatteryStatsHelperInstance(Context context, boolean collectBatteryBroadcast) {
        try {
            Class<?> helperClass = Class.forName("com.android.internal.os.BatteryStatsHelper");
            // getConstructor finds only public constructors; the getDeclaredMethod lookups below
            // also reach non-public methods, but only those declared directly on the class.
            Constructor<?> constructor = helperClass.getConstructor(new Class[]{Context.class, Boolean.TYPE});
            return constructor.newInstance(new Object[]{context, Boolean.valueOf(collectBatteryBroadcast)});
        } catch (ClassNotFoundException e) {
            Timber.e("getBatteryStatsHelperInstance: ClassNotFoundException");
        } catch (InstantiationException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: InstantiationException");
        } catch (IllegalAccessException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: IllegalAccessException");
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: InvocationTargetException");
            // InvocationTargetException wraps the exception thrown inside the constructor;
            // getCause and getTargetException return that same throwable.
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        }
        return null;
    }

    /**
     * Invokes the helper's create(Bundle) with a null Bundle and returns true only when the call
     * completes without a reflective failure.
     */
    static public boolean create(Object batteryStatsHelperInstance) {
        try {
            Class<?> helperClass = Class.forName("com.android.internal.os.BatteryStatsHelper");
            Method method = helperClass.getDeclaredMethod("create", new Class[]{Bundle.class});
            // setAccessible lifts Java access checks so that non-public methods can be invoked; it
            // applies to the Method fetched in this call, so each call repeats it.
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            // Wrapping null in an Object[] passes one null argument, whereas a bare null would be
            // read as no arguments.
            method.invoke(batteryStatsHelperInstance, new Object[]{null});
            return true;
        } catch (ClassNotFoundException e) {
            Timber.e(e, "create: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Timber.e(e, "create: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "create: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "create: IllegalAccessException");
        }
        return false;
    }

    /**
     * Returns the helper's stats object, or null when either the battery stats service cannot be
     * obtained or reflection fails.
     */
    static public Object getStats(Object batteryStatsHelperInstance) {
        // The service is fetched first, so a missing service returns null before any reflection on
        // the helper.
        final Object batteryStatsService = BatteryStatsServiceAccess.getBatteryStatsService();
        if (batteryStatsService == null) {
            return null;
        }
        try {
            Class<?> helperClass = Class.forName("com.android.internal.os.BatteryStatsHelper");
            // The parameter type is also resolved by name, because IBatteryStats is itself a
            // hidden type; if it cannot be found, the failure is caught as ClassNotFoundException.
            Method method = helperClass.getDeclaredMethod("getStats", new Class[]{Class.forName("com.android.internal.app.IBatteryStats")});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return method.invoke(batteryStatsHelperInstance, new Object[]{batteryStatsService});
        } catch (ClassNotFoundException e) {
            Timber.e(e, "getStats: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getStats: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getStats: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getStats: IllegalAccessException");
        }
        return null;
    }


    /**
     * Returns the helper's usage list as raw objects, or null on a reflective failure; the
     * unchecked cast does not check element types.
     */
    static public List<Object> getUsageList(Object batteryStatsHelperInstance) {
        try {
            Class<?> helperClass = Class.forName("com.android.internal.os.BatteryStatsHelper");
            Method method = helperClass.getDeclaredMethod("getUsageList", new Class[]{});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return (List<Object>) method.invoke(batteryStatsHelperInstance, new Object[]{});
        } catch (ClassNotFoundException e) {
            Timber.e(e, "getUsageList: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getUsageList: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getUsageList: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getUsageList: IllegalAccessException");
        }
        return null;
    }


    /**
     * Looks up getDischargeAmount(int) on android.os.BatteryStats and invokes it on the given
     * object with STATS_SINCE_CHARGED, unboxing the Integer result. On a reflective failure it
     * returns 0, which cannot be told apart from a real zero. Method.invoke throws
     * IllegalArgumentException when the object is not a BatteryStats instance, and that exception
     * is not among those caught.
     */
    static public int getDischargePercentage(Object batteryStatsHelperInstance) {
        try {
            Class<?> batteryStatsClass = Class.forName("android.os.BatteryStats");
            Method method = batteryStatsClass.getDeclaredMethod("getDischargeAmount", new Class[]{int.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return (int) method.invoke(batteryStatsHelperInstance, new Object[]{BatteryStatsAccess.STATS_SINCE_CHARGED});
        } catch (ClassNotFoundException e) {
            Timber.e(e, "getUsageList: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getUsageList: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getUsageList: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getUsageList: IllegalAccessException");
        }
        return 0;
    }

    /**
     * Calls the helper's getTotalPower() and unboxes the Double result; the fallback of 0 cannot
     * be told apart from a real zero.
     */
    static public double getConsumedPower(Object batteryStatsHelperInstance) {
        try {
            Class<?> helperClass = Class.forName("com.android.internal.os.BatteryStatsHelper");
            Method method = helperClass.getDeclaredMethod("getTotalPower", new Class[]{});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return (double) method.invoke(batteryStatsHelperInstance, new Object[]{});
        } catch (ClassNotFoundException e) {
            Timber.e(e, "getUsageList: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getUsageList: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getUsageList: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getUsageList: IllegalAccessException");
        }
        return 0;
    }

    /**
     * Follows the same pattern as getConsumedPower, calling getMaxPower() instead.
     */
    static public double getMaxPower(Object batteryStatsHelperInstance) {
        try {
            Class<?> helperClass = Class.forName("com.android.internal.os.BatteryStatsHelper");
            Method method = helperClass.getDeclaredMethod("getMaxPower", new Class[]{});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return (double) method.invoke(batteryStatsHelperInstance, new Object[]{});
        } catch (ClassNotFoundException e) {
            Timber.e(e, "getUsageList: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getUsageList: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getUsageList: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getUsageList: IllegalAccessException");
        }
        return 0;
    }

    /**
     * Invokes refreshStats(int, int) with the caller's update type and UserHandleAccess.USER_ALL,
     * and returns true once the call completes.
     */
    static public boolean refreshStats(Context context, Object batteryStatsHelperInstance, int statsUpdateType) {
        try {
            Class<?> helperClass = Class.forName("com.android.internal.os.BatteryStatsHelper");
            Method method = helperClass.getDeclaredMethod("refreshStats", new Class[]{int.class, int.class});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }

            // The profile list is only checked for null: if the UserManager service or its profile
            // list is unavailable, the refresh is skipped and false is returned, and the list
            // itself is never passed on.
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            List<UserHandle> profiles = null;
            if (um != null) {
                profiles = um.getUserProfiles();
            }

            if (profiles == null) {
                Timber.e("getUserProfiles failed");
                return false;
            }

            // The two ints are autoboxed into the varargs array that invoke receives.
            method.invoke(batteryStatsHelperInstance, statsUpdateType, UserHandleAccess.USER_ALL);
            return true;
        } catch (ClassNotFoundException e) {
            Timber.e(e, "getUsageList: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getUsageList: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getUsageList: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "getUsageList: IllegalAccessException");
        }

        return false;
    }

    /**
     * Calls clearStats() on the helper and returns true on success; false means a reflective
     * failure was logged.
     */
    static public boolean clearStats(Object batteryStatsHelperInstance) {
        try {
            Class<?> helperClass = Class.forName("com.android.internal.os.BatteryStatsHelper");
            Method method = helperClass.getDeclaredMethod("clearStats", new Class[]{});
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            method.invoke(batteryStatsHelperInstance, new Object[]{});
            return true;
        } catch (ClassNotFoundException e) {
            Timber.e(e, "clearStats: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Timber.e(e, "clearStats: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "clearStats: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "clearStats: IllegalAccessException");
        }
        return false;
    }
}
