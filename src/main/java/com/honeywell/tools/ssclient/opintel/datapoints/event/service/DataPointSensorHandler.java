/*
 * Starts and stops abuse detection on a background looper in response to screen changes, gated by
 * a system property. configure must run before handleIntentAction does anything, since both it and
 * handleMessage skip work while no AbuseManager exists. Requests travel as one message type whose
 * arg1 says start (1) or stop (0), and pending ones are removed before each post, so only the
 * latest takes effect.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.service;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.honeywell.tools.honeywellsinapsapi.common.reflectionApis.SystemPropertiesAccess;
import com.honeywell.tools.ssclient.opintel.abuse.AbuseManager;

class DataPointSensorHandler extends Handler {

    /**
     * The first call starts a background-priority HandlerThread and binds the single instance to
     * its looper; later calls return that instance.
     */
    public static DataPointSensorHandler get() {
        if (INSTANCE == null) {
            HandlerThread thread = new HandlerThread("DataPointSensorHandler", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            INSTANCE = new DataPointSensorHandler(thread.getLooper());
        }
        return INSTANCE;
    }

    private static DataPointSensorHandler INSTANCE;

    private static final boolean DBG = false;

    private final int MSG_RECORD_ABUSE = 0;

    private String mCTSSensorSuspendRunning = "";

    private AbuseManager mAbuseManager;
    /**
     * The property chosen here is read on each screen event in handleIntentAction.
     */
    private DataPointSensorHandler(Looper looper) {
        super(looper);
        // sys.cts.SuspendTest.running for old CTS tests
        // sys.cts.verify.DeviceSuspendTestActivity.running for the new CTS tests
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mCTSSensorSuspendRunning = "sys.cts.verify.DeviceSuspendTestActivity.running";
        else
            mCTSSensorSuspendRunning = "sys.cts.SuspendTest.running";
    }

    /**
     * Removing queued MSG_RECORD_ABUSE first means a burst of screen events leaves only the last
     * start or stop pending.
     */
    private void sendMessage(int message, int start) {
        removeMessages(message);
        Message msg = Message.obtain(this, message);
        msg.arg1 = start;
        sendMessage(msg);
    }

    /**
     * Detection starts immediately here, so it is already running before any screen event arrives.
     */
    void configure(final Application application) {
        mAbuseManager = AbuseManager.Builder.builder(application).build();
        if (mAbuseManager != null)
            mAbuseManager.startAbuseDetection();
    }

    void handleIntentAction(String action) {
        if (mAbuseManager == null)
            return;

        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                // Screen-on starts detection only when the property reads "0", which is also the
                // default when it is unset.
                if (SystemPropertiesAccess.getProperty(mCTSSensorSuspendRunning, "0").equals("0")) {
                    sendMessage(MSG_RECORD_ABUSE, 1);
                }
                break;
            case Intent.ACTION_SCREEN_OFF:
                // Screen-off stops detection only when the property reads "1"; when it is unset or
                // "0", detection keeps running.
                if (SystemPropertiesAccess.getProperty(mCTSSensorSuspendRunning, "0").equals("1")) {
                    sendMessage(MSG_RECORD_ABUSE, 0);
                }
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RECORD_ABUSE:
                // Checked again because this runs later on the handler thread.
                if (mAbuseManager != null) {
                    if (msg.arg1 == 1)
                        mAbuseManager.startAbuseDetection();
                    else
                        mAbuseManager.stopAbuseDetection();
                }
                break;
        }
    }
}
