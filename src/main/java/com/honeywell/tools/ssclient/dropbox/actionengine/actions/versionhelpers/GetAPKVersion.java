/*
 * Looks up the versionName of one installed package through the package manager, returning
 * FAILURE_STRING when the package is missing, has no versionName, or the lookup throws.
 */
package com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers;

import android.content.Context;
import android.content.pm.PackageInfo;

import timber.log.Timber;

public class GetAPKVersion implements GetVersion {
    private Context mContext;
    private String mPackageName;

    GetAPKVersion(final Context context, final String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    @Override
    public String getVersion() {
        String versionName = FAILURE_STRING;
        // Every exception is caught, including a missing package or a null Context, so callers
        // always receive a non-null string.
        try {
            final PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mPackageName, 0);
            versionName = packageInfo.versionName != null ? packageInfo.versionName : FAILURE_STRING;
        } catch (Exception exception) {
            Timber.e(exception);
        }
        return versionName;
    }
}
