/*
 * Reacts to package broadcasts whose data URI carries a package name. It first drops packages that
 * are neither platform-signed nor accepted by the VettedApps check. Then, for one specific
 * package, it starts the service that handles the BootCompleted action. The implicit service
 * intent is resolved through PackageManager into an explicit one, and nothing is started unless
 * exactly one service matches.
 */
package com.honeywell.tools.ssclient;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.helpers.IsPackageSigned;
import com.honeywell.tools.ssclient.dropbox.helpers.VettedApps;

import java.util.List;

public class PackageAddedReceiver extends BroadcastReceiver {

    private static final String TAG = "PackageAddedReceiver";
    private VettedApps mVettedApps;

    /**
     * Returns a copy of the intent bound to its single matching service, or null when zero or
     * several services match. An explicit intent is needed because Android's startService rejects
     * implicit service intents.
     */
    private static Intent convertImplicitIntentToExplicitIntent(Intent implicitIntent, Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfoList == null || resolveInfoList.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfoList.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetched on every broadcast from the component held by SSClientApp, which builds it in
        // applicationInjector. That component must therefore exist before any broadcast arrives.
        mVettedApps = ((SSClientApp) context.getApplicationContext()).getDropboxComponent().provideVettedApps();
        boolean isAppNotGatewayApp = false;

        Logger.init();
        Logger.i(TAG, "intent = " + intent.toString());

        Uri data = intent.getData();
        if (data != null) {
            // For package broadcasts the data is a package: URI, so the scheme-specific part is
            // the bare package name.
            String packageName = data.getEncodedSchemeSpecificPart();
            if (!TextUtils.isEmpty(packageName)) {
                Logger.d(TAG, packageName + " has been upgraded");
                if (!IsPackageSigned.isPackagePlatformSigned(context, packageName)) {
                    // Reached only for packages that are not platform-signed; platform-signed
                    // packages skip the vetted-app check entirely.
                    isAppNotGatewayApp = mVettedApps.isAppNotGatewayApp(packageName);
                    if (isAppNotGatewayApp) {
                        Logger.d(TAG, "is not platform signed and not in vetted app list" + packageName);
                        return;
                    }
                }

                if (packageName.equals("com.honeywell.tools.btprinterapplication")) {
                    try {
                        Intent startBootIntent = new Intent();
                        startBootIntent.setAction("com.honeywell.tools.ssclient.BootCompleted");
                        Intent explicitIntent = convertImplicitIntentToExplicitIntent(startBootIntent, context);
                        if (explicitIntent != null) {
                            context.startService(explicitIntent);
                        }
                    } catch (Exception e) {
                        Logger.d(TAG, "Exception - " + e.toString());
                    }
                }
            }
        }
    }
}
