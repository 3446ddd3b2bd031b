/*
 * Dagger members injector that fills four dependency fields of a HoneywellOIProvider from
 * providers given at construction. The constructor and create only store those providers.
 * injectMembers then takes one value from each provider and passes it to the matching static
 * inject method, which assigns the field directly.
 */
package com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.domain.InsertDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.PruneDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.UpdateDataPointsUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HoneywellOIProvider_MembersInjector implements MembersInjector<HoneywellOIProvider> {
  /**
   * Each provider is asked again on every injectMembers call. Whether the injected objects are
   * shared between calls depends on each provider's own scoping, not on this class.
   */
  private final Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider;

  private final Provider<InsertDataPointsUseCase> mInsertDataPointsUseCaseProvider;

  private final Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider;

  private final Provider<UpdateDataPointsUseCase> mUpdateDataPointsUseCaseProvider;

  public HoneywellOIProvider_MembersInjector(Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider, Provider<InsertDataPointsUseCase> mInsertDataPointsUseCaseProvider, Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider, Provider<UpdateDataPointsUseCase> mUpdateDataPointsUseCaseProvider) {
    this.mOpIntelAppSettingsProvider = mOpIntelAppSettingsProvider;
    this.mInsertDataPointsUseCaseProvider = mInsertDataPointsUseCaseProvider;
    this.mPruneDataPointsUseCaseProvider = mPruneDataPointsUseCaseProvider;
    this.mUpdateDataPointsUseCaseProvider = mUpdateDataPointsUseCaseProvider;
  }

  /**
   * Static factory with the same arguments and effect as the constructor.
   */
  public static MembersInjector<HoneywellOIProvider> create(Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider, Provider<InsertDataPointsUseCase> mInsertDataPointsUseCaseProvider, Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider, Provider<UpdateDataPointsUseCase> mUpdateDataPointsUseCaseProvider) {
    return new HoneywellOIProvider_MembersInjector(mOpIntelAppSettingsProvider, mInsertDataPointsUseCaseProvider, mPruneDataPointsUseCaseProvider, mUpdateDataPointsUseCaseProvider);
  }

  @Override
  public void injectMembers(HoneywellOIProvider instance) {
    // The order is fixed: settings, insert, prune, update. If a provider throws, injection stops
    // and the later fields stay unset.
    injectMOpIntelAppSettings(instance, mOpIntelAppSettingsProvider.get());
    injectMInsertDataPointsUseCase(instance, mInsertDataPointsUseCaseProvider.get());
    injectMPruneDataPointsUseCase(instance, mPruneDataPointsUseCaseProvider.get());
    injectMUpdateDataPointsUseCase(instance, mUpdateDataPointsUseCaseProvider.get());
  }

  /**
   * Writes the field directly, so HoneywellOIProvider must keep these fields non-private and in
   * this package. These static methods also let a caller inject one value without going through a
   * provider.
   */
  public static void injectMOpIntelAppSettings(HoneywellOIProvider instance, OpIntelAppSettings mOpIntelAppSettings) {
    instance.mOpIntelAppSettings = mOpIntelAppSettings;
  }

  public static void injectMInsertDataPointsUseCase(HoneywellOIProvider instance, InsertDataPointsUseCase mInsertDataPointsUseCase) {
    instance.mInsertDataPointsUseCase = mInsertDataPointsUseCase;
  }

  public static void injectMPruneDataPointsUseCase(HoneywellOIProvider instance, PruneDataPointsUseCase mPruneDataPointsUseCase) {
    instance.mPruneDataPointsUseCase = mPruneDataPointsUseCase;
  }

  public static void injectMUpdateDataPointsUseCase(HoneywellOIProvider instance, UpdateDataPointsUseCase mUpdateDataPointsUseCase) {
    instance.mUpdateDataPointsUseCase = mUpdateDataPointsUseCase;
  }
}
