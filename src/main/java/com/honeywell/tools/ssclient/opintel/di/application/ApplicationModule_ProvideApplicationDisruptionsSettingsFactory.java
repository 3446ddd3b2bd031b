/*
 * Wraps ApplicationModule.provideApplicationDisruptionsSettings as a Provider, so the component
 * can fetch the disruptions settings through get().
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.workers.ApplicationDisruptionsSettings;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideApplicationDisruptionsSettingsFactory implements Provider<ApplicationDisruptionsSettings> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideApplicationDisruptionsSettingsFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Each call delegates to the static helper with the stored module; nothing is remembered between
   * calls.
   */
  @Override
  public ApplicationDisruptionsSettings get() {
    return provideApplicationDisruptionsSettings(module);
  }

  public static ApplicationModule_ProvideApplicationDisruptionsSettingsFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideApplicationDisruptionsSettingsFactory(module);
  }

  public static ApplicationDisruptionsSettings provideApplicationDisruptionsSettings(
      ApplicationModule instance) {
    // The module returns its stored field, so this throws NullPointerException only if that field
    // was set to null in the module constructor.
    return Preconditions.checkNotNullFromProvides(instance.provideApplicationDisruptionsSettings());
  }
}
