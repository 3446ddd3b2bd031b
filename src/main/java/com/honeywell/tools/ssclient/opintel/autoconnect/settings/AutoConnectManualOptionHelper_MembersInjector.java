/*
 * Sets AutoConnectManualOptionHelper's settings field for Dagger: each injectMembers call takes
 * one value from the held provider and passes it to the static setter.
 */
package com.honeywell.tools.ssclient.opintel.autoconnect.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AutoConnectManualOptionHelper_MembersInjector
    implements MembersInjector<AutoConnectManualOptionHelper> {
  private final Provider<AutoConnectSettings> mAutoConnectSettingsProvider;

  public AutoConnectManualOptionHelper_MembersInjector(
      Provider<AutoConnectSettings> mAutoConnectSettingsProvider) {
    this.mAutoConnectSettingsProvider = mAutoConnectSettingsProvider;
  }

  public static MembersInjector<AutoConnectManualOptionHelper> create(
      Provider<AutoConnectSettings> mAutoConnectSettingsProvider) {
    return new AutoConnectManualOptionHelper_MembersInjector(mAutoConnectSettingsProvider);
  }

  @Override
  public void injectMembers(AutoConnectManualOptionHelper instance) {
    injectMAutoConnectSettings(instance, mAutoConnectSettingsProvider.get());
  }

  public static void injectMAutoConnectSettings(
      AutoConnectManualOptionHelper instance,
      AutoConnectSettings mAutoConnectSettings) {
    // Writes the package-visible field directly, so the helper's field cannot be private.
    instance.mAutoConnectSettings = mAutoConnectSettings;
  }
}
