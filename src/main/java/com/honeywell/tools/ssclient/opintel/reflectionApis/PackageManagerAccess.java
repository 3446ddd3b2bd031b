/*
 * Reaches the package manager service through reflection. A private helper fetches the package
 * binder from the hidden ServiceManager and wraps it with IPackageManager.Stub.asInterface. The
 * public methods use that proxy and return a default when it is null. The permission methods look
 * up a method by name and exact parameter types on the proxy's runtime class, then call it with
 * the calling user id. Package size is read asynchronously: an IPackageStatsObserver fills a
 * one-slot array and counts down a latch that the caller waits on for up to ten seconds.
 */
package com.honeywell.tools.ssclient.opintel.reflectionApis;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.honeywell.tools.ssclient.opintel.storage.LocalStorageStats;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/***
 * A wrapper for accessing, calling and returning values from the package manager service
 * with Java.lang.Reflection API
 */
public final class PackageManagerAccess {
    /**
     * This method grabs an instance of package manager service at hidden api function ServiceManager.getService("package")
     * @return IPackageManager instance, or null
     */
    private static Object getPackageManagerService() {
        // Stays null on any caught failure. The binder and proxy are fetched again on every call;
        // nothing is cached.
        Object pms = null;
        try  {
            //HiddenApi - static reflection only
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClass.getDeclaredMethod("getService", String.class);
            if (!getService.isAccessible())
                getService.setAccessible(true);
            // getService is static, so it is invoked with a null receiver. The binder it returns
            // is then wrapped into an interface proxy.
            IBinder ibs = (IBinder)getService.invoke(null,"package");

            // The nested class name uses $ because Class.forName expects binary names for inner
            // classes.
            Class<?> stubClass =
                    Class.forName("android.content.pm.IPackageManager" + "$" + "Stub");
            Method asInterface = stubClass.getDeclaredMethod("asInterface",IBinder.class);
            if (!asInterface.isAccessible())
                asInterface.setAccessible(true);
            // asInterface is static as well. Its result is the IPackageManager view of the binder,
            // kept as a plain Object.
            pms = asInterface.invoke(null,ibs);
        } catch (ClassNotFoundException e) {
            Timber.e(e,"getPackageManagerService: ClassNotFoundException");
        } catch (IllegalAccessException e) {
            Timber.e(e,"getPackageManagerService: IllegalAccessException");
        } catch (InvocationTargetException e) {
            Timber.e(e,"getPackageManagerService: InvocationTargetException");
            Timber.e(e, "getCause %s",  e.getCause().toString());
            Timber.e(e, "getTargetException %s", e.getTargetException().toString());
        } catch (NoSuchMethodException e) {
            Timber.e(e,"getPackageManagerService: NoSuchMethodException");
        }
        return pms;
    }

