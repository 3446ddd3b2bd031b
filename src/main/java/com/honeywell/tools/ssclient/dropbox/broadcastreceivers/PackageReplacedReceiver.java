/*
 * Reacts when this app's own package is replaced. On supported devices, if a reboot was flagged,
 * it deletes a stored SSClient.apk and reboots. It then notifies the startup state machine after a
 * delay and makes sure DropboxService is running. Settings and the state machine facade come from
 * the application component, so the application context must be an SSClientApp.
 */
package com.honeywell.tools.ssclient.dropbox.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.service.DropboxService;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettingKeys;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.ServiceState;
import com.honeywell.tools.ssclient.opintel.startup.StartupStateMachineFacade;

import java.io.File;

import timber.log.Timber;

public class PackageReplacedReceiver extends BroadcastReceiver {
    /**
     * Milliseconds to wait before posting the upgrade command to the state machine.
     */
    private static final long TIME_DELAY = 5000;

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("PackageReplacedReceiver");

        if(intent == null || intent.getAction() == null)
            return;

        OpIntelAppSettings settings =   ((SSClientApp)context.getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();
        switch (settings.getDeviceType()) {
            case DEVICE_TYPE_CN51:
            case DEVICE_TYPE_CX75:
                return;
            default:
                break;
        }

        if (!intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            return;
        }

        OpIntelAppSettingKeys keys = OpIntelAppSettingKeys.RebootRequired;
        // The flag is cleared before rebooting so the next package replacement does not trigger
        // another reboot. If PowerManager is unavailable, the flag is still cleared and no reboot
        // happens.
        if(settings.getBoolean(keys, false)) {
            File appFile = new File(Environment.getExternalStorageDirectory(), "SSClient.apk");
            if(appFile.exists())
                appFile.delete();

            settings.put(keys, false);

            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            if(pm != null) {
                Timber.d("Reboot requested by CommonES update");
                pm.reboot("Reboot requested by CommonES update");
            }
        }

        StartupStateMachineFacade startupStateMachineFacade = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideStartupStateMachineFacade();
        // Posting to the main looper lets onReceive return at once; the lambda runs TIME_DELAY ms
        // later.
        Handler handler = new Handler(Looper.getMainLooper());
        // Notify the startup state machine that the package was upgraded
        handler.postDelayed(() -> startupStateMachineFacade.sendCmdToStateMachine(8675316), TIME_DELAY);

        // Starts the service only when it is not already reported as running.
        if (!ServiceState.isServiceRunning(context, DropboxService.class.getName())) {
            DropboxService.start(context);
        }
    }
}
