/*
 * Installs an APK file through a PackageInstaller session and blocks the calling thread until a
 * result arrives or a size-based timeout passes. install() first reads the archive's package name
 * and version code and compares them with an installed copy, returning -1 for the same version or
 * -25 for an older archive. Integer.MAX_VALUE from that check means go ahead. installPackage()
 * registers a broadcast receiver and a session callback, streams the file into a new session,
 * commits it, then waits on a one-count latch. Before Android 14 the receiver supplies the status
 * and from Android 14 onFinished does; both listeners are removed afterwards.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * APK package installation helper class.
 */
public class InstallPackage {
    /**
     * Action of the broadcast sent through the commit's PendingIntent; the receiver's filter
     * matches only this action.
     */
    private static final String BROADCAST_ACTION_INSTALL_APK = "com.honeywell.tools.ssclient.ACTION_INSTALL_APK";

    /**
     * The receiver is registered with this permission, so only a sender holding INSTALL_PACKAGES
     * can reach it.
     */
    private static final String BROADCAST_SENDER_PERMISSION = "android.permission.INSTALL_PACKAGES";

    // Minimum install wait time in seconds
    private static final int MINIMUM_WAIT_TIME = 90;

    /**
     * Codes this class adds beside PackageInstaller statuses: 10000 when the latch is not released
     * within mWaitTime, 10001 when the session fails, onFinished reports failure or a broadcast
     * lacks a status extra, and 10002 when the wait is interrupted.
     */
    public static final int INSTALL_TIMEOUT = 10000;
    public static final int INSTALL_PACKAGE_INSTALLER_FAILURE = 10001;
    public static final int INSTALL_FAILURE_EXCEPTION = 10002;

    // Returned once the session has been committed and the result is pending
    private static final int INSTALL_IN_PROGRESS = Integer.MAX_VALUE - 2;

    private final Context mContext;
    private final PackageManager mPm;
    private final Uri mApkURI;
    private final String mApkAbsolutePath;
    /**
     * Counted down once, by onFinished from Android 14 and by the receiver before it;
     * installPackage awaits it.
     */
    private final CountDownLatch mCountDownLatch;
    /**
     * Written by onFinished on the callback thread and read only after await returns true; the
     * latch orders that write before the read.
     */
    private int mPackageManagerReturnCode = INSTALL_PACKAGE_INSTALLER_FAILURE;
    /**
     * Seconds to wait for the install result, never below MINIMUM_WAIT_TIME.
     */
    private final long mWaitTime;

    /**
     * Set only when the archive parses; otherwise it stays null, and getInstallPackageName returns
     * it as is.
     */
    private String mInstallPackageName;

    /**
     * -1 until createSession returns; both listeners compare against it from other threads, hence
     * volatile.
     */
    private volatile int mSessionId = -1;

    /**
     * Thread whose looper the session callback is registered on; installPackage quits it after the
     * wait.
     */
    private HandlerThread mRegisterCallbackThread;

    private final OpIntelAppSettings.DeviceType mDeviceType;

    PackageInstaller.SessionCallback sessionCallback = new PackageInstaller.SessionCallback() {
        @Override
        public void onCreated(final int sessionId) {
            Timber.d("Session created: %d", sessionId);
        }

        @Override
        public void onBadgingChanged(final int sessionId) {
            Timber.d("Badging changed: %d", sessionId);
        }

        @Override
        public void onActiveChanged(final int sessionId, final boolean active) {
            Timber.d("Active changed: %d, active: %b", sessionId, active);
        }

        @Override
        public void onProgressChanged(final int sessionId, final float progress) {
            Timber.d("Progress changed: %d, progress: %f", sessionId, progress);
        }

        @Override
        public void onFinished(final int sessionId, final boolean success) {
            // Other sessions are ignored, and older releases take the result from the broadcast.
            if (sessionId != mSessionId || Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return;
            }
            // Both outcomes release the latch; a failure is reported as
            // INSTALL_PACKAGE_INSTALLER_FAILURE rather than as a PackageInstaller status.
            if (success) {
                mPackageManagerReturnCode = PackageInstaller.STATUS_SUCCESS;
                Timber.d("Installation succeeded: %d", sessionId);
                mCountDownLatch.countDown();
            } else {
                mPackageManagerReturnCode = INSTALL_PACKAGE_INSTALLER_FAILURE;
                Timber.d("Installation failed: %d", sessionId);
                mCountDownLatch.countDown();
            }
        }
    };

