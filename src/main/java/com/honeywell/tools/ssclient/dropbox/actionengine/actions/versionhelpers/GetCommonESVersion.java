/*
 * Reports the version of the first package in a fixed list that is installed and has a
 * versionName, falling back to FAILURE_STRING when none qualifies.
 */
package com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GetCommonESVersion implements GetVersion {
    private Context mContext;

    GetCommonESVersion(final Context context) {
        mContext = context;
    }

    @Override
    public String getVersion() {
        String versionName = FAILURE_STRING;
        // List order sets priority: an earlier installed package wins even if a later one reports
        // a different version.
        String[] packageNames = {
                "com.honeywell.demos.scandemo",
                "com.honeywell.tools.scanwedge",
                "com.honeywell.tools.ezmenu",
                "com.honeywell.tools.xmleditor",
                "com.honeywell.tools.honeywelllauncher",
                "com.honeywell.enterprisebrowser"};
        for (String packageName : packageNames) {
            // Only NameNotFoundException is skipped; any other exception from the package manager
            // reaches the caller.
            try {
                final PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
                // An installed package with a null versionName is passed over like a missing one.
                if (packageInfo.versionName != null) {
                    versionName = packageInfo.versionName;
                    break;
                }
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                // Package not installed, try the next one
            }
        }
        return versionName;
    }
}
