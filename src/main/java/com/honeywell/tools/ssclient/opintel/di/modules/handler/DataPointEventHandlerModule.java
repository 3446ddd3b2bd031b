/*
 * Dagger subcomponent that member-injects a DataPointEventHandler; HandlerModule adds its Factory
 * to the class-keyed injector map that dagger.android consults when that handler asks to be
 * injected.
 */
package com.honeywell.tools.ssclient.opintel.di.modules.handler;

import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventHandler;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injector for the data-point event handler.
 */
@Subcomponent
public interface DataPointEventHandlerModule extends AndroidInjector<DataPointEventHandler> {

    @Override
    void inject(DataPointEventHandler instance);

    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<DataPointEventHandler> {
        @Override
        DataPointEventHandlerModule create(DataPointEventHandler instance);
    }
}
