/*
 * Dagger subcomponent that member-injects an AbuseDetectionHandler; HandlerModule adds its Factory
 * to the class-keyed injector map, so dagger.android finds this injector when that handler asks to
 * be injected.
 */
package com.honeywell.tools.ssclient.opintel.di.modules.handler;

import com.honeywell.tools.ssclient.opintel.abuse.AbuseDetectionHandler;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injector for the abuse-detection handler.
 */
@Subcomponent
public interface AbuseDetectionHandlerModule extends AndroidInjector<AbuseDetectionHandler> {

    @Override
    void inject(AbuseDetectionHandler instance);

    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<AbuseDetectionHandler> {
        @Override
        AbuseDetectionHandlerModule create(AbuseDetectionHandler instance);
    }
}
