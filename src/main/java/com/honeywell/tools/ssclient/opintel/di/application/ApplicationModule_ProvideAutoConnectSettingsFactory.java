/*
 * Exposes ApplicationModule.provideAutoConnectSettings as a Provider that the component calls
 * whenever auto-connect settings are requested.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideAutoConnectSettingsFactory implements Provider<AutoConnectSettings> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideAutoConnectSettingsFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Delegates on every call; the module always returns the same stored AutoConnectSettings.
   */
  @Override
  public AutoConnectSettings get() {
    return provideAutoConnectSettings(module);
  }

  public static ApplicationModule_ProvideAutoConnectSettingsFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideAutoConnectSettingsFactory(module);
  }

  public static AutoConnectSettings provideAutoConnectSettings(ApplicationModule instance) {
    // A null from the module is turned into a NullPointerException here instead of being passed on
    // to the code that asked for it.
    return Preconditions.checkNotNullFromProvides(instance.provideAutoConnectSettings());
  }
}
