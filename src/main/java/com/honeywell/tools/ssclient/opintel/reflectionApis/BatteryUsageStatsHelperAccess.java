/*
 * Reaches hidden battery statistics through reflection. One pair of overloads asks the
 * batterystats system service for a BatteryUsageStats object, built from a query that includes
 * battery history. The other static methods take that object, or a BatteryStatsHelper object for
 * refresh and clear, as a plain Object and call its methods or read its private fields by name. No
 * state is kept between calls, and each method looks up its class and members again. Caught
 * failures are logged through Timber and turned into a default result such as null, false, zero or
 * an empty map, so callers must check the result.
 */
package com.honeywell.tools.ssclient.opintel.reflectionApis;

import android.content.Context;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/***
 * A wrapper for accessing, calling and retrieving values from BatteryUsageStats
 * and com.android.internal.os.BatteryStatsHelper instances
 * Mostly with Java.lang.Reflection API
 */
public class BatteryUsageStatsHelperAccess {

    /**
     * Getter to return a BatteryUsageStats object from the batterystats service
     * @param context
     * @return BatteryUsageStats object, or null
     */
    public static Object getBatteryStatsHelperInstance(final Context context) {
        // Delegates to the two-argument overload with collectBatteryBroadcast set to false.
        return getBatteryStatsHelperInstance(context, false);
    }

    /**
     * Getter to return a BatteryUsageStats object, queried with a BatteryUsageStatsQuery
     * that includes battery history
     * @param context
     * @param collectBatteryBroadcast
     * @return BatteryUsageStats object, or null
     */
    public static Object getBatteryStatsHelperInstance(final Context context, final boolean collectBatteryBroadcast) {
        // Stays null unless every reflective step below succeeds, so any caught failure leads to a
        // null return.
        Object batteryUsageStats = null;
        try {
            // The query is built through the builder's no-argument constructor, then
            // includeBatteryHistory(), then build(). Each is looked up by name at run time rather
            // than referenced directly.
            final Class<?> batteryUsageStatsQueryBuilder = Class.forName("android.os.BatteryUsageStatsQuery$Builder");
            Constructor batteryUsageStatsQueryBuilderConstructor = batteryUsageStatsQueryBuilder.getDeclaredConstructor();
            Object builder = batteryUsageStatsQueryBuilderConstructor.newInstance();
            Method includeBatteryHistory = batteryUsageStatsQueryBuilder.getDeclaredMethod("includeBatteryHistory");
            // The returned value is discarded. build() is then invoked on the same builder object,
            // so the history setting must already be held by that builder.
            includeBatteryHistory.invoke(builder);
            Method build = batteryUsageStatsQueryBuilder.getDeclaredMethod("build");
            Object batteryUsageStatsQuery = build.invoke(builder);
            Class<?> batteryUsageStatsClass = Class.forName("android.os.BatteryUsageStats");
            Method getSystemService = Context.class.getDeclaredMethod("getSystemService", String.class);
            Object batteryServiceObject = getSystemService.invoke(context, "batterystats");

            // getDeclaredMethod matches only methods declared directly on the service object's
            // runtime class, with a parameter type equal to the query's runtime class. A method
            // found only on a superclass raises NoSuchMethodException, and the result is null.
            Method getBatteryUsageStats = batteryServiceObject.getClass().getDeclaredMethod("getBatteryUsageStats", batteryUsageStatsQuery.getClass());
            batteryUsageStats = getBatteryUsageStats.invoke(batteryServiceObject, batteryUsageStatsQuery);
        } catch (ClassNotFoundException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: NoSuchMethodException");
        } catch (InstantiationException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: NoSuchMethodException");
        }
        return batteryUsageStats;
    }

    /**
     * Calls BatteryUsageStats method
     * create(Bundle) with a null bundle
     * @param batteryStatsHelperInstance
     * @return A boolean indicating success or failure
     */
    public static boolean create(final Object batteryStatsHelperInstance) {
        // Looks up create(Bundle) on BatteryUsageStats and calls it on the given instance. A true
        // result only means the invocation returned without throwing.
        try {
            Class<?> batteryUsageStatsClass = Class.forName("android.os.BatteryUsageStats");


            Method createMethod = batteryUsageStatsClass.getDeclaredMethod("create", Bundle.class);
            // setAccessible lets a non-public create be invoked. The isAccessible check only skips
            // the call when access is already granted.
            if (!createMethod.isAccessible())
                createMethod.setAccessible(true);
            // The (Object) cast passes a single null argument. Without it, the null would be taken
            // as the whole varargs array, meaning no arguments at all, and would not match the
            // one-parameter method.
            createMethod.invoke(batteryStatsHelperInstance, (Object) null);
            return true;
        } catch (ClassNotFoundException e) {
            Timber.e(e, "create: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Timber.e(e, "create: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "create: InvocationTargetException");
            // For an InvocationTargetException, getCause and getTargetException both give the
            // exception thrown inside create. They are logged at debug level after the error
            // entry.
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e, "create: IllegalAccessException");
        }

