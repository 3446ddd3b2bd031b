package com.honeywell.tools.ssclient.dropbox.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Tells whether an installed package is signed with the platform's certificate.
 */
public final class IsPackageSigned {

    private IsPackageSigned() {
    }

    /**
     * True only if the package is installed and its signatures match those of the "android"
     * package.
     */
    public static boolean isPackagePlatformSigned(final Context context, final String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        return context.getPackageManager().checkSignatures("android", packageName) == PackageManager.SIGNATURE_MATCH;
    }
}
