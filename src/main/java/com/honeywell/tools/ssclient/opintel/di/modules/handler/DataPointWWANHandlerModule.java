/*
 * Dagger subcomponent that member-injects a DataPointWWANHandler; HandlerModule adds its Factory
 * to the class-keyed injector map, which dagger.android consults when that handler asks to be
 * injected.
 */
package com.honeywell.tools.ssclient.opintel.di.modules.handler;

import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointWWANHandler;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injector for the data-point WWAN handler.
 */
@Subcomponent
public interface DataPointWWANHandlerModule extends AndroidInjector<DataPointWWANHandler> {

    @Override
    void inject(DataPointWWANHandler instance);

    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<DataPointWWANHandler> {
        @Override
        DataPointWWANHandlerModule create(DataPointWWANHandler instance);
    }
}
