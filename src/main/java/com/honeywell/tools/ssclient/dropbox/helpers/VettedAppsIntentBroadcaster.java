package com.honeywell.tools.ssclient.dropbox.helpers;

import android.content.Context;
import android.content.Intent;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.helpers.intentbuilder.IntentBuilder;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

/**
 * Sends one broadcast per vetted package, each addressed to that package, so only apps on a stored
 * list receive it.
 */
public class VettedAppsIntentBroadcaster implements IConstants {


    private final Context mContext;

    public VettedAppsIntentBroadcaster(Context context){
        mContext = context;
    }

    /**
     * The VettedApps instance is fetched from the application's component on each call, so the
     * current stored lists are used; the application context must be an SSClientApp or the cast
     * throws. Receivers must also hold the given permission.
     */
    public void broadcastIntentToAllVettedApps(String action, String extra, boolean extraData) {
        for (String pack : ((SSClientApp) mContext.getApplicationContext()).getDropboxComponent().provideVettedApps().getAllApps()) {
            Intent intent = new IntentBuilder(action)
                    .setPackage(pack)
                    .putExtra(extra, extraData)
                    .build();
            mContext.sendBroadcast(intent, "com.honeywell.tools.ssclient.permission.RECEIVE_EXT_COMMAND");
        }
    }



}
