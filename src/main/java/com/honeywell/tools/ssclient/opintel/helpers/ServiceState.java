/*
 * Reports whether a service whose class name exactly equals the given string is listed by
 * ActivityManager among the running services.
 */
package com.honeywell.tools.ssclient.opintel.helpers;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Class that will contain functions that describe the state of the service.
 */
public class ServiceState {

    public static boolean isServiceRunning(Context context, String service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service; the match is on the full class name,
        // so the package must be included.
        for (ActivityManager.RunningServiceInfo runningService : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.equals(runningService.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
