package com.honeywell.tools.ssclient.opintel.reflectionApis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.IBinder;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

/**
 * Reads battery usage data from hidden platform classes through reflection. On failure every
 * method returns a default (null, an empty map or zero) and only logs, so callers cannot tell a
 * failed lookup from a real zero.
 */
public class BatteryStatsManagerAccessA_12 implements IConstants {

    /**
     * Returns null when the class or constructor cannot be found or the instance cannot be
     * created. Each caught failure is only logged.
     */
    public static Object getBatteryStatsManager(Context context) {
        Object batteryStatsManagerObject = null;
        try {
            Class batteryStatsManagerClass = Class.forName("android.os.BatteryStatsManager");
            Constructor batteryStatsManagerConstructor = batteryStatsManagerClass.getConstructor(Context.class, boolean.class);
            batteryStatsManagerObject = batteryStatsManagerConstructor.newInstance(context, false);
        } catch (ClassNotFoundException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: ClassNotFoundException");
        } catch (IllegalAccessException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: IllegalAccessException");
        } catch (InstantiationException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: InstantiationException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (NoSuchMethodException e) {
            Timber.e(e, "getBatteryStatsHelperInstance: NoSuchMethodException");
        }
        return batteryStatsManagerObject;
    }

    /**
     * Builds a map from UID to that consumer's mConsumedPowerMah value. An empty map means either
     * no consumers or a failed lookup. If two consumers share a UID, the later one overwrites the
     * earlier.
     */
    public static HashMap<Integer, Double> getBatteryStats() {
        HashMap<Integer, Double> map = new HashMap<Integer, Double>();

        try {
            // Get the ServiceManager class
            @SuppressLint("PrivateApi")
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");

            // Get the getService method - this is a generic get for ANY service
            final Method getService = serviceManagerClazz.getDeclaredMethod("getService", String.class);
            // If the method is not accessible, set it as such
            if (!getService.isAccessible())
                getService.setAccessible(true);

            // Get the IBatteryStats service. - this is the specific call for BatteryStats
            @SuppressLint("PrivateApi")
            IBinder mBatteryStatsService = (IBinder) getService.invoke(null, "batterystats");

            // Get the asInterface method from the Stub
            @SuppressLint("PrivateApi")
            Class<?> ibatteryStubClazz = Class.forName("com.android.internal.app.IBatteryStats$Stub");
            final Method asInterface = ibatteryStubClazz.getDeclaredMethod("asInterface", IBinder.class);
            // If the method is not accessible, set it as such
            if (!asInterface.isAccessible())
                asInterface.setAccessible(true);

            // Use the asInterface method to convert from IBinder to IBatteryStats
            Object mBatteryStats = asInterface.invoke(null, mBatteryStatsService);
            // The manager is built from the IBatteryStats proxy obtained above rather than from a
            // Context, so the constructor has to be found by its parameter type.
            Class<?> batteryStatsManagerClass = Class.forName("android.os.BatteryStatsManager");

            @SuppressLint("SoonBlockedPrivateApi")
            final Constructor<?>[] constructors = batteryStatsManagerClass.getDeclaredConstructors();

            // Get the BatteryStatsManager constructor that takes an IBatteryStats
            Constructor<?> selected = null;
            // The type is compared by name because IBatteryStats is not available at compile time.
            // The first one-argument constructor with that parameter type wins.
            for (Constructor<?> c : constructors) {
                Class<?>[] params = c.getParameterTypes();
                if (!(params.length == 1 && (params[0].getName().equals("com.android.internal.app.IBatteryStats")))) {
                    continue;
                }
                selected = c;
                break;
            }

            // With no matching constructor the result is an empty map, not an exception.
            if (selected == null) {
                return map;
            }

            Object batteryStatsManager = selected.newInstance(mBatteryStats);
            @SuppressLint("SoonBlockedPrivateApi")
            final Method getBatteryUsageStats = batteryStatsManagerClass.getDeclaredMethod("getBatteryUsageStats");

            // If the method is not accessible, set it as such
            if (!getBatteryUsageStats.isAccessible())
                getBatteryUsageStats.setAccessible(true);

            // One snapshot of usage stats is taken here. Every consumer read below comes from this
            // same snapshot.
            Object batteryUsageStats = getBatteryUsageStats.invoke(batteryStatsManager);
            @SuppressLint("SoonBlockedPrivateApi")
            final Field uidBatteryConsumersField = batteryUsageStats.getClass().getDeclaredField("mUidBatteryConsumers");
            if (!uidBatteryConsumersField.isAccessible()) {
                uidBatteryConsumersField.setAccessible(true);
            }
            ArrayList<?> uidBatteryConsumers = (ArrayList<?>) uidBatteryConsumersField.get(batteryUsageStats);

            // Each consumer has its own try block. A consumer whose fields cannot be read is
            // skipped, so the map can be partial.
            for (int i = 0; i < uidBatteryConsumers.size(); i++) {
                try {
                    // cachedClass is walked up the hierarchy below, so cacheObject keeps hold of
                    // the element itself for reading mUid.
                    Class<?> cachedClass = uidBatteryConsumers.get(i).getClass();
                    Object cacheObject = uidBatteryConsumers.get(i);
                    // mUid must be declared on the element's own class. getDeclaredField does not
                    // see inherited fields, and a miss skips the entry.
                    Field uidField = cachedClass.getDeclaredField("mUid");
                    if (!uidField.isAccessible())
                        uidField.setAccessible(true);
                    // Search the class hierarchy for mPowerComponents
                    Field mPowerComponentsField = null;
                    // Climbs superclasses until mPowerComponents is found. When getSuperclass
                    // returns null the loop ends with the field still null.
                    do {
                        if (cachedClass != null) {
                            try {
                                mPowerComponentsField = cachedClass.getDeclaredField("mPowerComponents");
                            } catch (NoSuchFieldException ex) {
                                cachedClass = cachedClass.getSuperclass();
                                continue;
                            }
                            break;
                        }
                    } while (cachedClass != null);
                    // A consumer without mPowerComponents anywhere in its hierarchy gets no entry.
                    if (mPowerComponentsField != null) {
                        mPowerComponentsField.setAccessible(true);
                        Object powerComponents = mPowerComponentsField.get(uidBatteryConsumers.get(i));
                        // mConsumedPowerMah is looked up on the runtime class of the power
                        // components object. A type other than Double fails the cast and drops
                        // only this entry.
                        Field consumedPowerField = powerComponents.getClass().getDeclaredField("mConsumedPowerMah");
                        consumedPowerField.setAccessible(true);
                        double consumedPower = (double) consumedPowerField.get(powerComponents);
                        int uidValue = (int) uidField.get(cacheObject);
                        map.put(uidValue, consumedPower);
                    }
                } catch (Exception ex) {
                    // Skip consumers whose fields cannot be read
                }
            }

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            // Outer failures are logged by message only, and whatever was collected so far is
            // returned.
            Timber.e(e.getMessage());
        } catch (
                NoSuchFieldException e) {
            Timber.e(e.getMessage());
        }
        return map;
    }

    /**
     * Returns mDischargePercentage from a fresh usage stats snapshot. Returns 0 on failure or when
     * no matching constructor exists.
     */
    public static int getDischargePercentage() {
        int discharge = 0;
        try {
            // Get the ServiceManager class
            @SuppressLint("PrivateApi")
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");

            // Get the getService method - this is a generic get for ANY service
            final Method getService = serviceManagerClazz.getDeclaredMethod("getService", String.class);
            // If the method is not accessible, set it as such
            if (!getService.isAccessible())
                getService.setAccessible(true);

            // Get the IBatteryStats service. - this is the specific call for BatteryStats
            @SuppressLint("PrivateApi")
            IBinder mBatteryStatsService = (IBinder) getService.invoke(null, "batterystats");

            // Get the asInterface method from the Stub
            @SuppressLint("PrivateApi")
            Class<?> ibatteryStubClazz = Class.forName("com.android.internal.app.IBatteryStats$Stub");
            // Each call repeats the whole service and manager lookup. Nothing is cached between
            // calls or shared with the other methods.
            final Method asInterface = ibatteryStubClazz.getDeclaredMethod("asInterface", IBinder.class);
            // If the method is not accessible, set it as such
            if (!asInterface.isAccessible())
                asInterface.setAccessible(true);

            // Use the asInterface method to convert from IBinder to IBatteryStats
            Object mBatteryStats = asInterface.invoke(null, mBatteryStatsService);
            Class<?> batteryStatsManagerClass = Class.forName("android.os.BatteryStatsManager");

            @SuppressLint("SoonBlockedPrivateApi")
            final Constructor<?>[] constructors = batteryStatsManagerClass.getDeclaredConstructors();

            // Get the BatteryStatsManager constructor that takes an IBatteryStats
            Constructor<?> selected = null;
            for (Constructor<?> c : constructors) {
                Class<?>[] params = c.getParameterTypes();
                if (!(params.length == 1 && (params[0].getName().equals("com.android.internal.app.IBatteryStats")))) {
                    continue;
                }
                selected = c;
                break;
            }

            if (selected == null) {
                return discharge;
            }

            Object batteryStatsManager = selected.newInstance(mBatteryStats);
            @SuppressLint("SoonBlockedPrivateApi") final Method getBatteryUsageStats = batteryStatsManagerClass.getDeclaredMethod("getBatteryUsageStats");

            // If the method is not accessible, set it as such
            if (!getBatteryUsageStats.isAccessible())
                getBatteryUsageStats.setAccessible(true);

            Object batteryUsageStats = getBatteryUsageStats.invoke(batteryStatsManager);
            @SuppressLint("SoonBlockedPrivateApi")
            final Field dischargePercentageField = batteryUsageStats.getClass().getDeclaredField("mDischargePercentage");
            if (!dischargePercentageField.isAccessible()) {
                dischargePercentageField.setAccessible(true);
            }
            int dischargePercentage = (int) dischargePercentageField.get(batteryUsageStats);
            // Negative values are clamped to 0, for example -1 becomes 0. There is no upper bound
            // check.
            discharge = dischargePercentage < 0 ? 0 : dischargePercentage;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            Timber.e(e.getMessage());
        } catch (NoSuchFieldException e) {
            Timber.e(e.getMessage());
        }

        return discharge;

    }

    /**
     * Returns the snapshot's getConsumedPower() result. Returns 0.0 on failure or when no matching
     * constructor exists.
     */
    public static double getConsumedPower() {
        double consumedPower = 0.000;
        try {
            // Get the ServiceManager class
            @SuppressLint("PrivateApi")
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");

            // Get the getService method - this is a generic get for ANY service
            final Method getService = serviceManagerClazz.getDeclaredMethod("getService", String.class);
            // If the method is not accessible, set it as such
            if (!getService.isAccessible())
                getService.setAccessible(true);

            // Get the IBatteryStats service. - this is the specific call for BatteryStats
            @SuppressLint("PrivateApi")
            IBinder mBatteryStatsService = (IBinder) getService.invoke(null, "batterystats");

            // Get the asInterface method from the Stub
            @SuppressLint("PrivateApi")
            Class<?> ibatteryStubClazz = Class.forName("com.android.internal.app.IBatteryStats$Stub");
            final Method asInterface = ibatteryStubClazz.getDeclaredMethod("asInterface", IBinder.class);
            // If the method is not accessible, set it as such
            if (!asInterface.isAccessible())
                asInterface.setAccessible(true);

            // Use the asInterface method to convert from IBinder to IBatteryStats
            Object mBatteryStats = asInterface.invoke(null, mBatteryStatsService);
            Class<?> batteryStatsManagerClass = Class.forName("android.os.BatteryStatsManager");

            @SuppressLint("SoonBlockedPrivateApi")
            final Constructor<?>[] constructors = batteryStatsManagerClass.getDeclaredConstructors();

            // Get the BatteryStatsManager constructor that takes an IBatteryStats
            Constructor<?> selected = null;
            for (Constructor<?> c : constructors) {
                Class<?>[] params = c.getParameterTypes();
                if (!(params.length == 1 && (params[0].getName().equals("com.android.internal.app.IBatteryStats")))) {
                    continue;
                }
                selected = c;
                break;
            }

            if (selected == null) {
                return consumedPower;
            }

            Object batteryStatsManager = selected.newInstance(mBatteryStats);
            @SuppressLint("SoonBlockedPrivateApi") final Method getBatteryUsageStats = batteryStatsManagerClass.getDeclaredMethod("getBatteryUsageStats");

            // If the method is not accessible, set it as such
            if (!getBatteryUsageStats.isAccessible())
                getBatteryUsageStats.setAccessible(true);

            Object batteryUsageStats = getBatteryUsageStats.invoke(batteryStatsManager);
            // getDeclaredMethod only finds methods declared by the snapshot's own class, not
            // inherited ones. A miss ends up as 0.0.
            @SuppressLint("SoonBlockedPrivateApi")
            final Method getConsumedPowerMethod = batteryUsageStats.getClass().getDeclaredMethod("getConsumedPower");

            if (!getConsumedPowerMethod.isAccessible()) {
                getConsumedPowerMethod.setAccessible(true);
            }
            // The boxed result is unboxed as a double.
            consumedPower = (double) getConsumedPowerMethod.invoke(batteryUsageStats);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            Timber.e(e.getMessage());
        }

        return consumedPower;
    }

    /**
     * Returns the snapshot's mStatsStartTimestampMs value. Returns 0 on failure or when no
     * matching constructor exists.
     */
    public static long getBatteryFullChargeTime() {
        long batteryStatsResetTime = 0;
        try {
            // Get the ServiceManager class
            @SuppressLint("PrivateApi")
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");

            // Get the getService method - this is a generic get for ANY service
            final Method getService = serviceManagerClazz.getDeclaredMethod("getService", String.class);
            // If the method is not accessible, set it as such
            if (!getService.isAccessible())
                getService.setAccessible(true);

            // Get the IBatteryStats service. - this is the specific call for BatteryStats
            @SuppressLint("PrivateApi")
            IBinder mBatteryStatsService = (IBinder) getService.invoke(null, "batterystats");

            // Get the asInterface method from the Stub
            @SuppressLint("PrivateApi")
            Class<?> ibatteryStubClazz = Class.forName("com.android.internal.app.IBatteryStats$Stub");
            final Method asInterface = ibatteryStubClazz.getDeclaredMethod("asInterface", IBinder.class);
            // If the method is not accessible, set it as such
            if (!asInterface.isAccessible())
                asInterface.setAccessible(true);

            // Use the asInterface method to convert from IBinder to IBatteryStats
            Object mBatteryStats = asInterface.invoke(null, mBatteryStatsService);
            Class<?> batteryStatsManagerClass = Class.forName("android.os.BatteryStatsManager");

            @SuppressLint("SoonBlockedPrivateApi")
            final Constructor<?>[] constructors = batteryStatsManagerClass.getDeclaredConstructors();

            // Get the BatteryStatsManager constructor that takes an IBatteryStats
            Constructor<?> selected = null;
            for (Constructor<?> c : constructors) {
                Class<?>[] params = c.getParameterTypes();
                if (!(params.length == 1 && (params[0].getName().equals("com.android.internal.app.IBatteryStats")))) {
                    continue;
                }
                selected = c;
                break;
            }

            if (selected == null) {
                return batteryStatsResetTime;
            }

            Object batteryStatsManager = selected.newInstance(mBatteryStats);
            @SuppressLint("SoonBlockedPrivateApi") final Method getBatteryUsageStats = batteryStatsManagerClass.getDeclaredMethod("getBatteryUsageStats");

            // If the method is not accessible, set it as such
            if (!getBatteryUsageStats.isAccessible())
                getBatteryUsageStats.setAccessible(true);

            Object batteryUsageStats = getBatteryUsageStats.invoke(batteryStatsManager);
            @SuppressLint("SoonBlockedPrivateApi")
            final Field totalResetTime = batteryUsageStats.getClass().getDeclaredField("mStatsStartTimestampMs");

            if (!totalResetTime.isAccessible()) {
                totalResetTime.setAccessible(true);
            }
            // The field value is unboxed as a long. All reflective failures, including a missing
            // field, fall through to the 0 default.
            batteryStatsResetTime = (long) totalResetTime.get(batteryUsageStats);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException | NoSuchFieldException e) {
            Timber.e(e.getMessage());
        }

        return batteryStatsResetTime;
    }
}
