/*
 * Supplies TenantSettings to the injection graph by calling
 * ApplicationModule.provideTenantSettings() each time get() or the static helper runs.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.tenant.TenantSettings;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideTenantSettingsFactory implements Provider<TenantSettings> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideTenantSettingsFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public TenantSettings get() {
    return provideTenantSettings(module);
  }

  public static ApplicationModule_ProvideTenantSettingsFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideTenantSettingsFactory(module);
  }

  public static TenantSettings provideTenantSettings(ApplicationModule instance) {
    // The module must not return null; checkNotNullFromProvides rejects it with a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideTenantSettings());
  }
}
