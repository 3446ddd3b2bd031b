/*
 * Wraps ApplicationModule.provideTroubleshootSettings() as a Provider<TroubleshootSettings>. The
 * only state it holds is the module reference passed to create() or the constructor.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideTroubleshootSettingsFactory implements Provider<TroubleshootSettings> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideTroubleshootSettingsFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public TroubleshootSettings get() {
    return provideTroubleshootSettings(module);
  }

  public static ApplicationModule_ProvideTroubleshootSettingsFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideTroubleshootSettingsFactory(module);
  }

  public static TroubleshootSettings provideTroubleshootSettings(ApplicationModule instance) {
    // Every call reaches the module again, and a null result is turned into a NullPointerException
    // instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideTroubleshootSettings());
  }
}
