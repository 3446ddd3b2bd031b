package com.honeywell.tools.ssclient.opintel.exceptionhandling;

import android.content.Context;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Class providing uncaught exception handling.
 * This handler logs a description of the exception, created by a
 * StandardExceptionParser, and can optionally pass the exception on
 * to the previous UncaughtExceptionHandler.
 */
@SuppressWarnings("unused")
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final String DEFAULT_DESCRIPTION = "UncaughtException";

    private final boolean mUseOrigial;
    private final Thread.UncaughtExceptionHandler mOriginalHandler;
    private final ExceptionParser mExceptionParser;

    /**
     * Constructs the ExceptionReporter.
     *
     * @param useOriginal     whether the exception is passed on to the original handler.
     * @param originalHandler the original uncaught exception handler.
     * @param context         the context to be used with exception parser.
     */
    public ExceptionReporter(boolean useOriginal, final Thread.UncaughtExceptionHandler originalHandler, final Context context) {
        mUseOrigial = useOriginal;
        mOriginalHandler = originalHandler;
        // The parser is built with an empty list and is always set here.
        mExceptionParser = new StandardExceptionParser(context, new ArrayList<String>());
        Timber.v("ExceptionReporter created, original handler is %s",
                (originalHandler == null) ? "null" : originalHandler.getClass().getName());
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // Parse exception to get the crash description
        String description = DEFAULT_DESCRIPTION;
        // A null thread passes a null name on to the parser.
        String threadName = (thread != null) ? thread.getName() : null;
        if (mExceptionParser != null) {
            description = mExceptionParser.getDescription(threadName, throwable);
        }
        Timber.e("Tracking Exception: %s", description);
        // If chaining is off or there was no previous handler, the exception is only logged and
        // this handler does nothing more.
        if (mUseOrigial && mOriginalHandler != null) {
            // Call original exception handler, if any was set.
            Timber.e("Passing exception to original handler.");
            // Runs after logging because the original handler may end the process.
            mOriginalHandler.uncaughtException(thread, throwable);
        }
    }
}
