/*
 * Builds log lines stamped with the current time and the caller's file, method and line, read at a
 * fixed depth of the current thread's stack. Info and error messages go to Android's Log under one
 * tag, while enter, exit and debug messages are printed to standard output.
 */
package com.honeywell.sentience.androidlogging;

import android.util.Log;

import com.honeywell.sentience.common.ICcLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AndroidLogger implements ICcLogger {

    private static final String       TAG = "AndroidLog";
    /**
     * Frame index read as the caller. It depends on the exact call depth below the public methods,
     * so adding a wrapper layer changes which frame is reported.
     */
    private static final int       STACK_INDEX = 4;
    private static volatile String methodName;
    private static int             lineNumber;
    private static volatile String fileName;
    private static volatile String sDateNow;

    @Override
    public void LogInfoEnter() {
        String methodName = "Enter";
        String message = AndroidLogger.getLogMessage(methodName);
        System.out.println(TAG + " " + message);
    }

    @Override
    public void LogInfo(final String message) {
        String logMessage = AndroidLogger.getLogMessage(message);
        Log.i(TAG, logMessage);
    }

    @Override
    public void LogDebug(final String message) {
        String logMessage = AndroidLogger.getLogMessage(message);
        System.out.println(TAG + " " + logMessage);
    }

    @Override
    public void LogError(final String message) {
        String logMessage = AndroidLogger.getLogMessage(message);
        Log.e(TAG, logMessage);
    }

    @Override
    public void LogError(final String message, final Exception e) {
        // The exception joins the message only through its string form, with no separator, and
        // only that text reaches Log.e.
        String logMessage = AndroidLogger.getLogMessage(message + e);
        Log.e(TAG, logMessage);
    }

    @Override
    public void LogInfoExit() {
        String methodName = "Exit";
        String message = AndroidLogger.getLogMessage(methodName);
        System.out.println(TAG + " " + message);
    }

    /**
     * Static synchronized, so one caller's writes to the shared static fields and their formatting
     * are not interleaved with another thread's. If the stack lookup fails, the fields keep their
     * earlier values, or null and 0 before any success.
     */
    private static synchronized String getLogMessage(String message) {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            if (stackTrace.length > STACK_INDEX) {
                StackTraceElement element = stackTrace[STACK_INDEX];
                if (null != element) {
                    fileName = element.getFileName();
                    methodName = element.getMethodName();
                    lineNumber = element.getLineNumber();
                } else {
                    String errorMessage = "StackTraceElement is null, cannot get class details for logging";
                    Log.e(TAG, errorMessage);
                }
                // hh with a gives a 12-hour clock with an AM/PM marker, fixed to English text. The
                // time is refreshed only when the stack is deep enough.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
                Calendar c1 = Calendar.getInstance();
                sDateNow = sdf.format(c1.getTime());
            } else {
                String errorMessage = "stacktrace for the index is not available";
                Log.e(TAG, errorMessage);
            }
        } catch (Exception ex) {
            String errorMessage = "Exception in logging, cannot log messages";
            Log.e(TAG, errorMessage, ex);
        }

        return String.format(Locale.ENGLISH , "%s :: %s:%s:%d :: %s", sDateNow, fileName, methodName, lineNumber,
                message);
    }
}
