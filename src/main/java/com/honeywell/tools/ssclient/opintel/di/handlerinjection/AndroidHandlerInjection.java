/*
 * Injects dependencies into an android.os.Handler. It looks up the Handler injector that the
 * Application exposes through HasHandlerInjector, and both the handler and that injector are
 * checked for null before injection.
 */
package com.honeywell.tools.ssclient.opintel.di.handlerinjection;

import android.app.Application;
import android.os.Handler;

import dagger.android.AndroidInjector;
import dagger.internal.Preconditions;

import java.util.Locale;

public class AndroidHandlerInjection {

    public static void inject(Application application, Handler handler) {
        Preconditions.checkNotNull(handler, "handler");
        // The Application must implement HasHandlerInjector; otherwise the RuntimeException
        // message names both the application's class and the interface.
        if (!(application instanceof HasHandlerInjector)) {
            throw new RuntimeException(String.format(Locale.ENGLISH, "%s does not implement %s",
                    application.getClass().getCanonicalName(), HasHandlerInjector.class.getCanonicalName()));
        }
        AndroidInjector<Handler> handlerInjector = ((HasHandlerInjector) application).handlerInjector();
        // A null injector returned by the application is reported as a NullPointerException that
        // includes the application class in its message.
        Preconditions.checkNotNull(handlerInjector, " %s.handlerInjector() returned null", application.getClass());
        handlerInjector.inject(handler);
    }
}
