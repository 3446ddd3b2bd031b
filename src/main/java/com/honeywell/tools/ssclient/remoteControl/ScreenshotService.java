package com.honeywell.tools.ssclient.remoteControl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.honeywell.tools.ssclient.Logger;

/**
 * The remote view service that RCActivity starts with the screen capture consent and the
 * connection extras. Holds the running instance, and shutdown stops it.
 */
public class ScreenshotService extends Service implements IRVConstants {

    private static final String TAG = "ScreenshotService";
    public static ScreenshotService gmyService = null;

    @Override
    public void onCreate() {
        super.onCreate();
        gmyService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "onStartCommand - " + intent.getStringExtra(REMOTE_CONNECTION_MEDIUM)
                + ", " + intent.getStringExtra(IP_ADDR) + ":" + intent.getStringExtra(PORT));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        gmyService = null;
        super.onDestroy();
    }

    public static void shutdown(boolean bDebug) {
        Logger.i(TAG, "shutdown");
        if (gmyService != null) {
            gmyService.stopSelf();
        }
    }
}
