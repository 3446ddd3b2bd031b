/*
 * Listens for install results from the autoinstall service and forwards each parsed result as a
 * CommandUpdateDetails to DropboxService.queueUpdate. onReceive filters by intent content, device
 * model and action before it builds anything.
 */
package com.honeywell.tools.ssclient.dropbox.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.honeywell.tools.ssclient.Utils;
import com.honeywell.tools.ssclient.dropbox.models.CommandUpdateDetails;
import com.honeywell.tools.ssclient.dropbox.service.DropboxService;

import java.io.File;

import timber.log.Timber;

/**
 * The AutoInstallResponseReceiver handles result of autoinstall intents broadcast from honeywell autoinstall service.
 * */
public class AutoInstallResponseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getAction() == null || intent.getExtras() == null)
            return;

        // Models that contain CX75 anywhere, or are exactly CN51, ignore these broadcasts.
        String model = Utils.getSystemProperty("ro.product.model");
        if(model.contains("CX75") || model.equals("CN51"))
            return;

        if(!intent.getAction().equals("com.honeywell.autoinstall.intent.action.INSTALL_RESULT")
            && !intent.getAction().equals("com.honeywell.autoinstall.action.INSTALL_PKGS_ERROR"))
            return;

        CommandUpdateDetails update = null;

        // Only INSTALL_RESULT builds an update. INSTALL_PKGS_ERROR passes the filter but leaves
        // update null, so nothing is queued for it.
        switch (intent.getAction()) {
            case "com.honeywell.autoinstall.intent.action.INSTALL_RESULT":
                Bundle bundle = intent.getExtras();
                String filePath = bundle.getString("InstallFile");
                // A result with no InstallFile extra is dropped before any update is created.
                if(filePath == null)
                    return;
                File file = new File(filePath);
                update = new CommandUpdateDetails();
                // Bundle.getInt yields 0 when the Result extra is absent.
                update.setResultAsInt(bundle.getInt("Result"));
                // Only the last path segment is kept, e.g. /sdcard/pkgs/app.apk gives app.apk.
                update.setFilename(file.getName());
                Timber.d("AutoInstall result %d", update.getResultAsInt());
                Timber.d("AutoInstall filename %s", update.getFilename());
                break;
            case "com.honeywell.autoinstall.action.INSTALL_PKGS_ERROR":

                break;
            default:
        }

        if(update != null) {
            DropboxService.queueUpdate(update);
        }
    }
}
