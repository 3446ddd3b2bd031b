package com.honeywell.tools.ssclient.opintel.di.modules.handler;

import dagger.android.AndroidInjector;

/**
 * Each method exposes one handler's Factory as a plain AndroidInjector.Factory. None has a body,
 * so the binding can only come from the DI framework.
 */
public abstract class HandlerModule {

    abstract AndroidInjector.Factory<?> bindAbuseDetectionHandlerFactory(AbuseDetectionHandlerModule.Factory factory);


    abstract AndroidInjector.Factory<?> bindDataPointEventHandlerFactory(DataPointEventHandlerModule.Factory factory);

    abstract AndroidInjector.Factory<?> bindDataPointWWANHandlerFactory(DataPointWWANHandlerModule.Factory factory);
}
