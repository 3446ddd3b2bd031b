/*
 * Starts the client's background work once the device finishes booting: on a boot-completed action
 * it starts SSClientService with any CmdLineParam extra, or an empty string when the extra is
 * absent. It then sends a fixed command to the startup state machine and starts one more service
 * through its static start method.
 */
package com.honeywell.tools.ssclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.service.DropboxService;

public class StartupIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "StartupIntentReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "onReceive Intent: " + intent.toString());
        String action = intent.getAction();

        // Intents without an action are ignored.
        if (TextUtils.isEmpty(action)) return;

        // An exception in any step skips the steps after it and is only logged, so the receiver
        // itself never throws.
        try {
            // contains is used instead of equals, so any action string that includes the
            // boot-completed action also triggers startup.
            if (action.contains(Intent.ACTION_BOOT_COMPLETED)) {
                Logger.i(TAG, "BOOT_COMPLETED - Start SSClientService Service");
                Utils.StartService(context, "SSClientService", intent.getStringExtra("CmdLineParam") != null ? intent.getStringExtra("CmdLineParam") : "" );
                ((SSClientApp)context.getApplicationContext()).getApplicationComponent().provideStartupStateMachineFacade().sendCmdToStateMachine(8675311);
                DropboxService.start(context);
            }

        } catch (Exception ex) {
            Logger.e(TAG, "StartupIntentReceiver Exception - " + ex.toString());
        }
    }

}
