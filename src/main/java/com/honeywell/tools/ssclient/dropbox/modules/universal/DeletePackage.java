/*
 * Uninstalls one package by calling PackageManager's deletePackage through reflection and blocking
 * until a PackageDeleteObserver reports back. delete() first scans installed packages and returns
 * DELETE_SUCCEEDED (1) without calling anything when the name is absent. Otherwise the caller
 * waits on the observer's monitor, which packageDeleted also locks. It gets back the package
 * manager's return code, Integer.MAX_VALUE - 1 on timeout, or Integer.MAX_VALUE when reflection or
 * the wait throws.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import timber.log.Timber;

/**
 * APK package deletion helper class.
 */
public class DeletePackage {
    /**
     * Compared with the reported return code to mark success, and also passed as the int argument
     * of deletePackage.
     */
    private final int DELETE_SUCCEEDED = 1;

    private final Context mContext;
    private final PackageManager mPm;
    private final String mDeletePackageName;
    private final PackageDeleteObserver mObserver;

    public DeletePackage(final Context context, final String deletePackageName) {
        mContext = context;
        mPm = mContext.getPackageManager();
        mDeletePackageName = deletePackageName;
        // The observer's done flag is set once and never cleared, so it reflects only the first
        // delete made through this object.
        mObserver = new PackageDeleteObserver(deletePackageName);
    }

    public int delete() {
        if (!isApkInstalled()) {
            return DELETE_SUCCEEDED;
        }

        return deletePackage(mPm, mDeletePackageName, DELETE_SUCCEEDED);
    }

    private boolean isApkInstalled() {

        final List<PackageInfo> packages = mPm.getInstalledPackages(0);
        for (final PackageInfo packageInfo : packages) {
            final String packageName = packageInfo.packageName;

            // A package whose versionName is null counts as not installed, so delete() returns
            // success without removing it.
            if ((packageName != null) && (packageInfo.versionName != null)
                    && packageName.equals(mDeletePackageName)) {
                return true;
            }
        }

        return false;
    }

    private int deletePackage(final Object packageManager, final String packageName, final int extra) {

        int result = Integer.MAX_VALUE;
        try {
            // Holding the observer's lock from invoke through wait means packageDeleted, which
            // synchronizes on the same object, cannot run its notifyAll until this thread is
            // waiting.
            synchronized (mObserver) {
                final Method deletePackage = Class.forName("android.content.pm.PackageManager")
                        .getDeclaredMethod("deletePackage", String.class, IPackageDeleteObserver.class, int.class);

                //noinspection ConstantConditions
                deletePackage.setAccessible(true);

                deletePackage.invoke(packageManager, packageName, mObserver, extra);

                // Each wait lasts up to 5 seconds and adds a full slice even after an early wake,
                // so at most 20 min / 5 s = 240 waits happen before giving up.
                final long timeout = 20 * DateUtils.MINUTE_IN_MILLIS;
                final long delayTime = 5 * DateUtils.SECOND_IN_MILLIS;
                long elapsedTime = 0;

                while (!mObserver.isDone() && (elapsedTime < timeout)) {
                    mObserver.wait(delayTime);
                    elapsedTime += delayTime;
                }

                // An unfinished observer yields Integer.MAX_VALUE - 1, kept apart from the
                // Integer.MAX_VALUE that stays in result when an exception is caught.
                result = mObserver.isDone() ? mObserver.getPackageManagerReturnCode() : Integer.MAX_VALUE - 1;
            }
        } catch (final ClassNotFoundException e) {
            Timber.e(e);
        } catch (final IllegalAccessException e) {
            Timber.e(e);
        } catch (final InterruptedException e) {
            Timber.e(e);
        } catch (final NoSuchMethodException e) {
            Timber.e(e);
        } catch (final InvocationTargetException e) {
            Timber.e(e);
            Timber.e(e, "getCause %s", e.getCause().toString());
            Timber.e(e, "getTargetException %s", e.getTargetException().toString());
        }
        return result;
    }

    class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        private final String mPackageName;
        private boolean mDone;
        private boolean mSuccess;
        private int mPackageManagerReturnCode;

        PackageDeleteObserver(final String packageName) {
            super();
            mPackageName = packageName;
            mDone = false;
            mSuccess = false;
            mPackageManagerReturnCode = Integer.MAX_VALUE;
        }

        boolean isDone() {
            return mDone;
        }

        boolean isSuccess() {
            return mSuccess;
        }

        /**
         * Get Package Manager return code.
         *
         * @return The return code from package manager.
         */
        int getPackageManagerReturnCode() {
            return mPackageManagerReturnCode;
        }

        /**
         * Triggered when package is deleted.
         *
         * @param packageName
         *            The package name.
         * @param returnCode
         *            The return code.
         */
        @Override
        public void packageDeleted(final String packageName, final int returnCode) {
            synchronized (this) {
                // mDone is set before the name check, so a mismatched name still ends the wait
                // loop. Without notifyAll, though, it is seen only at the next 5-second check, and
                // the return code stays Integer.MAX_VALUE.
                mDone = true;
                if ((packageName != null) && !packageName.equals(mPackageName)) {
                    Timber.e("Package doesn't have expected package name");
                    return;
                }

                mPackageManagerReturnCode = returnCode;
                Timber.d("Deleting package %s: %d", mPackageName, returnCode);
                if (returnCode == DELETE_SUCCEEDED) {
                    mSuccess = true;
                }
                notifyAll();
            }
        }
    }
}
