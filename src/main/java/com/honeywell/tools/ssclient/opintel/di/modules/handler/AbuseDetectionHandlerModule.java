package com.honeywell.tools.ssclient.opintel.di.modules.handler;

import dagger.android.AndroidInjector;

/**
 * Injector for the abuse-detection handler; inject accepts any Object, so there is no compile-time
 * type check.
 */
public interface AbuseDetectionHandlerModule extends AndroidInjector<Object> {

    @Override
    void inject(Object instance);

    interface Factory extends AndroidInjector.Factory<Object> {
        @Override
        AndroidInjector<Object> create(Object instance);
    }
}
