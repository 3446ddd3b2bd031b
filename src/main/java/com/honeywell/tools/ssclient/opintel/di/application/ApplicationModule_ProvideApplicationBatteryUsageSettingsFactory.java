/*
 * Adapts ApplicationModule.provideApplicationBatteryUsageSettings to the javax.inject Provider
 * interface, letting the component obtain the settings object lazily through get().
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.config.ApplicationBatteryUsageSettings;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideApplicationBatteryUsageSettingsFactory implements Provider<ApplicationBatteryUsageSettings> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideApplicationBatteryUsageSettingsFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Keeps no cache of its own: each call goes back to the module, which returns its one stored
   * settings object.
   */
  @Override
  public ApplicationBatteryUsageSettings get() {
    return provideApplicationBatteryUsageSettings(module);
  }

  public static ApplicationModule_ProvideApplicationBatteryUsageSettingsFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideApplicationBatteryUsageSettingsFactory(module);
  }

  public static ApplicationBatteryUsageSettings provideApplicationBatteryUsageSettings(
      ApplicationModule instance) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, for
    // example when the module was built with a null battery-usage argument.
    return Preconditions.checkNotNullFromProvides(instance.provideApplicationBatteryUsageSettings());
  }
}
