/*
 * Lists three job-scheduling API levels, newest first, each with flags for execution windows, flex
 * and transient jobs. getDefault tries V_26, V_24 and V_21 in that order. It returns the first
 * level whose isSupported check passes and which JobConfig reports as enabled. isSupported pairs
 * an SDK version floor with a package manager query showing that PlatformJobService resolves; V_24
 * and V_21 also require the service to declare the job-binding permission. getProxy lazily builds
 * and caches one JobProxy per constant, and invalidateCachedProxy clears it so the next call
 * rebuilds it.
 */
package com.honeywell.tools.ssclient.opintel.job;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.honeywell.tools.ssclient.opintel.job.v21.JobProxy21;
import com.honeywell.tools.ssclient.opintel.job.v21.PlatformJobService;
import com.honeywell.tools.ssclient.opintel.job.v24.JobProxy24;
import com.honeywell.tools.ssclient.opintel.job.v26.JobProxy26;

import java.util.List;

/**
 * Job API levels, which handle the instantiation of
 * {@link com.honeywell.tools.ssclient.opintel.job.JobProxy}
 */
public enum JobApi {
    /**
     * Flags in order are execution window, flex support and transient jobs; only V_26 supports
     * transient jobs and only V_21 has flex support.
     */
    V_26(true, false, true),
    V_24(true, false, false),
    V_21(true, true, false);

    private static final String JOB_SCHEDULER_PERMISSION = "android.permission.BIND_JOB_SERVICE";

    private final boolean mSupportsExecutionWindow;
    private final boolean mFlexSupport;
    private final boolean mSupportsTransientJobs;
    /**
     * Enum constants are singletons, so this cache is shared process-wide, and the Context passed
     * on the first getProxy call decides how the proxy is built.
     */
    private volatile JobProxy mCachedProxy;

    JobApi(boolean supportsExecutionWindow, boolean flexSupport, boolean supportsTransientJobs) {
        mSupportsExecutionWindow = supportsExecutionWindow;
        mFlexSupport = flexSupport;
        mSupportsTransientJobs = supportsTransientJobs;
    }

    boolean supportsExecutionWindow() {
        return mSupportsExecutionWindow;
    }

    boolean isFlexSupport() {
        return mFlexSupport;
    }

    boolean supportsTransientJobs() {
        return mSupportsTransientJobs;
    }

    public boolean isSupported(Context context) {
        switch (this) {
            case V_26:
                // Unlike the lower levels, V_26 needs the service to resolve but does not check
                // its declared permission.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isServiceEnabled(context, PlatformJobService.class);

            case V_24:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                        isServiceEnabledAndHasPermission(context, PlatformJobService.class, JOB_SCHEDULER_PERMISSION);

            case V_21:
                // V_21 requires Android L (API 21) or later.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        isServiceEnabledAndHasPermission(context, PlatformJobService.class, JOB_SCHEDULER_PERMISSION);

            // This is unreachable with the three current constants; a new constant needs a case
            // here and in createProxy, or it throws.
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    private JobProxy createProxy(Context context) {
        switch (this) {
            case V_26:
                return new JobProxy26(context);
            case V_24:
                return new JobProxy24(context);
            case V_21:
                return new JobProxy21(context);

            default:
                throw new IllegalStateException("not implemented");
        }
    }

    /**
     * The method is synchronized so two threads cannot both see null and build two proxies. Later
     * calls ignore their context and return the cached proxy.
     */
    synchronized JobProxy getProxy(Context context) {
        if (mCachedProxy == null) {
            mCachedProxy = createProxy(context);
        }
        return mCachedProxy;
    }

    public synchronized void invalidateCachedProxy() {
        mCachedProxy = null;
    }

    private boolean isServiceEnabled(Context context, Class<? extends Service> service) {
        try {
            Intent intent = new Intent(context, service);
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, 0);
            // A null or empty result means the service is not enabled, and any exception from the
            // package manager also gives false.
            return resolveInfos != null && !resolveInfos.isEmpty();
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean isServiceEnabledAndHasPermission(Context context, Class<? extends Service> service, String permission) {
        try {
            Intent intent = new Intent(context, service);
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, 0);
            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                for (ResolveInfo info : resolveInfos) {
                    ServiceInfo serviceInfo = info.serviceInfo;
                    // This passes when any resolved entry declares exactly the given permission.
                    // An entry whose permission is null never matches, because equals is called on
                    // the argument.
                    if (serviceInfo != null && permission.equals(serviceInfo.permission)) {
                        return true;
                    }
                }

                return false;
            } else {
                return false;
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    private boolean isBroadcastEnabled(Context context, Class<? extends BroadcastReceiver> receiver) {
        try {
            Intent intent = new Intent(context, receiver);
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            return resolveInfos != null && !resolveInfos.isEmpty();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * For example, on an Android N device V_26 fails its SDK check, so V_24 is returned if its
     * service holds the permission and JobConfig enables it; otherwise V_21 is tried.
     */
    public static JobApi getDefault(Context context) {
        if (V_26.isSupported(context) && JobConfig.isApiEnabled(V_26)) {
            return V_26;
        }
        if (V_24.isSupported(context) && JobConfig.isApiEnabled(V_24)) {
            return V_24;
        }
        if (V_21.isSupported(context) && JobConfig.isApiEnabled(V_21)) {
            return V_21;
        }

        // This is reached both when levels are disabled in JobConfig and when none passes
        // isSupported, such as below API 21.
        throw new IllegalStateException("All supported APIs are disabled");
    }
}
