package com.honeywell.tools.ssclient.opintel.reflectionApis;

import android.content.Context;
import android.os.IBinder;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import timber.log.Timber;

/**
 * This class provides access to the {@code BatteryStatsService} system service, via reflection.
 */
public class BatteryStatsServiceAccess implements IConstants {
    private static boolean DBG = false;
    /**
     * Default output file for dump(Context). It is resolved inside the app's files directory.
     */
    private static final String BATTERY_STATS_SERVICE_FILENAME = "batterystatsservice.txt";

    /**
     * Returns the IBatteryStats service.
     *
     * @return the system server IBatteryStats service
     */
    public static Object getBatteryStatsService() {
        // Stays null if any reflective step fails.
        Object mBatteryStats = null;
        try {
            final Class<?> mServiceManagerClass = Class.forName("android.os.ServiceManager");
            final Method mGetServiceMethod = mServiceManagerClass.getDeclaredMethod("getService", String.class);
            if (!mGetServiceMethod.isAccessible()) {
                mGetServiceMethod.setAccessible(true);
            }

            final IBinder mBatteryStatsServiceAsBinder = (IBinder) mGetServiceMethod.invoke(null, "batterystats");
            final Class<?> mBatteryStatsStubClass = Class.forName("com.android.internal.app.IBatteryStats$Stub");
            final Method mAsInterfaceMethod = mBatteryStatsStubClass.getDeclaredMethod("asInterface", IBinder.class);
            if (!mAsInterfaceMethod.isAccessible()) {
                mAsInterfaceMethod.setAccessible(true);
            }
            // asInterface turns the raw binder into an IBatteryStats proxy object. It is returned
            // as Object because the type is not visible at compile time.
            mBatteryStats = mAsInterfaceMethod.invoke(null, mBatteryStatsServiceAsBinder);
        } catch (final ClassNotFoundException e) {
            Timber.e(e, "getBatteryStatsService: ClassNotFoundException");
        } catch (final IllegalAccessException e) {
            Timber.e(e, "getBatteryStatsService: IllegalAccessException");
        } catch (final InvocationTargetException e) {
            Timber.e(e, "getBatteryStatsService: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (final NoSuchMethodException e) {
            Timber.e(e, "getBatteryStatsService: NoSuchMethodException");
        }

        return mBatteryStats;
    }

    /**
     * Retrieves the output of the dump() of the Batterystats service.
     *
     * @param context the context
     * @return The output of the dump
     */
    public static String dump(final Context context) {
        // Same as dump(Context, String) with the default file name.
        return dump(context, BATTERY_STATS_SERVICE_FILENAME);
    }

    /**
     * Retrieves the output of the dump() of the Batterystats service.
     *
     * @param context  the context
     * @param fileName The name of the file to write the output info
     * @return The output of the dump
     */
    public static String dump(final Context context, final String fileName) {
        // fileName is resolved relative to the app's files directory.
        final File mDumpFile = new File(context.getFilesDir(), fileName);
        final IBinder mBatteryStatsService = getBatteryStatsServiceAsBinder();
        // Without a binder the method returns an empty string and ServiceDumpAccess is never
        // called.
        if(mBatteryStatsService == null) {
            Timber.d("getBatteryStatsServiceAsBinder failed");
            return "";
        }

        return ServiceDumpAccess.dump(mBatteryStatsService, mDumpFile);
    }

    /**
     * Returns the binder of the batterystats service.
     *
     * @return the system server batterystats service binder
     */
    private static IBinder getBatteryStatsServiceAsBinder() {
        // Stays null if any reflective step fails. dump() checks for null before using it.
        IBinder mBatteryStatsServiceAsBinder = null;
        try {
            final Class<?> mServiceManagerClass = Class.forName("android.os.ServiceManager");
            final Method mGetServiceMethod = mServiceManagerClass.getDeclaredMethod("getService", String.class);
            if (!mGetServiceMethod.isAccessible()) {
                mGetServiceMethod.setAccessible(true);
            }

            mBatteryStatsServiceAsBinder = (IBinder) mGetServiceMethod.invoke(null, "batterystats");
        } catch (final ClassNotFoundException e) {
            Timber.e(e, "getBatteryStatsServiceAsBinder: ClassNotFoundException");
        } catch (final IllegalAccessException e) {
            Timber.e(e, "getBatteryStatsServiceAsBinder: IllegalAccessException");
        } catch (final InvocationTargetException e) {
            Timber.e(e, "getBatteryStatsServiceAsBinder: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (final NoSuchMethodException e) {
            Timber.e(e, "getBatteryStatsServiceAsBinder: NoSuchMethodException");
        }

        return mBatteryStatsServiceAsBinder;
    }
}
