/*
 * Sets the fragment's settings field for Dagger. The injector keeps the provider it was built
 * with, and each injectMembers call takes one value from that provider and hands it to the static
 * setter, which assigns the package-visible field directly.
 */
package com.honeywell.tools.ssclient.opintel.autoconnect.fragments;

import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AutoConnectActivityFragment_MembersInjector
    implements MembersInjector<AutoConnectActivityFragment> {
  private final Provider<AutoConnectSettings> mAutoConnectSettingsProvider;

  public AutoConnectActivityFragment_MembersInjector(
      Provider<AutoConnectSettings> mAutoConnectSettingsProvider) {
    this.mAutoConnectSettingsProvider = mAutoConnectSettingsProvider;
  }

  public static MembersInjector<AutoConnectActivityFragment> create(
      Provider<AutoConnectSettings> mAutoConnectSettingsProvider) {
    return new AutoConnectActivityFragment_MembersInjector(mAutoConnectSettingsProvider);
  }

  @Override
  public void injectMembers(AutoConnectActivityFragment instance) {
    injectMAutoConnectSettings(instance, mAutoConnectSettingsProvider.get());
  }

  public static void injectMAutoConnectSettings(
      AutoConnectActivityFragment instance,
      AutoConnectSettings mAutoConnectSettings) {
    // Direct assignment is why the field cannot be private and why this class shares the
    // fragment's package.
    instance.mAutoConnectSettings = mAutoConnectSettings;
  }
}
