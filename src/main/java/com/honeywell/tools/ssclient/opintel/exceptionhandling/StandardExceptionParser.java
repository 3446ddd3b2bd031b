package com.honeywell.tools.ssclient.opintel.exceptionhandling;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Describes an exception in one line: the root cause's class, the frame where it was thrown in
 * the app's own code (or the top frame if none is the app's) and the thread name, e.g.
 * "NullPointerException (@MainActivity:onCreate:42) {main}".
 */
class StandardExceptionParser implements ExceptionParser {

    private final List<String> mPackages = new ArrayList<>();

    StandardExceptionParser(final Context context, final Collection<String> additionalPackages) {
        if (context != null) {
            mPackages.add(context.getPackageName());
        }
        mPackages.addAll(additionalPackages);
    }

    @Override
    public String getDescription(final String threadName, final Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        final StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        final StackTraceElement element = getBestStackTraceElement(cause.getStackTrace());
        if (element != null) {
            final String className = element.getClassName();
            description.append(String.format(Locale.ENGLISH, " (@%s:%s:%d)",
                    className.substring(className.lastIndexOf('.') + 1),
                    element.getMethodName(), element.getLineNumber()));
        }
        if (threadName != null) {
            description.append(String.format(Locale.ENGLISH, " {%s}", threadName));
        }
        return description.toString();
    }

    private StackTraceElement getBestStackTraceElement(final StackTraceElement[] elements) {
        if (elements == null || elements.length == 0) {
            return null;
        }
        for (StackTraceElement element : elements) {
            for (String packageName : mPackages) {
                if (element.getClassName().startsWith(packageName)) {
                    return element;
                }
            }
        }
        return elements[0];
    }
}
