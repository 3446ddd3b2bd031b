/*
 * Ties the three handler subcomponents into the parent graph. Listing them under subcomponents
 * makes their factories injectable. Each @Binds @IntoMap method then files one factory under its
 * handler class, which builds the map dagger.android looks up when a handler requests injection.
 */
package com.honeywell.tools.ssclient.opintel.di.modules.handler;

import com.honeywell.tools.ssclient.opintel.abuse.AbuseDetectionHandler;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventHandler;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointWWANHandler;

import dagger.Binds;
import dagger.Module;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = {AbuseDetectionHandlerModule.class, DataPointEventHandlerModule.class, DataPointWWANHandlerModule.class})
public abstract class HandlerModule {

    // The ClassKey must be the exact class that gets injected, or the lookup for that handler
    // finds no factory.
    @Binds @IntoMap @ClassKey(AbuseDetectionHandler.class)
    abstract AndroidInjector.Factory<?> bindAbuseDetectionHandlerFactory(AbuseDetectionHandlerModule.Factory factory);


    // Same pattern as above: the key is the handler class and the value is its subcomponent
    // factory.
    @Binds @IntoMap @ClassKey(DataPointEventHandler.class)
    abstract AndroidInjector.Factory<?> bindDataPointEventHandlerFactory(DataPointEventHandlerModule.Factory factory);

    @Binds @IntoMap @ClassKey(DataPointWWANHandler.class)
    abstract AndroidInjector.Factory<?> bindDataPointWWANHandlerFactory(DataPointWWANHandlerModule.Factory factory);
}
