/*
 * Fills the six injected fields of a DataPointsCollectorBase from Dagger providers. The
 * constructor, or the static create factory, stores one Provider per dependency. injectMembers
 * then calls get on each provider and hands the value to the matching static inject method, which
 * assigns the field directly. The static inject methods can also be called on their own to set a
 * single field.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import com.honeywell.tools.ssclient.opintel.config.ApplicationBatteryUsageSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.domain.InsertDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.LocalDataPointRepository;
import com.honeywell.tools.ssclient.opintel.domain.PruneDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.UpdateDataPointsUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataPointsCollectorBase_MembersInjector implements MembersInjector<DataPointsCollectorBase> {
  /**
   * Each field keeps a provider rather than a value, so get runs again on every injectMembers
   * call; the provider's scoping decides whether instances are shared between injected collectors.
   */
  private final Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider;

  private final Provider<InsertDataPointsUseCase> mInsertDataPointsUseCaseProvider;

  private final Provider<LocalDataPointRepository> mLocalDataPointRepositoryProvider;

  private final Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider;

  private final Provider<UpdateDataPointsUseCase> mUpdateDataPointsUseCaseProvider;

  private final Provider<ApplicationBatteryUsageSettings> mApplicationBatteryUsageSettingsProvider;

  /**
   * Only stores the providers; nothing is resolved until injectMembers runs.
   */
  public DataPointsCollectorBase_MembersInjector(
      Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider,
      Provider<InsertDataPointsUseCase> mInsertDataPointsUseCaseProvider,
      Provider<LocalDataPointRepository> mLocalDataPointRepositoryProvider,
      Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider,
      Provider<UpdateDataPointsUseCase> mUpdateDataPointsUseCaseProvider,
      Provider<ApplicationBatteryUsageSettings> mApplicationBatteryUsageSettingsProvider) {
    this.mOpIntelAppSettingsProvider = mOpIntelAppSettingsProvider;
    this.mInsertDataPointsUseCaseProvider = mInsertDataPointsUseCaseProvider;
    this.mLocalDataPointRepositoryProvider = mLocalDataPointRepositoryProvider;
    this.mPruneDataPointsUseCaseProvider = mPruneDataPointsUseCaseProvider;
    this.mUpdateDataPointsUseCaseProvider = mUpdateDataPointsUseCaseProvider;
    this.mApplicationBatteryUsageSettingsProvider = mApplicationBatteryUsageSettingsProvider;
  }

  /**
   * Takes the same parameters in the same order as the constructor and returns the result typed as
   * the MembersInjector interface.
   */
  public static MembersInjector<DataPointsCollectorBase> create(
      Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider,
      Provider<InsertDataPointsUseCase> mInsertDataPointsUseCaseProvider,
      Provider<LocalDataPointRepository> mLocalDataPointRepositoryProvider,
      Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider,
      Provider<UpdateDataPointsUseCase> mUpdateDataPointsUseCaseProvider,
      Provider<ApplicationBatteryUsageSettings> mApplicationBatteryUsageSettingsProvider) {
    return new DataPointsCollectorBase_MembersInjector(mOpIntelAppSettingsProvider, mInsertDataPointsUseCaseProvider, mLocalDataPointRepositoryProvider, mPruneDataPointsUseCaseProvider, mUpdateDataPointsUseCaseProvider, mApplicationBatteryUsageSettingsProvider);
  }

  @Override
  public void injectMembers(DataPointsCollectorBase instance) {
    // Each provider is asked for its value once per call, in the order of these lines; an
    // exception from any get leaves the fields after it unassigned on the instance.
    injectMOpIntelAppSettings(instance, mOpIntelAppSettingsProvider.get());
    injectMInsertDataPointsUseCase(instance, mInsertDataPointsUseCaseProvider.get());
    injectMLocalDataPointRepository(instance, mLocalDataPointRepositoryProvider.get());
    injectMPruneDataPointsUseCase(instance, mPruneDataPointsUseCaseProvider.get());
    injectMUpdateDataPointsUseCase(instance, mUpdateDataPointsUseCaseProvider.get());
    injectMApplicationBatteryUsageSettings(instance, mApplicationBatteryUsageSettingsProvider.get());
  }

  /**
   * Each static inject method assigns one field with no checks, so a null argument leaves that
   * field null; the direct assignment needs the field to be visible from this package.
   */
  public static void injectMOpIntelAppSettings(DataPointsCollectorBase instance,
      OpIntelAppSettings mOpIntelAppSettings) {
    instance.mOpIntelAppSettings = mOpIntelAppSettings;
  }

  public static void injectMInsertDataPointsUseCase(DataPointsCollectorBase instance,
      InsertDataPointsUseCase mInsertDataPointsUseCase) {
    instance.mInsertDataPointsUseCase = mInsertDataPointsUseCase;
  }

  public static void injectMLocalDataPointRepository(DataPointsCollectorBase instance,
      LocalDataPointRepository mLocalDataPointRepository) {
    instance.mLocalDataPointRepository = mLocalDataPointRepository;
  }

  public static void injectMPruneDataPointsUseCase(DataPointsCollectorBase instance,
      PruneDataPointsUseCase mPruneDataPointsUseCase) {
    instance.mPruneDataPointsUseCase = mPruneDataPointsUseCase;
  }

  public static void injectMUpdateDataPointsUseCase(DataPointsCollectorBase instance,
      UpdateDataPointsUseCase mUpdateDataPointsUseCase) {
    instance.mUpdateDataPointsUseCase = mUpdateDataPointsUseCase;
  }

  public static void injectMApplicationBatteryUsageSettings(DataPointsCollectorBase instance,
      ApplicationBatteryUsageSettings mApplicationBatteryUsageSettings) {
    instance.mApplicationBatteryUsageSettings = mApplicationBatteryUsageSettings;
  }
}
