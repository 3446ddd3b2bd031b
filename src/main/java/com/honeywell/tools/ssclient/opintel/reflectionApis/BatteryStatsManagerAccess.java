/*
 * Reads battery usage data from the platform's battery statistics service through reflection,
 * looking up every class, method and field by name at run time. Each public method other than
 * getBatteryStatsManager builds the same chain on its own. It asks ServiceManager for the
 * "batterystats" binder, wraps it with IBatteryStats$Stub.asInterface, passes that to a
 * single-argument BatteryStatsManager constructor, and calls getBatteryUsageStats. The methods
 * then read different parts of the returned object: per-uid power into a map, the discharge
 * percentage, the total consumed power, or the stats start timestamp. No state is kept between
 * calls, so the methods can be called in any order. For the reflective exceptions each method
 * catches, the result is null, an empty map or zero rather than an exception.
 */
package com.honeywell.tools.ssclient.opintel.reflectionApis;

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
 * Holds only static methods and no fields, so nothing is cached and every call repeats the full
 * service lookup.
 */
public class BatteryStatsManagerAccess implements IConstants
{



    /**
     * Creates a BatteryStatsManager through a (Context, boolean) constructor, passing false as the
     * second argument. Returns null when any of the five caught reflective exceptions occurs, so
     * callers must null-check the result.
     */
    public static Object getBatteryStatsManager(Context context)
    {
        Object batteryStatsManagerInstance = null;
        try
        {
            Class<?> clazz = Class.forName("android.os.BatteryStatsManager");
            // getConstructor matches only a public constructor with exactly these two parameter
            // types; any other signature ends in NoSuchMethodException and a null result.
            batteryStatsManagerInstance = clazz.getConstructor(Context.class, boolean.class).newInstance(context, false);
        }
        catch (ClassNotFoundException e)
        {
            Timber.e(e, "getBatteryStatsHelperInstance: ClassNotFoundException");
        }
        catch (IllegalAccessException e)
        {
            Timber.e(e, "getBatteryStatsHelperInstance: IllegalAccessException");
        }
        catch (InstantiationException e)
        {
            Timber.e(e, "getBatteryStatsHelperInstance: InstantiationException");
        }
        catch (InvocationTargetException e)
        {
            // This exception wraps whatever the constructor itself threw, so its cause and target
            // exception are logged at debug level in addition to the error line.
            Timber.e(e, "getBatteryStatsHelperInstance: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        }
        catch (NoSuchMethodException e)
        {

            Timber.e(e, "getBatteryStatsHelperInstance: NoSuchMethodException");
        }
        // Still null unless newInstance completed without one of the caught exceptions.
        return batteryStatsManagerInstance;

    }

    /**
     * Builds a map from uid to consumed power by reading private fields of each per-uid consumer
     * directly, without calling accessor methods. An empty map can mean the lookup chain failed,
     * no matching constructor exists, or no consumer could be read; these cases are not told
     * apart. If two consumers report the same uid, the later one in the list replaces the earlier
     * value.
     */
    public static HashMap<Integer, Double> getBatteryStatsA12()
    {
        HashMap<Integer, Double> batteryUsageInfoMap = new HashMap<>();
        try
        {
            ArrayList<?> uidBatteryConsumers;
            // Get ServiceManager getService method
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
            // getDeclaredMethod searches only methods declared on ServiceManager itself, not
            // inherited ones.
            Method getServiceMethod = serviceManagerClazz.getDeclaredMethod("getService", String.class);
            if (!getServiceMethod.isAccessible())
            {
                // The guarded setAccessible lets invoke proceed even if the member is not public;
                // the same pattern repeats for each reflective member below.
                getServiceMethod.setAccessible(true);
            }

            // get the batterystats binder
            IBinder iBinderObject = (IBinder) getServiceMethod.invoke(null, "batterystats");

            // Get IBatteryStats.Stub asInterface method
            Class<?> IBatteryStatsStubClazz = Class.forName("com.android.internal.app.IBatteryStats$Stub");
            // asInterface is looked up with an IBinder parameter so that the binder from
            // getService can be passed straight in.
            Method asInterfaceMethod = IBatteryStatsStubClazz.getDeclaredMethod("asInterface", IBinder.class);
            if (!asInterfaceMethod.isAccessible())
            {
                asInterfaceMethod.setAccessible(true);
            }

            // The static method is invoked with a null receiver, and the result is kept as a plain
            // Object because the interface type is known only by name.
            Object iBatteryStats = asInterfaceMethod.invoke(null, iBinderObject);
            // IBatteryStats.Stub.Proxy object is obtained here.

            // get BatteryStatsManager class

            Class<?> batteryStatsManagerClazz = Class.forName("android.os.BatteryStatsManager");

            // Get BatteryStatsManager constructors
            Constructor<?>[] batteryStatsManagerClazzConstructors = batteryStatsManagerClazz.getDeclaredConstructors();
            // Stays null if no constructor matches, in which case all reading is skipped and the
            // empty map is returned.
            Constructor<?> batteryStatsManagerConstructor = null;
            // find the constructor taking an IBatteryStats
            for (Constructor<?> constructor : batteryStatsManagerClazzConstructors)
            {
                Class<?>[] params = constructor.getParameterTypes();
                // Matching on the parameter's class name avoids needing the interface type at
                // compile time; exactly one parameter is required, so constructors with extra
                // arguments are ignored.
                if (params.length == 1 && params[0].getName().equals("com.android.internal.app.IBatteryStats"))
                {
                    // Only one IBatteryStats parameter constructor...
                    batteryStatsManagerConstructor = constructor;
                    // The first match wins and later constructors are not inspected.
                    break;
                }
            }

            if (batteryStatsManagerConstructor != null)
            {
                // Get BatteryStatsManager object
                Object batteryStatsManagerObject = batteryStatsManagerConstructor.newInstance(iBatteryStats);
                // Only the no-argument overload is requested; if it is absent,
                // NoSuchMethodException goes to the outer catch.
                Method getBatteryUsageStatsMethod = batteryStatsManagerClazz.getDeclaredMethod("getBatteryUsageStats");
                if (!getBatteryUsageStatsMethod.isAccessible())
                {
                    getBatteryUsageStatsMethod.setAccessible(true);
                }

                // BatteryUsageStats returned here
                Object batteryUsageStats = getBatteryUsageStatsMethod.invoke(batteryStatsManagerObject);

                // try to get BatteryUsage stats
                Field field = batteryUsageStats.getClass().getDeclaredField("mUidBatteryConsumers");
                // The field is looked up only on the runtime class of the usage stats object. If
                // it is declared on a superclass instead, getDeclaredField fails and the
                // NoSuchFieldException handler returns the empty map.
                if (!field.isAccessible())
                {
                    field.setAccessible(true);
                }

                // field is returned. So BatteryUsageStats is available
                uidBatteryConsumers = (ArrayList<?>) field.get(batteryUsageStats);

                // Each consumer is handled in its own try block, so one unreadable entry does not
                // stop the others from being added.
                for (int i = 0; i < uidBatteryConsumers.size(); i++)
                {
                    try
                    {
                        Class<?> uidBConsumerCls = uidBatteryConsumers.get(i).getClass();
                        Object uBCobject = uidBatteryConsumers.get(i);
                        // Unlike mPowerComponents below, mUid is looked up only on the consumer's
                        // own runtime class, with no superclass walk. If it is declared higher up,
                        // this throws and the inner catch skips the consumer.
                        Field uidField = uidBConsumerCls.getDeclaredField("mUid");
                        if (!uidField.isAccessible())
                        {
                            uidField.setAccessible(true);
                        }
                        //Even when two fields with the same name exist in a class hierarchy,
                        // getDeclaredField can correctly return the one declared within the specified class
                        // We need to traverse the hierarchy by looking at super class when getDeclaredField fails for specified class
                        Field powerComponentsField = null;
                        // The search starts at the runtime class and steps to each superclass
                        // until mPowerComponents is found or the chain ends at null. Example: for
                        // a consumer class C extending B, where B declares the field, the lookup
                        // on C throws, the loop moves to B, finds the field and breaks.
                        while (uidBConsumerCls != null)
                        {
                            try
                            {
                                powerComponentsField = uidBConsumerCls.getDeclaredField("mPowerComponents");
                                break;
                            }
                            catch (NoSuchFieldException e1)
                            {
                                uidBConsumerCls = uidBConsumerCls.getSuperclass();//get for super class
                            }
                        }
                        // Null here means no class in the hierarchy declares the field, and the
                        // consumer is silently left out of the map.
                        if (powerComponentsField != null)
                        {
                            powerComponentsField.setAccessible(true);
                            // The element is an instance of the declaring class or a subclass, so
                            // a field found on a superclass can still be read from it.
                            Object innerValueReceived = powerComponentsField.get(uidBatteryConsumers.get(i));
                            //BatteryConsumer$PowerComponents
                            // request ConsumedPowerMah
                            Class<?> powerComponentsClazz = innerValueReceived.getClass();
                            // mConsumedPowerMah is looked up only on the power components object's
                            // own runtime class.
                            Field consumedPowerField = powerComponentsClazz.getDeclaredField("mConsumedPowerMah");
                            consumedPowerField.setAccessible(true);
                            // The boxed field value is cast to Double and unboxed. A value of
                            // another type throws ClassCastException, and the inner catch skips
                            // the consumer.
                            double consumedPower = (double) consumedPowerField.get(innerValueReceived);
                            // The uid is read only after the power value, so a consumer whose
                            // power cannot be read never contributes its uid.
                            int uidValue = (Integer) uidField.get(uBCobject);
                            // put overwrites any earlier entry for the same uid.
                            batteryUsageInfoMap.put(uidValue, consumedPower);
                        }
                    }
                    catch (Exception e)
                    {
                        // consumers whose fields cannot be read are skipped
                    }
                }
            }
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e)
        {
            // Only the message is logged, without the stack trace. The map is still empty here
            // because every exception inside the per-consumer loop is caught within the loop.
            Timber.e(e.getMessage());
        }
        catch (NoSuchFieldException noSuchFieldException)
        {
            // Reached when mUidBatteryConsumers cannot be found; per-consumer field failures never
            // arrive here.
            Timber.e(noSuchFieldException.getMessage());
        }
        // Runtime exceptions raised outside the per-consumer loop, such as a failed cast of the
        // consumer list, match neither handler and reach the caller.
        return batteryUsageInfoMap;
    }

    /**
     * Produces the same kind of uid-to-power map as getBatteryStatsA12, but reads the uid through
     * getUid and the power through getConsumedPower with a Dimensions argument, instead of reading
     * private fields. It also requires getDischargePercentage and getConsumedPower to be declared
     * on the usage stats class before it reads any consumer.
     */
    public static HashMap<Integer, Double> getBatteryStats()
    {
        HashMap<Integer, Double> batteryUsageInfoMap = new HashMap<>();
        try
        {
            ArrayList<?> uidBatteryConsumers;
            // Get ServiceManager getService method
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClazz.getDeclaredMethod("getService", String.class);
            if (!getServiceMethod.isAccessible())
            {
                getServiceMethod.setAccessible(true);
            }

            // get the batterystats binder
            IBinder iBinderObject = (IBinder) getServiceMethod.invoke(null, "batterystats");

            // Get IBatteryStats.Stub asInterface method
            Class<?> IBatteryStatsStubClazz = Class.forName("com.android.internal.app.IBatteryStats$Stub");
            Method asInterfaceMethod = IBatteryStatsStubClazz.getDeclaredMethod("asInterface", IBinder.class);
            if (!asInterfaceMethod.isAccessible())
            {
                asInterfaceMethod.setAccessible(true);
            }

            Object iBatteryStats = asInterfaceMethod.invoke(null, iBinderObject);
            // IBatteryStats.Stub.Proxy object is obtained here.

            // get BatteryStatsManager class

            Class<?> batteryStatsManagerClazz = Class.forName("android.os.BatteryStatsManager");

            // Get BatteryStatsManager constructors
            Constructor<?>[] batteryStatsManagerClazzConstructors = batteryStatsManagerClazz.getDeclaredConstructors();
            // As above, a null value here after the search makes the method return the empty map.
            Constructor<?> batteryStatsManagerConstructor = null;
            // find the constructor taking an IBatteryStats
            for (Constructor<?> constructor : batteryStatsManagerClazzConstructors)
            {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 1 && params[0].getName().equals("com.android.internal.app.IBatteryStats"))
                {
                    // Only one IBatteryStats parameter constructor...
                    batteryStatsManagerConstructor = constructor;
                    break;
                }
            }

            if (batteryStatsManagerConstructor != null)
            {
                // Get BatteryStatsManager object
                Object batteryStatsManagerObject = batteryStatsManagerConstructor.newInstance(iBatteryStats);
                Method getBatteryUsageStatsMethod = batteryStatsManagerClazz.getDeclaredMethod("getBatteryUsageStats");
                if (!getBatteryUsageStatsMethod.isAccessible())
                {
                    getBatteryUsageStatsMethod.setAccessible(true);
                }

                // BatteryUsageStats returned here
                Object batteryUsageStats = getBatteryUsageStatsMethod.invoke(batteryStatsManagerObject);

                // try to get BatteryUsage stats

                Method methodDischargePercentage = batteryUsageStats.getClass().getDeclaredMethod("getDischargePercentage");
                // If either method is not declared on the runtime class, NoSuchMethodException
                // ends the call through the outer catch with an empty map, even when the consumer
                // list itself could be read.
                methodDischargePercentage.invoke(batteryUsageStats);
                Method methodConsumedPower = batteryUsageStats.getClass().getDeclaredMethod("getConsumedPower");
                methodConsumedPower.invoke(batteryUsageStats);
                // Read the same way as in getBatteryStatsA12; a missing field sends control to the
                // NoSuchFieldException handler with an empty map.
                Field field = batteryUsageStats.getClass().getDeclaredField("mUidBatteryConsumers");
                if (!field.isAccessible())
                {
                    field.setAccessible(true);
                }

                // field is returned. So BatteryUsageStats is available
                uidBatteryConsumers = (ArrayList<?>) field.get(batteryUsageStats);

                // Per-consumer failures are again confined to the inner try, so a bad entry only
                // drops that one uid.
                for (int i = 0; i < uidBatteryConsumers.size(); i++)
                {
                    try
                    {
                        Class<?> uidBConsumerCls = uidBatteryConsumers.get(i).getClass();
                        Object uBCobject = uidBatteryConsumers.get(i);
                        String methodNameUID = "getUid";
                        // getUid must be declared on the consumer's runtime class itself. An
                        // inherited getUid is not found by getDeclaredMethod, and that consumer is
                        // skipped.
                        Method uidReceivedByMethod = uBCobject.getClass().getDeclaredMethod(methodNameUID);
                        if (!uidReceivedByMethod.isAccessible())
                        {
                            uidReceivedByMethod.setAccessible(true);
                        }
                        // The uid is resolved first here, so a consumer without a readable uid is
                        // skipped before any power lookup.
                        int uidValue = (Integer) uidReceivedByMethod.invoke(uBCobject);

                        //Even when two fields with the same name exist in a class hierarchy,
                        // getDeclaredField can correctly return the one declared within the specified class
                        // We need to traverse the hierarchy by looking at super class when getDeclaredField fails for specified class
                        Field powerComponentsField = null;
                        // When the loop breaks, uidBConsumerCls is left pointing at the class that
                        // declares mPowerComponents, and the steps below depend on that.
                        while (uidBConsumerCls != null)
                        {
                            try
                            {
                                powerComponentsField = uidBConsumerCls.getDeclaredField("mPowerComponents");
                                break;
                            }
                            catch (NoSuchFieldException e1)
                            {
                                uidBConsumerCls = uidBConsumerCls.getSuperclass();//get for super class
                            }
                        }
                        if (powerComponentsField != null)
                        {
                            powerComponentsField.setAccessible(true);
                            Object innerValueReceived = powerComponentsField.get(uidBatteryConsumers.get(i));
                            //BatteryConsumer$PowerComponents
                            // request ConsumedPowerMah
                            Object unspecifiedDimensions = uidBConsumerCls.getDeclaredField("UNSPECIFIED_DIMENSIONS").get(uidBConsumerCls);
                            // Search for Dimensions class within BatteryConsumer
                            Class<?>[] classes = uidBConsumerCls.getDeclaredClasses();
                            Class<?> dimensionsClass = null;

                            // Nested classes are matched by simple name only, and the first match
                            // wins; if none matches, dimensionsClass stays null for the method
                            // lookup below.
                            for (Class<?> clazz : classes)
                            {
                                if (clazz.getSimpleName().equals("Dimensions"))
                                {
                                    dimensionsClass = clazz;
                                    break;
                                }
                            }

                            // Now get the getConsumedPower method with the Dimensions class as a parameter
                            Method getConsumedPowerMethod = innerValueReceived.getClass().getDeclaredMethod("getConsumedPower", dimensionsClass);

                            // The result is cast to Double and unboxed. Any exception here, or in
                            // the lookup above, leads the inner catch to skip the consumer.
                            double consumedPower = (Double) getConsumedPowerMethod.invoke(innerValueReceived, unspecifiedDimensions);

                            // As in the field-based version, a repeated uid keeps the last value
                            // seen.
                            batteryUsageInfoMap.put(uidValue, consumedPower);
                        }

                    }
                    catch (Exception e)
                    {
                        // consumers whose fields or methods cannot be read are skipped
                    }
                }
            }
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e)
        {
            // As in getBatteryStatsA12, the map is empty at this point because every exception
            // raised per consumer is caught inside the loop.
            Timber.e(e.getMessage());
        }
        catch (NoSuchFieldException noSuchFieldException)
        {
            // Reached when mUidBatteryConsumers is not declared on the usage stats class.
            Timber.e(noSuchFieldException.getMessage());
        }
        // Holds one entry per distinct uid whose uid, power components and consumed power could
        // all be read.
        return batteryUsageInfoMap;
    }

    /**
     * Returns the discharge percentage from the usage stats, with negative values clamped to 0.
     * Zero is also returned when the lookup chain fails or no matching constructor exists, so a 0
     * result does not tell a real reading apart from a failure. Example: a reported -1 yields 0,
     * while 37 is returned as 37.
     */
    public static int getDischargePercentage()
    {
        try
        {
            // Get ServiceManager getService method
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClazz.getDeclaredMethod("getService", String.class);
            if (!getServiceMethod.isAccessible())
            {
                getServiceMethod.setAccessible(true);
            }

            // get the batterystats binder
            IBinder iBinderObject = (IBinder) getServiceMethod.invoke(null, "batterystats");

            // Get IBatteryStats.Stub asInterface method
            Class<?> IBatteryStatsStubClazz = Class.forName("com.android.internal.app.IBatteryStats$Stub");
            Method asInterfaceMethod = IBatteryStatsStubClazz.getDeclaredMethod("asInterface", IBinder.class);
            if (!asInterfaceMethod.isAccessible())
            {
                asInterfaceMethod.setAccessible(true);
            }

            // A fresh binder proxy, manager and usage stats object are built on every call;
            // nothing from earlier calls is reused.
            Object iBatteryStats = asInterfaceMethod.invoke(null, iBinderObject);
            // IBatteryStats.Stub.Proxy object is obtained here.

            // get BatteryStatsManager class

            Class<?> batteryStatsManagerClazz = Class.forName("android.os.BatteryStatsManager");

            // Get BatteryStatsManager constructors
            Constructor<?>[] batteryStatsManagerClazzConstructors = batteryStatsManagerClazz.getDeclaredConstructors();
            Constructor<?> batteryStatsManagerConstructor = null;
            // find the constructor taking an IBatteryStats
            for (Constructor<?> constructor : batteryStatsManagerClazzConstructors)
            {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 1 && params[0].getName().equals("com.android.internal.app.IBatteryStats"))
                {
                    // Only one IBatteryStats parameter constructor...
                    batteryStatsManagerConstructor = constructor;
                    break;
                }
            }

            // If no single-IBatteryStats constructor exists, control falls through to the final
            // return of 0.
            if (batteryStatsManagerConstructor != null)
            {
                // Get BatteryStatsManager object
                Object batteryStatsManagerObject = batteryStatsManagerConstructor.newInstance(iBatteryStats);
                Method getBatteryUsageStatsMethod = batteryStatsManagerClazz.getDeclaredMethod("getBatteryUsageStats");
                if (!getBatteryUsageStatsMethod.isAccessible())
                {
                    getBatteryUsageStatsMethod.setAccessible(true);
                }

                // BatteryUsageStats returned here
                Object batteryUsageStats = getBatteryUsageStatsMethod.invoke(batteryStatsManagerObject);

                // try to get BatteryUsage stats

                Method methodDischargePercentage = batteryUsageStats.getClass().getDeclaredMethod("getDischargePercentage");
                // The Object result is cast to Integer and unboxed; a null or differently typed
                // result throws a runtime exception that no handler here catches.
                int valueCHarge = (int) methodDischargePercentage.invoke(batteryUsageStats);

                // Clamps only the lower end; values above 100 are passed through unchanged.
                if (valueCHarge < 0)
                {
                    return 0;
                }
                return valueCHarge;
            }
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e)
        {
            Timber.e(e.getMessage());
        }
        // Reached after a logged reflective failure or when no constructor matched.
        return 0;
    }

