/*
 * Wraps ApplicationModule.provideOpIntelEventSettings as a Provider, so the component can obtain
 * the event settings through get().
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.config.OpIntelEventSettings;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideOpIntelEventSettingsFactory implements Provider<OpIntelEventSettings> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideOpIntelEventSettingsFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Keeps no cache: each call goes back to the module, which always returns the same event
   * settings instance.
   */
  @Override
  public OpIntelEventSettings get() {
    return provideOpIntelEventSettings(module);
  }

  public static ApplicationModule_ProvideOpIntelEventSettingsFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideOpIntelEventSettingsFactory(module);
  }

  public static OpIntelEventSettings provideOpIntelEventSettings(ApplicationModule instance) {
    // A null from the module becomes a NullPointerException here, so a missing constructor
    // argument fails at the first request.
    return Preconditions.checkNotNullFromProvides(instance.provideOpIntelEventSettings());
  }
}
