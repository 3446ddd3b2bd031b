/*
 * Grants each dangerous runtime permission that a package requests, through reflective
 * PackageManager calls, and marks each newly granted one as policy fixed.
 * grantMyRuntimePermissions loads the package's requested permissions and filters out location
 * permissions as configured, along with any that are not dangerous. It then asks
 * getPermissionGrantState whether each remaining one is already settled and grants the rest. A
 * static flag makes the whole pass run at most once per process, even when it returns early or
 * individual grants fail.
 */
package com.honeywell.tools.ssclient.opintel.runtimepermissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.honeywell.tools.ssclient.opintel.reflectionApis.PackageManagerAccess;

import java.lang.reflect.InvocationTargetException;

import timber.log.Timber;

/**
 * Ensure the runtime permissions requested by a package are granted, via reflection
 */
public final class GrantRuntimePermissions {

    /**
     * Set before any work is done, so a pass that cannot find the package or throws partway is
     * never retried.
     */
    private static boolean mPermissionsGranted;

    /**
     * Permission flags as used by the package manager
     */
    private static final int FLAG_PERMISSION_POLICY_FIXED = 1 << 2;
    private static final int FLAG_PERMISSION_SYSTEM_FIXED = 1 << 4;
    private static final int FLAG_PERMISSION_GRANTED_BY_DEFAULT = 1 << 5;


    /**
     * Returns 1 when no action is needed, 2 when policy fixed but not granted, and 0 otherwise;
     * the caller only distinguishes 1 from the rest. Example: flags 4 (policy fixed) with a
     * granted permission gives 1, the same flags while denied give 2, and flags 0 give 0 even if
     * the permission is already granted.
     */
    private static int getPermissionGrantState(PackageManager pm, String permission, String appPackageName) {
        int granted = pm.checkPermission(permission, appPackageName);
        final int permFlags =
                PackageManagerAccess.getPermissionFlags(permission, appPackageName);
        Timber.d("getPermissionGrantState: granted %d", granted);
        Timber.d("getPermissionGrantState: permFlags %d", permFlags);
        // System fixed or default granted indicates permission cannot be revoked
        if ((permFlags & (FLAG_PERMISSION_SYSTEM_FIXED | FLAG_PERMISSION_GRANTED_BY_DEFAULT)) != 0) {
            return 1;    // granted and system fixed.
        }
        // Policy fixed alone counts as settled only when checkPermission reports the permission as
        // granted.
        if ((permFlags & FLAG_PERMISSION_POLICY_FIXED) == FLAG_PERMISSION_POLICY_FIXED) {
            return (granted != PackageManager.PERMISSION_GRANTED ? 2 : 1);
        }
        else {
            return 0;
        }
    }

    /**
     * Checked reflection exceptions from PackageManagerAccess propagate and abort the remaining
     * permissions. IllegalArgumentException and SecurityException from a single grant are only
     * logged, and the loop continues.
     */
    public static void grantMyRuntimePermissions(Context context, String appPackageName, boolean useGps)
            throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {

        // Only attempt to grant permissions once
        if(mPermissionsGranted)
            return;
        mPermissionsGranted = true;
        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // An unknown package ends the pass silently, and the once-only flag stays set.
            packageInfo = pm.getPackageInfo(appPackageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // A package that requests no permissions has a null array here, not an empty one.
        if(packageInfo.requestedPermissions == null)
            return;

        Timber.d("grantMyRuntimePermissions: packageName %s", appPackageName);
        for (String runtimeProtectedPermission : packageInfo.requestedPermissions) {
            // Coarse location is always skipped; fine location is skipped unless useGps is set.
            if(runtimeProtectedPermission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                continue;
            if(runtimeProtectedPermission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && !useGps)
                continue;

            // Stays false for an unknown permission, which is logged and skipped.
            boolean shouldWeTryToGrantPermission = false;
            try {
                // Masking with PROTECTION_MASK_BASE strips the extra protection flag bits, so only
                // the base level is compared with PROTECTION_DANGEROUS.
                PermissionInfo permissionInfo =
                        pm.getPermissionInfo(runtimeProtectedPermission, 0);
                // Only dangerous permissions are granted at runtime
                shouldWeTryToGrantPermission =
                        ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                                == PermissionInfo.PROTECTION_DANGEROUS);

            } catch (PackageManager.NameNotFoundException unknownPermission) {
                Timber.e("grantMyRuntimePermissions: Unknown permission %s", runtimeProtectedPermission);
            }

            if(shouldWeTryToGrantPermission) {
                int grantState = getPermissionGrantState(pm, runtimeProtectedPermission, appPackageName);
                // Already granted, nothing to do
                if(grantState == 1) {
                    Timber.d("grantMyRuntimePermissions: granted %s", runtimeProtectedPermission);
                }
                else {
                    try {
                        // Grants first, then sets POLICY_FIXED in both mask and value, so the
                        // permission ends up granted and fixed; if the grant throws, the flag
                        // update is skipped.
                        PackageManagerAccess.grantRuntimePermission(appPackageName,
                                runtimeProtectedPermission);

                        Timber.d("grantMyRuntimePermissions: Granting permission: %s", runtimeProtectedPermission);

                        // make sure POLICY_FIXED is set
                        PackageManagerAccess.updatePermissionFlags(runtimeProtectedPermission,
                                appPackageName,
                                FLAG_PERMISSION_POLICY_FIXED,
                                FLAG_PERMISSION_POLICY_FIXED);

                    } catch (IllegalArgumentException | SecurityException allowFailure) {
                        Timber.e(allowFailure, "grantMyRuntimePermissions: failed %s permission %s", appPackageName, runtimeProtectedPermission);
                    }
                }
            }
        }
    }
}