    /**
     * Returns the total consumed power from the usage stats' no-argument getConsumedPower, or 0.0
     * after a caught failure or when no matching constructor exists. There is no
     * NoSuchFieldException handler here because no field is read.
     */
    public static double getConsumedPower()
    {
        try
        {
            // Get ServiceManager getService method
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClazz.getDeclaredMethod("getService", String.class);
            if (!getServiceMethod.isAccessible())
            {
                getServiceMethod.setAccessible(true);
            }

            // get the batterystats binder
            IBinder iBinderObject = (IBinder) getServiceMethod.invoke(null, "batterystats");

            // Get IBatteryStats.Stub asInterface method
            Class<?> IBatteryStatsStubClazz = Class.forName("com.android.internal.app.IBatteryStats$Stub");
            Method asInterfaceMethod = IBatteryStatsStubClazz.getDeclaredMethod("asInterface", IBinder.class);
            if (!asInterfaceMethod.isAccessible())
            {
                asInterfaceMethod.setAccessible(true);
            }

            // Built fresh for each call, like every other step of this chain.
            Object iBatteryStats = asInterfaceMethod.invoke(null, iBinderObject);
            // IBatteryStats.Stub.Proxy object is obtained here.

            // get BatteryStatsManager class

            Class<?> batteryStatsManagerClazz = Class.forName("android.os.BatteryStatsManager");

            // Get BatteryStatsManager constructors
            Constructor<?>[] batteryStatsManagerClazzConstructors = batteryStatsManagerClazz.getDeclaredConstructors();
            Constructor<?> batteryStatsManagerConstructor = null;
            // find the constructor taking an IBatteryStats
            for (Constructor<?> constructor : batteryStatsManagerClazzConstructors)
            {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 1 && params[0].getName().equals("com.android.internal.app.IBatteryStats"))
                {
                    // Only one IBatteryStats parameter constructor...
                    batteryStatsManagerConstructor = constructor;
                    break;
                }
            }

            // Without a matching constructor, the method skips the read and returns 0.0.
            if (batteryStatsManagerConstructor != null)
            {
                // Get BatteryStatsManager object
                Object batteryStatsManagerObject = batteryStatsManagerConstructor.newInstance(iBatteryStats);
                Method getBatteryUsageStatsMethod = batteryStatsManagerClazz.getDeclaredMethod("getBatteryUsageStats");
                if (!getBatteryUsageStatsMethod.isAccessible())
                {
                    getBatteryUsageStatsMethod.setAccessible(true);
                }

                // BatteryUsageStats returned here
                Object batteryUsageStats = getBatteryUsageStatsMethod.invoke(batteryStatsManagerObject);


                Method methodConsumedPower = batteryUsageStats.getClass().getDeclaredMethod("getConsumedPower");
                // The Object result is cast to Double and unboxed; a null or differently typed
                // result raises a runtime exception that is not caught here.
                return (double) methodConsumedPower.invoke(batteryUsageStats);
            }
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e)
        {
            Timber.e(e.getMessage());
        }
        // A real reading of 0.0 and a failure cannot be told apart by callers.
        return 0.0;
    }

    /**
     * Returns what the usage stats' getStatsStartTimestamp reports, unboxed to long, or 0 after a
     * caught reflective failure or when no matching constructor exists.
     */
    public static long getBatteryFullChargeTime()
    {
        try
        {
            // Get ServiceManager getService method
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClazz.getDeclaredMethod("getService", String.class);
            if (!getServiceMethod.isAccessible())
            {
                getServiceMethod.setAccessible(true);
            }

            // get the batterystats binder
            IBinder iBinderObject = (IBinder) getServiceMethod.invoke(null, "batterystats");

            // Get IBatteryStats.Stub asInterface method
            Class<?> IBatteryStatsStubClazz = Class.forName("com.android.internal.app.IBatteryStats$Stub");
            Method asInterfaceMethod = IBatteryStatsStubClazz.getDeclaredMethod("asInterface", IBinder.class);
            if (!asInterfaceMethod.isAccessible())
            {
                asInterfaceMethod.setAccessible(true);
            }

            // Repeats the same service lookup as the other methods, with no shared or cached
            // objects.
            Object iBatteryStats = asInterfaceMethod.invoke(null, iBinderObject);
            // IBatteryStats.Stub.Proxy object is obtained here.

            // get BatteryStatsManager class

            Class<?> batteryStatsManagerClazz = Class.forName("android.os.BatteryStatsManager");

            // Get BatteryStatsManager constructors
            Constructor<?>[] batteryStatsManagerClazzConstructors = batteryStatsManagerClazz.getDeclaredConstructors();
            Constructor<?> batteryStatsManagerConstructor = null;
            // find the constructor taking an IBatteryStats
            for (Constructor<?> constructor : batteryStatsManagerClazzConstructors)
            {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 1 && params[0].getName().equals("com.android.internal.app.IBatteryStats"))
                {
                    // Only one IBatteryStats parameter constructor...
                    batteryStatsManagerConstructor = constructor;
                    break;
                }
            }

            // Without a matching constructor, the method falls through to the 0 return below.
            if (batteryStatsManagerConstructor != null)
            {
                // Get BatteryStatsManager object
                Object batteryStatsManagerObject = batteryStatsManagerConstructor.newInstance(iBatteryStats);
                Method getBatteryUsageStatsMethod = batteryStatsManagerClazz.getDeclaredMethod("getBatteryUsageStats");
                if (!getBatteryUsageStatsMethod.isAccessible())
                {
                    getBatteryUsageStatsMethod.setAccessible(true);
                }

                // BatteryUsageStats returned here
                Object batteryUsageStats = getBatteryUsageStatsMethod.invoke(batteryStatsManagerObject);


                Method methodStatsStartTimestamp = batteryUsageStats.getClass().getDeclaredMethod("getStatsStartTimestamp");
                // The Object result is cast to Long and unboxed; a null or differently typed
                // result throws a runtime exception that reaches the caller.
                return (long) methodStatsStartTimestamp.invoke(batteryUsageStats);
            }
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e)
        {
            Timber.e(e.getMessage());
        }
        // This fallback is the same value as a zero timestamp, so callers cannot tell the two
        // apart.
        return 0;
    }
}
