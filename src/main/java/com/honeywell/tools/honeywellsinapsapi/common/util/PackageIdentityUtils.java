package com.honeywell.tools.honeywellsinapsapi.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Class to read a package's signing certificates.
 */
final class PackageIdentityUtils {

    private PackageIdentityUtils() {

    }

    /**
     * Returns the signatures used to sign the given package.
     *
     * @param pkg packageName of the package to inspect
     * @param packageManager the PackageManager
     * @return the package's signatures, or an empty list if the package is not found
     */
    static List<Signature> getSignaturesForPackage(
            String pkg, PackageManager packageManager) {
        try {
            return getImpl().getSignaturesForPackage(pkg, packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Could not get signatures for package");
            return new ArrayList<>();
        }
    }

    private static SignaturesCompat getImpl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new Api28Implementation();
        } else {
            return new Pre28Implementation();
        }
    }

    static class Pre28Implementation implements SignaturesCompat {

        /**
         * Returns the signatures used to sign the provided package.
         */
        @SuppressLint("PackageManagerGetSignatures")
        @Override
        public List<Signature> getSignaturesForPackage(String pkg, PackageManager packageManager)
                throws PackageManager.NameNotFoundException {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            List<Signature> signatures = new ArrayList<>(packageInfo.signatures.length);
            signatures.addAll(Arrays.asList(packageInfo.signatures));
            return signatures;
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    static class Api28Implementation implements SignaturesCompat {

        /**
         * Returns the signatures used to sign the provided package.
         */
        @Override
        public List<Signature> getSignaturesForPackage(String pkg, PackageManager packageManager)
                throws PackageManager.NameNotFoundException {
            final SigningInfo signingInfo =
                    packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
            final List<Signature> signatures;
            if (signingInfo.hasMultipleSigners()) {
                signatures = new ArrayList<>(Arrays.asList(signingInfo.getApkContentsSigners()));
            } else {
                signatures = new ArrayList<>(1);
                signatures.add(signingInfo.getSigningCertificateHistory()[0]);
            }
            return signatures;
        }
    }

    interface SignaturesCompat {
        /**
         * Returns the signatures used to sign the provided package.
         */
        List<Signature> getSignaturesForPackage(
                String pkg, PackageManager packageManager) throws PackageManager.NameNotFoundException;
    }
}
