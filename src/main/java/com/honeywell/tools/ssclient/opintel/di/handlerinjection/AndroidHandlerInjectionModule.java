/*
 * Declares a map from Handler subclasses to injector factories that may stay empty. This lets the
 * graph build the map even when no handler type contributes an entry to it.
 */
package com.honeywell.tools.ssclient.opintel.di.handlerinjection;

import android.os.Handler;

import dagger.Module;
import dagger.android.AndroidInjector;
import dagger.multibindings.Multibinds;

import java.util.Map;

@Module
public abstract class AndroidHandlerInjectionModule {
    private AndroidHandlerInjectionModule(){}

    @Multibinds
    abstract Map<Class<? extends Handler>, AndroidInjector.Factory<? extends Handler>> handlerInjectorFactories();
}
