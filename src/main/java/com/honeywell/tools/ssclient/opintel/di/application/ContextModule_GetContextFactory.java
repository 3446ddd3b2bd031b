/*
 * Turns ContextModule.getContext() into a Provider<Context>, so every consumer of Context in the
 * graph receives the one Context the module was built with.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextModule_GetContextFactory implements Provider<Context> {
  private final ContextModule module;

  public ContextModule_GetContextFactory(ContextModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return getContext(module);
  }

  public static ContextModule_GetContextFactory create(ContextModule module) {
    return new ContextModule_GetContextFactory(module);
  }

  public static Context getContext(ContextModule instance) {
    // A ContextModule constructed with a null Context fails here with a NullPointerException on
    // first use.
    return Preconditions.checkNotNullFromProvides(instance.getContext());
  }
}
