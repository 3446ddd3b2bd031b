/*
 * Stand-in for the device's autoinstall app (package com.honeywell.systemtools.autoinstall). It
 * takes the INSTALL request broadcast, checks each file in "InstallFiles" (present and a readable
 * package archive) and answers each with the INSTALL_RESULT broadcast ("InstallFile", "Result":
 * 0 installed, -3 no such file, -2 not a package). Nothing is installed on the host.
 */
package standins.autoinstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipFile;

public class AutoInstallService extends BroadcastReceiver {

    public static final String ACTION_INSTALL = "com.honeywell.autoinstall.intent.action.INSTALL";
    public static final String ACTION_INSTALL_RESULT = "com.honeywell.autoinstall.intent.action.INSTALL_RESULT";

    /** Starts listening for install requests, as the installed app would. */
    public static AutoInstallService register(Context context) {
        AutoInstallService service = new AutoInstallService();
        context.registerReceiver(service, new IntentFilter(ACTION_INSTALL), Context.RECEIVER_EXPORTED);
        return service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> files = intent.getStringArrayListExtra("InstallFiles");
        if (files == null) return;
        for (String path : files) {
            Intent result = new Intent(ACTION_INSTALL_RESULT);
            result.putExtra("InstallFile", path);
            result.putExtra("Result", check(new File(path)));
            context.sendBroadcast(result);
        }
    }

    private static int check(File file) {
        if (!file.isFile()) return -3;
        try (ZipFile ignored = new ZipFile(file)) {
            return 0;
        } catch (IOException e) {
            return -2;
        }
    }
}
