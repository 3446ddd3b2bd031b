/*
 * Wraps Timber with tag-based logging in which debug and info messages are emitted only while the
 * debug flag is on, and warnings and errors are always emitted. The flag can be switched on from a
 * marker file on external storage; two other marker files are read on request and their results
 * are not stored.
 */
package com.honeywell.tools.ssclient;

import timber.log.Timber;

public class Logger {
    private static boolean mDebugOn = false;
    private static final String SSCLIENT_LOGGER_FILE = "/sdcard/Download/SSClientLog.ini";
    private static final String SSCLIENT_DEV_FILE = "/sdcard/Download/SSClientDev.ini";
    private static final String SSCLIENT_EVT_FILE = "/sdcard/Download/SSClientEvt.ini";
    public static void setDebug(boolean dbg) { mDebugOn = dbg; }
    public static void d(String TAG, String str) {
        if (mDebugOn)
            Timber.tag(TAG).d(str);
    }
    public static void i(String TAG, String str) {
        if (mDebugOn)
            Timber.tag(TAG).i(str);
    }
    public static void w(String TAG, String str) {
        Timber.tag(TAG).w(str);
    }
    public static void e(String TAG, String str) {
        Timber.tag(TAG).e(str);
    }

    /**
     * Turns debug output on when the file yields an integer of 1 or more. It never turns it off,
     * so once enabled it stays on until setDebug(false) is called.
     */
    public static boolean init()
    {
        int i = Utils.getIntFromFile(SSCLIENT_LOGGER_FILE);
        if (i >= 1)
            mDebugOn = true;
        return mDebugOn;
    }

    /**
     * Reads the marker file again on each call and returns true for a value of 1 or more; no state
     * is kept.
     */
    public static boolean initDev()
    {
        int i = Utils.getIntFromFile(SSCLIENT_DEV_FILE);
        if (i >= 1)
            return true;
        else
            return false;
    }
    public static boolean initEvt()
    {
        int i = Utils.getIntFromFile(SSCLIENT_EVT_FILE);
        if (i >= 1)
            return true;
        else
            return false;
    }
}
