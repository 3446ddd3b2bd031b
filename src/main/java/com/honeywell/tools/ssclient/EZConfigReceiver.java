/*
 * Forwards each EZConfig intent to an EZConfigAdapter named "SSClient", passing this receiver's
 * own component so the adapter reads this receiver's manifest meta-data; any exception is logged
 * at debug level and dropped.
 */
package com.honeywell.tools.ssclient;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class EZConfigReceiver extends BroadcastReceiver {
    private final static String TAG = "EZConfigReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.init();
        Logger.i(TAG, "intent = " + intent.toString());
        try {
            EZConfigAdapter ecfg = new EZConfigAdapter(context, "SSClient");
            ecfg.handleOnReceive(intent, new ComponentName(context, getClass()));
        } catch (Exception e) {
            Logger.d(TAG, "Exception - " + e.toString());
        }
    }
}