        // Reached only after one of the caught exceptions has been logged.
        return false;
    }

    /**
     * Reads every uid battery consumer of a BatteryUsageStats object and returns its uid and consumed power
     * @return HashMap of uid and powerUsage
     */
    public static HashMap<Integer, Double> getStats(final Object batteryStatsHelperInstance) {
        //if we don't have @hide access to battery Stats service punt
        if (BatteryStatsServiceAccess.getBatteryStatsService() == null)
            return null;

        // Entries are keyed by uid, so a later consumer with the same uid replaces the earlier
        // value. For example, consumers (1000, 5.0) then (1000, 2.5) leave 1000 mapped to 2.5.
        HashMap<Integer, Double> stats = new HashMap<Integer, Double>();

        try {
            Class<?> batteryUsageStatsClass = Class.forName("android.os.BatteryUsageStats");
            Class<?> iBatteryStatsClass = Class.forName("com.android.internal.app.IBatteryStats");
            // The field is looked up on BatteryUsageStats itself, so the instance passed in must
            // be a BatteryUsageStats, such as one from getBatteryStatsHelperInstance.
            Field f = batteryUsageStatsClass.getDeclaredField("mUidBatteryConsumers");
            if (!f.isAccessible())
                f.setAccessible(true);
            // Field.get returns the list held by the object itself, which is then walked by index.
            List<Object> mUidBatteryConsumers = (ArrayList) f.get(batteryStatsHelperInstance);
            for (int i = 0; i < mUidBatteryConsumers.size(); i++) {
                // Each consumer gets its own try block. A failure on one entry is logged with its
                // index and the loop moves on, so the map can hold fewer entries than the list.
                try {
                    Class<?> uidBatteryConsumersClass = mUidBatteryConsumers.get(i).getClass();
                    Object uidBatteryConsumersObject = mUidBatteryConsumers.get(i);

                    // mUid must be declared on the consumer's own runtime class. If it is not, the
                    // lookup throws and only this consumer is skipped.
                    Field mUid = uidBatteryConsumersClass.getDeclaredField("mUid");
                    if (!mUid.isAccessible())
                        mUid.setAccessible(true);

                    // mPowerComponents may be declared in a superclass, so walk up the hierarchy
                    while (true) {
                        // Each pass tries the current class. On NoSuchFieldException it steps to
                        // the superclass and retries. For example, if the field sits one level up,
                        // the first pass fails and the second pass finds it. If the class becomes
                        // null, mPowerComponents stays null, nothing is stored for this uid, and
                        // the break ends the loop.
                        Field mPowerComponents = null;

                        if (uidBatteryConsumersClass != null) {
                            try {
                                mPowerComponents = uidBatteryConsumersClass.getDeclaredField("mPowerComponents");
                            } catch (NoSuchFieldException e) {
                                // Moves one level up. getSuperclass returns null above Object,
                                // which ends the search on the next pass.
                                uidBatteryConsumersClass = uidBatteryConsumersClass.getSuperclass();
                                continue;
                            }

                        }
                        if (mPowerComponents != null) {
                            mPowerComponents.setAccessible(true);

                            // Reads the field from the consumer at index i, which is the same
                            // object as uidBatteryConsumersObject.
                            Object mPowerComponentsObject = mPowerComponents.get(mUidBatteryConsumers.get(i));

                            // mConsumedPowerMah must be declared directly on the power components
                            // object's runtime class. No superclass walk is done for this field.
                            Field mConsumedPowerMah = mPowerComponentsObject.getClass().getDeclaredField("mConsumedPowerMah");


                            mConsumedPowerMah.setAccessible(true);

                            // Unboxes a Double. A null value throws, and the exception is
                            // logged and skips this entry only.
                            double consumedPowerMah = (Double) mConsumedPowerMah.get(mPowerComponentsObject);
                            // The uid is cast to Integer and unboxed. A value of another type
                            // throws ClassCastException, which is caught by the per-entry handler.
                            stats.put(((Integer) mUid.get(uidBatteryConsumersObject)).intValue(), consumedPowerMah);
                        }
                        // Reached once the field is found or the class hierarchy runs out, so each
                        // consumer leaves the loop after at most one successful lookup.
                        break;
                    }
                } catch (Exception e) {
                    Timber.e(e, "getStats: failed to read uid battery consumer at index %d", i);
                }
            }
        } catch (ClassNotFoundException e) {
            // These outer failures can only occur before the loop starts, so the map returned in
            // these cases is empty rather than null. Null is returned only when the service check
            // at the top fails.
            Timber.e(e, "getStats: ClassNotFoundException");
        } catch (IllegalAccessException e) {
            Timber.e(e, "getStats: IllegalAccessException");
        } catch (NoSuchFieldException e) {
            Timber.e(e, "getStats: IllegalAccessException");
        }
        return stats;
    }

    /**
     * Calls BatteryUsageStats method from reflection api
     * getUsageList()
     * @param batteryStatsHelperInstance
     * @return List of UID and Battery usage, or null
     */
    public static List<Object> getUsageList(final Object batteryStatsHelperInstance) {
        // Stays null unless getUsageList() is found on BatteryUsageStats and returns normally.
        List<Object> usageList = null;

        try {
            Class<?> batteryStatsHelperClass = Class.forName("android.os.BatteryUsageStats");

            Method getUsageList = batteryStatsHelperClass.getDeclaredMethod("getUsageList");
            if (!getUsageList.isAccessible())
                getUsageList.setAccessible(true);
            // The cast is unchecked, so list elements are left as raw Objects and their types are
            // not verified here.
            usageList = (List<Object>) getUsageList.invoke(batteryStatsHelperInstance);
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

        return usageList;
    }

    /**
     * Invokes getDischargePercentage() on a BatteryUsageStats instance. It returns 0 when a caught
     * failure occurs, so a 0 result cannot be told apart from a failed call.
     */
    public static int getDischargePercentage(final Object batteryStatsHelperInstance) {

        int dischargePercentage = 0;
        try {
            Class<?> batteryStatsHelperClass = Class.forName("android.os.BatteryUsageStats");
            Method getDischargePercentage = batteryStatsHelperClass.getDeclaredMethod("getDischargePercentage");
            if (!getDischargePercentage.isAccessible())
                getDischargePercentage.setAccessible(true);
            // invoke boxes the int result as an Integer, which the cast unboxes.
            dischargePercentage = (int) getDischargePercentage.invoke(batteryStatsHelperInstance);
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
        return dischargePercentage;
    }

    /**
     * Invokes getConsumedPower() on a BatteryUsageStats instance. It returns 0.0 when a caught
     * failure occurs, which cannot be told apart from a real reading of zero.
     */
    public static double getConsumedPower(final Object batteryStatsHelperInstance) {

        double consumedPower = 0.0;
        try {
            Class<?> batteryStatsHelperClass = Class.forName("android.os.BatteryUsageStats");
            Method getConsumedPower = batteryStatsHelperClass.getDeclaredMethod("getConsumedPower");
            if (!getConsumedPower.isAccessible())
                getConsumedPower.setAccessible(true);
            // invoke returns a boxed Double, which the (double) cast unboxes.
            consumedPower = (double) getConsumedPower.invoke(batteryStatsHelperInstance);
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
        return consumedPower;
    }

    /**
     * Calls refreshStats(int, int) on a BatteryStatsHelper object. It passes statsUpdateType as
     * the first argument and UserHandleAccess.USER_ALL as the second, and returns true only if the
     * call completes.
     */
    public static boolean refreshStats(final Context context, final Object batteryStatsHelperInstance, final int statsUpdateType) {
        try {
            //HiddenApi - com.android.internal.os.BatteryStatsHelper.refreshStats()
            Class<?> batteryStatsHelperClass = Class.forName("com.android.internal.os.BatteryStatsHelper");
            // Only the overload taking two ints is matched, so other refreshStats signatures are
            // not considered.
            Method refreshStats = batteryStatsHelperClass.getDeclaredMethod("refreshStats", int.class, int.class);
            if (!refreshStats.isAccessible())
                refreshStats.setAccessible(true);
            // The profile list acts as a precondition. If the UserManager or its profile list is
            // null, the method returns false before any refresh is attempted.
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            List<UserHandle> profiles = userManager != null ? userManager.getUserProfiles() : null;
            if (profiles == null) {
                Timber.e("getUserProfiles failed");
                return false;
            }
            // -1 stands for all users
            refreshStats.invoke(batteryStatsHelperInstance, statsUpdateType, UserHandleAccess.USER_ALL);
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
     * Calls BatteryStatsHelper method from reflection api
     * clearStats()
     * @param batteryStatsHelperInstance
     * @return A boolean indicating success or failure
     */
    public static boolean clearStats(final Object batteryStatsHelperInstance) {

        try {
            //HiddenApi - static reflection only
            Class<?> batteryStatsHelperClass = Class.forName("com.android.internal.os.BatteryStatsHelper");
            // The method is looked up on BatteryStatsHelper, so the target passed in must be an
            // instance of that class, not a BatteryUsageStats.
            Method clearStats = batteryStatsHelperClass.getDeclaredMethod("clearStats");
            if (!clearStats.isAccessible())
                clearStats.setAccessible(true);
            clearStats.invoke(batteryStatsHelperInstance);
            // True means clearStats returned normally. Every caught failure falls through to
            // return false.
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
