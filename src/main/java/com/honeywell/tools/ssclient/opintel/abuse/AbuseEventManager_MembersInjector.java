/*
 * Fills the settings field of an AbuseEventManager as a Dagger members injector; the Provider is
 * kept from construction and asked for a value once per injectMembers call.
 */
package com.honeywell.tools.ssclient.opintel.abuse;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbuseEventManager_MembersInjector implements MembersInjector<AbuseEventManager> {
  private final Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider;

  public AbuseEventManager_MembersInjector(
      Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider) {
    this.mOpIntelAppSettingsProvider = mOpIntelAppSettingsProvider;
  }

  public static MembersInjector<AbuseEventManager> create(
      Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider) {
    return new AbuseEventManager_MembersInjector(mOpIntelAppSettingsProvider);
  }

  @Override
  public void injectMembers(AbuseEventManager instance) {
    // get() runs on every injection, so whether instances share one settings object depends on the
    // provider's scope.
    injectMOpIntelAppSettings(instance, mOpIntelAppSettingsProvider.get());
  }

  public static void injectMOpIntelAppSettings(AbuseEventManager instance,
      OpIntelAppSettings mOpIntelAppSettings) {
    // Writing the field directly works only because it is package-visible and this class shares
    // its package.
    instance.mOpIntelAppSettings = mOpIntelAppSettings;
  }
}