    public InstallPackage(final Context context, final File packageToInstall) {
        mContext = context;
        mPm = mContext.getPackageManager();
        mApkURI = Uri.fromFile(packageToInstall);
        mApkAbsolutePath = packageToInstall.getAbsolutePath();
        mCountDownLatch = new CountDownLatch(1);
        // The cast requires the application context to be SSClientApp; the device type read here
        // decides the originating-UID setting later.
        OpIntelAppSettings opIntelAppSettings = ((SSClientApp) mContext.getApplicationContext())
                .getApplicationComponent().provideOpIntelAppSettings();

        mDeviceType = opIntelAppSettings.getDeviceType();

        // Whole megabytes, truncated: a 25 MB file gives a 250 s wait, while a 3 MB file gives 30
        // s and is raised to the 90 s floor; any file under 1 MB counts as 0.
        final long fileSizeInMB = packageToInstall.length() / (1024 * 1024);
        Timber.d("fileSizeInMB %d", fileSizeInMB);
        mWaitTime = Math.max(MINIMUM_WAIT_TIME, (fileSizeInMB * 10));
        Timber.d("mWaitTime %d", mWaitTime);
    }

    public InstallPackage(final Context context, final String filename) {
        this(context, new File(filename));
    }

    public InstallPackage(final Context context, final String foldername, final String filename) {
        this(context, new File(foldername, filename));
    }

    public InstallPackage(final Context context, final File foldername, final String filename) {
        this(context, new File(foldername, filename));
    }

    public int install() {

        // Check if the same or a higher version is already installed
        int installResult = isApkInstalled();
        // -1 (same version) and -25 (older archive) are returned as they are; only
        // Integer.MAX_VALUE leads to an actual install.
        if (installResult != Integer.MAX_VALUE) {
            return installResult;
        }

        return installPackage();
    }

    public String getInstallPackageName() {
        return mInstallPackageName;
    }

    private int isApkInstalled() {

        // A file that cannot be parsed gives null, and the install is then still attempted rather
        // than refused.
        final PackageInfo pkgInfo = mPm.getPackageArchiveInfo(mApkAbsolutePath, PackageManager.GET_ACTIVITIES);

        if (pkgInfo == null) {
            return Integer.MAX_VALUE;
        }

        mInstallPackageName = pkgInfo.applicationInfo.packageName;
        final String packageVersion = pkgInfo.versionName;
        final int versionCode = pkgInfo.versionCode;
        Timber.d("install APK packageName %s, versionCode %d", mInstallPackageName, versionCode);
        if ((mInstallPackageName == null) || (packageVersion == null)) {
            return Integer.MAX_VALUE;
        }

        final List<PackageInfo> packages = mPm.getInstalledPackages(0);

        for (final PackageInfo packageInfo : packages) {
            final String packageName = packageInfo.packageName;

            if (packageName != null) {
                // The first installed package with this name and a non-null versionName decides
                // the result.
                if ((packageInfo.versionName != null) && packageName.equals(mInstallPackageName)) {
                    Timber.d("Device installed APK versionCode: %d", packageInfo.versionCode);
                    final int existingVersionCode = packageInfo.versionCode;

                    // Example: archive versionCode 12 against installed 12 returns -1, against
                    // installed 13 returns -25, and against installed 11 returns
                    // Integer.MAX_VALUE, which lets install() proceed.
                    if (versionCode == existingVersionCode) {
                        return -1;
                    }

                    // we cannot downgrade installed APK (-25: version downgrade failure)
                    return existingVersionCode > versionCode
                            ? -25
                            : Integer.MAX_VALUE;
                }
            }
        }

        return Integer.MAX_VALUE;
    }

    private int installPackage() {
        int result = INSTALL_PACKAGE_INSTALLER_FAILURE;

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION_INSTALL_APK);
        final PackageInstallerReceiver packageInstallerReceiver = new PackageInstallerReceiver();
        // The receiver is registered before the session is committed, so a result broadcast cannot
        // arrive before anything listens.
        mContext.registerReceiver(
                packageInstallerReceiver,
                intentFilter,
                BROADCAST_SENDER_PERMISSION,
                null,
                Context.RECEIVER_EXPORTED);

