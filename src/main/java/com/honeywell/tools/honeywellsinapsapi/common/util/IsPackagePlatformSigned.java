/*
 * Decides whether an installed, enabled package is signed with the same certificate as the
 * "android" system package. The public check first tests the caller, the context and the package
 * name, then looks up the package's ApplicationInfo. It then hands off to isSignedByPlatformCert,
 * which compares the two signature lists that PackageIdentityUtils returns. A rejected caller, a
 * missing package, a disabled app or an empty signature list all yield false.
 */
package com.honeywell.tools.honeywellsinapsapi.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.honeywell.tools.honeywellsinapsapi.Base;

import java.util.List;

public final class IsPackagePlatformSigned extends Base {

    private static final boolean DBG = false;

    private IsPackagePlatformSigned() {
    }

    public static boolean isPackagePlatformSigned(Object override, Context context, String packageName) {
        if (isCallerNotSinapsApi(override)) {
            return false;
        }
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo =
                    packageManager.getApplicationInfo(packageName, 0);
            if (appInfo == null) {
                return false;
            }

            // Because && short-circuits, a disabled package returns false before any signatures
            // are read.
            return (appInfo != null)
                    && appInfo.enabled
                    && isSignedByPlatformCert(packageName, packageManager);
        } catch (PackageManager.NameNotFoundException ignored) {
            // Not installed.
            return false;
        }
    }

    private static List<Signature> getSystemSignature(PackageManager manager) {
        return PackageIdentityUtils.getSignaturesForPackage("android", manager);
    }

    private static boolean isSignedByPlatformCert(String packageName, PackageManager manager) {
        List<Signature> packageSignatures =
                PackageIdentityUtils.getSignaturesForPackage(packageName, manager);
        // PackageIdentityUtils returns an empty list when the package lookup fails, so this also
        // covers a package that disappeared after the first lookup.
        if (packageSignatures.size() == 0) {
            return false;
        }

        List<Signature> systemSignatures = getSystemSignature(manager);
        if (systemSignatures.size() == 0) {
            return false;
        }

        // One shared certificate is enough: a package with two signers matches when either of them
        // equals any platform signature.
        for (Signature piece : packageSignatures) {
            for (Signature platformPiece : systemSignatures) {
                if (piece.equals(platformPiece)) {
                    return true;
                }
            }
        }

        return false;
    }
}
