/*
 * Exposes ApplicationModule's provideOpIntelSectionSettings() as a javax.inject Provider. The
 * injection graph gets OpIntelSectionSettings either through get() on an instance or through the
 * static helper, and both paths end in the same module call.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.config.OpIntelSectionSettings;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideOpIntelSectionSettingsFactory implements Provider<OpIntelSectionSettings> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideOpIntelSectionSettingsFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public OpIntelSectionSettings get() {
    return provideOpIntelSectionSettings(module);
  }

  public static ApplicationModule_ProvideOpIntelSectionSettingsFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideOpIntelSectionSettingsFactory(module);
  }

  public static OpIntelSectionSettings provideOpIntelSectionSettings(ApplicationModule instance) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so a
    // missing settings object fails here rather than inside a class that receives it.
    return Preconditions.checkNotNullFromProvides(instance.provideOpIntelSectionSettings());
  }
}