        try {
            // Any other return means the session failed before commit; result then keeps
            // INSTALL_PACKAGE_INSTALLER_FAILURE and no wait happens.
            int sessionInstallResult = packageInstallerSessionInstall(mApkURI);

            if (sessionInstallResult == INSTALL_IN_PROGRESS) {
                // mWaitTime is in seconds; false from await means neither listener counted down in
                // time.
                if (mCountDownLatch.await(mWaitTime, TimeUnit.SECONDS)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        result = packageInstallerReceiver.getPackageManagerReturnCode();
                    } else {
                        result = mPackageManagerReturnCode;
                    }
                    Timber.d("result %d", result);
                } else {
                    result = INSTALL_TIMEOUT;
                }
            }
        } catch (final InterruptedException e) {
            result = INSTALL_FAILURE_EXCEPTION;
            Timber.e(e);
        } finally {
            // Both listeners are registered on every release, so both are dropped here.
            mContext.unregisterReceiver(packageInstallerReceiver);
            // Unregistering the callback and quitting the thread happen on every path, including
            // after a failed session or a timeout.
            final PackageInstaller packageInstaller = mContext.getPackageManager().getPackageInstaller();
            packageInstaller.unregisterSessionCallback(sessionCallback);
            if (mRegisterCallbackThread != null) {
                mRegisterCallbackThread.quitSafely();
            }
        }

        return result;
    }

    /**
     * Returns INSTALL_IN_PROGRESS once the session is committed, or
     * INSTALL_PACKAGE_INSTALLER_FAILURE after abandoning the session on an IOException.
     */
    private int packageInstallerSessionInstall(final Uri packageURI) {
        final PackageManager packageManager = mContext.getPackageManager();
        final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);

        // Every device type other than CT50 sets the originating UID to -1.
        if (mDeviceType != OpIntelAppSettings.DeviceType.DEVICE_TYPE_CT50) {
            params.setOriginatingUid(-1);
        }

        final PackageInstaller packageInstaller = packageManager.getPackageInstaller();

        HandlerThread registerCallbackThread = new HandlerThread("RegisterCallbackThread");
        registerCallbackThread.start();
        mRegisterCallbackThread = registerCallbackThread;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler registerCallbackHandler = new Handler(registerCallbackThread.getLooper());

        // The executor posts the registration to the handler thread, so registerSessionCallback
        // runs there. The callback then gets that thread's looper rather than the caller's, and
        // the caller will block on the latch.
        executor.execute(() -> registerCallbackHandler.post(
                () -> packageInstaller.registerSessionCallback(sessionCallback)
        ));
        // shutdown still lets the one queued task run, then lets the executor's thread end.
        executor.shutdown();

        PackageInstaller.Session session = null;
        try {
            // Collect APK file path
            final String apkPath = packageURI.getPath();
            final File apkFile = new File(apkPath);

            // Create an install session
            final int sessionId = packageInstaller.createSession(params);
            // Stored before commit so onFinished and the receiver can match results to this
            // session.
            mSessionId = sessionId;

            // The number of bytes to be loaded into memory per read
            final byte[] data = new byte[65536];

            // Open the session
            session = packageInstaller.openSession(sessionId);

            // Open an APK file input stream
            final InputStream inputStream = new FileInputStream(apkFile);

            // Create a PackageInstaller session for file IO (streaming)
            final OutputStream outputStream;
            try {
                // The stream length is the file size. If opening fails, the input stream is closed
                // here because the finally below covers only the copy loop.
                outputStream = session.openWrite("PackageInstaller", 0, apkFile.length());
            } catch (final IOException e) {
                IoUtils.closeQuietly(inputStream);
                throw e;
            }

            // Read each APK file data
            try {
                while (true) {
                    final int bytesRead = inputStream.read(data);
                    if (bytesRead == -1) {
                        break;
                    }
                    // Write data to an installation session
                    outputStream.write(data, 0, bytesRead);
                }
                // Flush the written data to disk
                session.fsync(outputStream);
            } finally {
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(outputStream);
            }

            final Intent intent = new Intent(BROADCAST_ACTION_INSTALL_APK);

            final PendingIntent pendingIntent;
            // The pending intent mutability flags are required for api >= 31
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // The session ID doubles as the request code, giving each session its own
                // PendingIntent. It is mutable before Android 14 so the status and session ID
                // extras can be filled in for the receiver.
                pendingIntent = PendingIntent.getBroadcast(mContext, sessionId, intent, PendingIntent.FLAG_MUTABLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Immutable from Android 14, where the result is taken from onFinished rather than
                // from broadcast extras.
                pendingIntent = PendingIntent.getBroadcast(mContext, sessionId, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                // Before Android 12 no mutability flag is needed; FLAG_UPDATE_CURRENT replaces the
                // extras of a matching existing PendingIntent.
                pendingIntent = PendingIntent.getBroadcast(mContext, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Commit the session (this actually installs it).
            session.commit(pendingIntent.getIntentSender());
        } catch (final IOException e) {
            Timber.e(e);
            if (session != null) {
                session.abandon();
            }
            return INSTALL_PACKAGE_INSTALLER_FAILURE;
        } finally {
            // Runs on every path, after commit or abandon, closing this app's handle on the
            // session.
            IoUtils.closeQuietly(session);
        }

        // Not a final result: installPackage then waits on the latch for the status.
        return INSTALL_IN_PROGRESS;
    }

    /**
     * Package installer broadcast receiver.
     */
    private class PackageInstallerReceiver extends BroadcastReceiver {
        private static final boolean DBG = false;
        /**
         * 0 until a matching broadcast arrives; read only after the latch is released, before
         * Android 14.
         */
        private int mPackageManagerReturnCode;

        PackageInstallerReceiver() {
        }

        int getPackageManagerReturnCode() {
            return mPackageManagerReturnCode;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A broadcast without EXTRA_STATUS is recorded as INSTALL_PACKAGE_INSTALLER_FAILURE.
            // Only the broadcast of this session counts, as in onFinished.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    && intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1) == mSessionId) {
                Timber.d("onReceive %d", intent.getIntExtra(PackageInstaller.EXTRA_STATUS, INSTALL_PACKAGE_INSTALLER_FAILURE));
                mPackageManagerReturnCode = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, INSTALL_PACKAGE_INSTALLER_FAILURE);
                mCountDownLatch.countDown();
            }
        }
    }
}
