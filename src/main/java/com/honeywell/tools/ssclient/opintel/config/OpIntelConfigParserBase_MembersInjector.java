/*
 * Dagger MembersInjector for OpIntelConfigParserBase. It holds one Provider per injected
 * dependency, and on injectMembers it takes a value from each and writes it straight into the base
 * parser's fields. The static inject methods do the individual assignments, so they can also be
 * called one at a time without providers. create is a factory that only wraps the constructor.
 */
package com.honeywell.tools.ssclient.opintel.config;

import com.honeywell.tools.ssclient.opintel.domain.PruneDataPointsUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OpIntelConfigParserBase_MembersInjector
    implements MembersInjector<OpIntelConfigParserBase> {
  /**
   * Supplies the object written into mOpIntelAppSettings. The other three providers pair with the
   * section settings, event settings and prune use case fields in the same way.
   */
  private final Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider;

  private final Provider<OpIntelSectionSettings> mOpIntelSectionSettingsProvider;

  private final Provider<OpIntelEventSettings> mOpIntelEventSettingsProvider;

  private final Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider;

  public OpIntelConfigParserBase_MembersInjector(
      Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider,
      Provider<OpIntelSectionSettings> mOpIntelSectionSettingsProvider,
      Provider<OpIntelEventSettings> mOpIntelEventSettingsProvider,
      Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider) {
    this.mOpIntelAppSettingsProvider = mOpIntelAppSettingsProvider;
    this.mOpIntelSectionSettingsProvider = mOpIntelSectionSettingsProvider;
    this.mOpIntelEventSettingsProvider = mOpIntelEventSettingsProvider;
    this.mPruneDataPointsUseCaseProvider = mPruneDataPointsUseCaseProvider;
  }

  public static MembersInjector<OpIntelConfigParserBase> create(
      Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider,
      Provider<OpIntelSectionSettings> mOpIntelSectionSettingsProvider,
      Provider<OpIntelEventSettings> mOpIntelEventSettingsProvider,
      Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider) {
    return new OpIntelConfigParserBase_MembersInjector(
        mOpIntelAppSettingsProvider, mOpIntelSectionSettingsProvider, mOpIntelEventSettingsProvider,
        mPruneDataPointsUseCaseProvider);
  }

  @Override
  public void injectMembers(OpIntelConfigParserBase instance) {
    // Each provider is queried on every injection, so whether parsers share one settings object
    // depends on how that type is bound.
    injectMOpIntelAppSettings(instance, mOpIntelAppSettingsProvider.get());
    injectMOpIntelSectionSettings(instance, mOpIntelSectionSettingsProvider.get());
    injectMOpIntelEventSettings(instance, mOpIntelEventSettingsProvider.get());
    injectMPruneDataPointsUseCase(instance, mPruneDataPointsUseCaseProvider.get());
  }

  public static void injectMOpIntelAppSettings(OpIntelConfigParserBase instance,
      OpIntelAppSettings mOpIntelAppSettings) {
    // Assigning the field directly needs it to be visible within this package, so it can't be made
    // private.
    instance.mOpIntelAppSettings = mOpIntelAppSettings;
  }

  public static void injectMOpIntelSectionSettings(OpIntelConfigParserBase instance,
      OpIntelSectionSettings mOpIntelSectionSettings) {
    instance.mOpIntelSectionSettings = mOpIntelSectionSettings;
  }

  public static void injectMOpIntelEventSettings(OpIntelConfigParserBase instance,
      OpIntelEventSettings mOpIntelEventSettings) {
    instance.mOpIntelEventSettings = mOpIntelEventSettings;
  }

  public static void injectMPruneDataPointsUseCase(OpIntelConfigParserBase instance,
      PruneDataPointsUseCase mPruneDataPointsUseCase) {
    instance.mPruneDataPointsUseCase = mPruneDataPointsUseCase;
  }
}
