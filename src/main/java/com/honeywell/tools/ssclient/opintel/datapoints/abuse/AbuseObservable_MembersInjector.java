/*
 * Sets the OpIntelAppSettings field on an AbuseObservable, taking a value from the Provider on
 * each injectMembers call.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.abuse;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbuseObservable_MembersInjector implements MembersInjector<AbuseObservable> {
  private final Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider;

  public AbuseObservable_MembersInjector(Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider) {
    this.mOpIntelAppSettingsProvider = mOpIntelAppSettingsProvider;
  }

  /**
   * Static factory equivalent to calling the constructor.
   */
  public static MembersInjector<AbuseObservable> create(Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider) {
      return new AbuseObservable_MembersInjector(mOpIntelAppSettingsProvider);
  }

  @Override
  public void injectMembers(AbuseObservable instance) {
    injectMOpIntelAppSettings(instance, mOpIntelAppSettingsProvider.get());
  }

  /**
   * Writes the field directly, which works because mOpIntelAppSettings is package-private and this
   * class shares its package.
   */
  public static void injectMOpIntelAppSettings(AbuseObservable instance, OpIntelAppSettings mOpIntelAppSettings) {
    instance.mOpIntelAppSettings = mOpIntelAppSettings;
  }
}
