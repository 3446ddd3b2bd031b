/*
 * Adapts ApplicationModule.provideOpIntelAppSettings to the Provider interface, giving the
 * component lazy access to the app settings.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideOpIntelAppSettingsFactory implements Provider<OpIntelAppSettings> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideOpIntelAppSettingsFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Delegates on every call; the module's stored app settings object is returned each time.
   */
  @Override
  public OpIntelAppSettings get() {
    return provideOpIntelAppSettings(module);
  }

  public static ApplicationModule_ProvideOpIntelAppSettingsFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideOpIntelAppSettingsFactory(module);
  }

  public static OpIntelAppSettings provideOpIntelAppSettings(ApplicationModule instance) {
    // Throws NullPointerException if the module was constructed with null app settings.
    return Preconditions.checkNotNullFromProvides(instance.provideOpIntelAppSettings());
  }
}
