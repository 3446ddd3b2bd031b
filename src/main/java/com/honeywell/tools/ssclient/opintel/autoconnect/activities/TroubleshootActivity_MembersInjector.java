/*
 * Dagger member injector for TroubleshootActivity. It holds a provider of AutoConnectSettings, and
 * on injectMembers it takes one instance from the provider and assigns it to the activity's
 * mAutoConnectSettings field.
 */
package com.honeywell.tools.ssclient.opintel.autoconnect.activities;

import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TroubleshootActivity_MembersInjector implements MembersInjector<TroubleshootActivity> {
  private final Provider<AutoConnectSettings> mAutoConnectSettingsProvider;

  public TroubleshootActivity_MembersInjector(Provider<AutoConnectSettings> mAutoConnectSettingsProvider) {
    this.mAutoConnectSettingsProvider = mAutoConnectSettingsProvider;
  }

  public static MembersInjector<TroubleshootActivity> create(
      Provider<AutoConnectSettings> mAutoConnectSettingsProvider) {
    return new TroubleshootActivity_MembersInjector(mAutoConnectSettingsProvider);
  }

  @Override
  public void injectMembers(TroubleshootActivity instance) {
    // Calls get once per injection; whether that yields a shared instance depends on the
    // provider's binding.
    injectMAutoConnectSettings(instance, mAutoConnectSettingsProvider.get());
  }

  public static void injectMAutoConnectSettings(TroubleshootActivity instance,
      AutoConnectSettings mAutoConnectSettings) {
    // This direct field write works because the field is package-private in the same package.
    instance.mAutoConnectSettings = mAutoConnectSettings;
  }
}
