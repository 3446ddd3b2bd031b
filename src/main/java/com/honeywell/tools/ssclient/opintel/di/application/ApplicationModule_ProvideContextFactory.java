package com.honeywell.tools.ssclient.opintel.di.application;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Delegates to the module each time, which hands back the Context given to its constructor.
 */
public final class ApplicationModule_ProvideContextFactory implements Provider<Context> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideContextFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static ApplicationModule_ProvideContextFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideContextFactory(module);
  }

  /**
   * Throws NullPointerException if the stored Context is null.
   */
  public static Context provideContext(ApplicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContext());
  }
}
