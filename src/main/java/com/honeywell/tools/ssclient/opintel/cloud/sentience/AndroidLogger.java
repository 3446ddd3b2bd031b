/*
 * Adapts ICcLogger calls to Android logcat under one tag, prefixing verbose, info and error lines
 * with a timestamp and the file, method and line of one stack frame. A successful-heartbeat info
 * message also stores the current time in TroubleshootSettings. The exact connection-retry error
 * calls disconnectMessageSeen, which a subclass supplies. The location fields are static, so every
 * instance shares them.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import timber.log.Timber;

abstract class AndroidLogger extends ExtendedICcLogger {
    private static final String TAG = "AndroidLog";
    // IMPORTANT!!!
    // Do not change log level from info to debug here as this log the heartbeat sent successfully from sentience which is used
    // for troubleshooting purpose.
    private static volatile String sDateNow, fileName, methodName;
    private static int lineNumber = 0;
    /**
     * Index into Thread.getStackTrace() used for the location; adding or removing a call level
     * around getLogMessage changes which frame it lands on.
     */
    private static final int STACK_INDEX = 4;
    private final TroubleshootSettings mTroubleshootSettings;

    /**
     * Casts the application context to SSClientApp, so any other Application type throws
     * ClassCastException.
     */
    AndroidLogger(Context context) {
        final SSClientApp app = (SSClientApp) context.getApplicationContext();
        mTroubleshootSettings = app.getApplicationComponent().provideTroubleshootSettings();
    }

    /**
     * Synchronized because it writes the shared static fields and then formats them; exceptions
     * from the stack lookup are logged and swallowed.
     */
    @SuppressLint("LogNotTimber")
    private static synchronized String getLogMessage(final String message) {
        try {
            final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            if (ste.length > STACK_INDEX) {
                final StackTraceElement logInfoAt = ste[STACK_INDEX];
                if(logInfoAt != null) {
                    fileName = logInfoAt.getFileName();
                    methodName = logInfoAt.getMethodName();
                    lineNumber = logInfoAt.getLineNumber();
                } else {
                    Log.e(TAG, "StackTraceElement is null, cannot get class details for logging");
                }
                sDateNow = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH).format(Calendar.getInstance().getTime());
            } else {
                Log.e(TAG, "stacktrace for the index is not available");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception in logging, cannot log messages", ex);
        }
        return String.format(Locale.ENGLISH, "%s :: %s:%s:%d :: %s", sDateNow, fileName, methodName, lineNumber, message);
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void LogInfoEnter() {
        Log.v(TAG, getLogMessage("Enter"));
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void LogInfo(final String message) {
        // Substring match: any info message containing this text updates the last-heartbeat time,
        // in milliseconds.
        if (message.contains("Heartbeat sent successfully")) {
            mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.LATEST_HEARTBEAT_PING, System.currentTimeMillis());
        }
        Log.i(TAG, getLogMessage(message));
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void LogDebug(final String message) {
        // Goes through Timber, without the location prefix the other levels add.
        Timber.d(message);
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void LogError(final String message) {
        // Needs an exact match; any other wording does not call disconnectMessageSeen.
        if (message.equals("Connection failed. Retrying to Connect")) {
            disconnectMessageSeen();
        }
        Log.e(TAG, getLogMessage(message));
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void LogError(final String message, final Exception e) {
        // The exception is appended via its toString, so no stack trace is logged.
        Log.e(TAG, getLogMessage(message + e));

    }

    @SuppressLint("LogNotTimber")
    @Override
    public void LogInfoExit() {
        Log.v(TAG, getLogMessage("Exit"));
    }
}