    /**
     * Calls PackageManager method
     * int  getPermissionFlags(String permission,
     *             String packageName,
     *             int userId)
     * @param name
     * @param packageName
     * @return int
     */
    public static int getPermissionFlags(final String name, final String packageName) {
        // 0 serves as the failure value, so a caller cannot distinguish "no flags set" from a
        // failed lookup.
        int retvalue = 0;

        Object pms = getPackageManagerService();
        if(pms == null) {
            return retvalue;
        }

        int userId=UserHandleAccess.getCallingUserId();
        try {
            //HiddenApi - static reflection only
            Class<?> sClass = pms.getClass();
            // Only the proxy's concrete class is searched, for the exact (String, String, int)
            // signature. A mismatch logs NoSuchMethodException and returns 0.
            Method getPermissionFlags = sClass.getDeclaredMethod("getPermissionFlags", String.class,String.class,int.class);
            if (!getPermissionFlags.isAccessible())
                getPermissionFlags.setAccessible(true);
            // Arguments follow the hidden signature: permission name first, then package name,
            // then user id.
            retvalue = (int)getPermissionFlags.invoke(pms,name,packageName,userId);

        } catch (InvocationTargetException e) {
            Timber.e(e,"getPermissionFlags: InvocationTargetException");
            Timber.e("getCause %s",  e.getCause().toString());
            Timber.e(e, "getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e,"getPermissionFlags: IllegalAccessException");
        } catch (NoSuchMethodException e) {
            Timber.e(e,"getPermissionFlags: NoSuchMethodException");
        }
        return retvalue;
    }

    /**
     * Calls PackageManager method
     * void grantRuntimePermission(String packageName, String permissionName, int userId)
     * @param packageName
     * @param permissionName
     */
    public static void grantRuntimePermission(final String packageName, final String permissionName) {
        // There is no success signal. A null service returns silently and other failures are only
        // logged, so callers cannot tell whether the grant happened.
        Object pms = getPackageManagerService();
        if(pms == null) {
            return;
        }

        int userId=UserHandleAccess.getCallingUserId();
        try {
            //HiddenApi - static reflection only
            Class<?> sClass = pms.getClass();
            Method grantRuntimePermission = sClass.getDeclaredMethod("grantRuntimePermission", String.class,String.class,int.class);
            if (!grantRuntimePermission.isAccessible())
                grantRuntimePermission.setAccessible(true);
            // The argument order differs from getPermissionFlags: the package name comes before
            // the permission name here.
            grantRuntimePermission.invoke(pms,packageName,permissionName,userId);
        } catch (InvocationTargetException e) {
            Timber.e(e,"grantRuntimePermission: InvocationTargetException");
            Timber.e("getCause %s",  e.getCause().toString());
            Timber.e(e, "getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e,"grantRuntimePermission: IllegalAccessException");
        } catch (NoSuchMethodException e) {
            Timber.e(e,"grantRuntimePermission: NoSuchMethodException");
        }
    }

    /**
     * Calls PackageManager method
     * void updatePermissionFlags (String permissionName,
     *             String packageName,
     *             int flagMask,
     *             int flagValues,
     *             int userId)
     * @param name
     * @param packageName
     * @param flagMask
     * @param flagValues
     */
    public static void updatePermissionFlags(final String name, final String packageName, final int flagMask,final int flagValues) {
        // As with the grant, a null service returns silently and caught failures are only logged,
        // so no outcome reaches the caller.
        Object pms = getPackageManagerService();
        if(pms == null) {
            return;
        }

        int userId=UserHandleAccess.getCallingUserId();

        try {
            //HiddenApi - static reflection only
            Class<?> sClass = pms.getClass();
            // The lookup requires the exact five-parameter signature of String, String and three
            // ints.
            Method updatePermissionFlags = sClass.getDeclaredMethod("updatePermissionFlags", String.class,String.class,int.class,int.class,int.class);
            if (!updatePermissionFlags.isAccessible())
                updatePermissionFlags.setAccessible(true);
            // Arguments are passed in the same order as that signature, with the calling user id
            // last.
            updatePermissionFlags.invoke(pms,name,packageName,flagMask,flagValues,userId);

        } catch (InvocationTargetException e) {
            Timber.e(e,"updatePermissionFlags: InvocationTargetException");
            Timber.e("getCause %s",  e.getCause().toString());
            Timber.e(e, "getTargetException %s", e.getTargetException().toString());
        } catch (IllegalAccessException e) {
            Timber.e(e,"updatePermissionFlags: IllegalAccessException");
        } catch (NoSuchMethodException e) {
            Timber.e(e,"updatePermissionFlags: NoSuchMethodException");
        }
    }

    /**
     * Calls PackageManager method to retrieve package's size
     * @param packageName Name of package to be measured
     * @return Storage stats of the package; empty stats on failure or on API 26 and above
     */
    public static LocalStorageStats getPackageSizeInfo(final String packageName) {
        // From Android O onward, empty stats are returned at once without contacting the service.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new LocalStorageStats();
        }

        Object pms = getPackageManagerService();
        if(pms == null) {
            return new LocalStorageStats();
        }
        // Size is measured for this process's own user through myUserId. The permission methods
        // use the calling user id instead.
        int userId = UserHandleAccess.myUserId();

            try {
                // A one-element array lets the anonymous observer, which can only capture
                // effectively final locals, hand its result back to this thread.
                final LocalStorageStats[] result = new LocalStorageStats[1];
                Method m = pms.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
                if (!m.isAccessible())
                    m.setAccessible(true);

                //invoking the method and waiting for result
                final CountDownLatch countDownLatch = new CountDownLatch(1);

                // The result arrives through onGetStatsCompleted, which may run after invoke
                // returns, so the caller waits on the latch below.
                m.invoke(pms, packageName, userId, new IPackageStatsObserver.Stub(){
                    @Override
                    public void onGetStatsCompleted(final PackageStats pStats,  boolean succeeded) throws RemoteException {
                       // Measured stats are stored only when succeeded is true, empty stats otherwise;
                       // the latch is released in both cases so the waiting thread never hangs on a failed measurement.
                       if(succeeded)
                           result[0] = new LocalStorageStats(pStats);
                       else
                           result[0] = new LocalStorageStats();
                       countDownLatch.countDown();
                   }
                });

                // Waits at most 10 seconds and then overwrites the slot with empty stats. For
                // example, a callback arriving after 12 seconds still writes result[0], but this
                // method has already returned the empty object.
                if(countDownLatch.await(10,TimeUnit.SECONDS) == false){
                    result[0] = new LocalStorageStats();
                }
                // After a successful await, the latch guarantees that the observer's write to
                // result[0] before countDown is visible to this thread.
                return result[0];
            } catch (InvocationTargetException e) {
                Timber.e(e,"getPackageSizeInfo: InvocationTargetException");
                Timber.e("getCause %s",  e.getCause().toString());
                Timber.e(e, "getTargetException %s", e.getTargetException().toString());
                // Every failure path returns a fresh empty LocalStorageStats, never null.
                return new LocalStorageStats();
            } catch (IllegalAccessException e) {
                Timber.e(e,"getPackageSizeInfo: IllegalAccessException");
                return new LocalStorageStats();
            } catch (NoSuchMethodException e) {
                Timber.e(e,"getPackageSizeInfo: NoSuchMethodException");
                return new LocalStorageStats();
            } catch (InterruptedException e) {
                // An interrupted wait is handled like a timeout: it is logged and empty stats are
                // returned.
                Timber.e(e,"getPackageSizeInfo: InterruptedException");
                return new LocalStorageStats();
            }
        }
}
