/*
 * Implemented by the Application so that AndroidHandlerInjection can obtain the injector for
 * Handler objects.
 */
package com.honeywell.tools.ssclient.opintel.di.handlerinjection;

import android.os.Handler;

import dagger.android.AndroidInjector;

public interface HasHandlerInjector {
    AndroidInjector<Handler> handlerInjector();
}
