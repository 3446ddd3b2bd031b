/*
 * Assigns the four dependencies of DataPointEventHandler from Dagger providers, implementing
 * Dagger's MembersInjector interface. create wraps the providers in a new injector. injectMembers
 * asks each provider for a value on every call and passes it to the matching static setter, which
 * writes the package-private field directly.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.service;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.domain.InsertDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.PruneDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.UpdateDataPointsUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataPointEventHandler_MembersInjector implements
    MembersInjector<DataPointEventHandler> {
  private final Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider;

  private final Provider<InsertDataPointsUseCase> mInsertDataPointsUseCaseProvider;

  private final Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider;

  private final Provider<UpdateDataPointsUseCase> mUpdateDataPointsUseCaseProvider;

  public DataPointEventHandler_MembersInjector(
      Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider,
      Provider<InsertDataPointsUseCase> mInsertDataPointsUseCaseProvider,
      Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider,
      Provider<UpdateDataPointsUseCase> mUpdateDataPointsUseCaseProvider) {
    this.mOpIntelAppSettingsProvider = mOpIntelAppSettingsProvider;
    this.mInsertDataPointsUseCaseProvider = mInsertDataPointsUseCaseProvider;
    this.mPruneDataPointsUseCaseProvider = mPruneDataPointsUseCaseProvider;
    this.mUpdateDataPointsUseCaseProvider = mUpdateDataPointsUseCaseProvider;
  }

  public static MembersInjector<DataPointEventHandler> create(
      Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider,
      Provider<InsertDataPointsUseCase> mInsertDataPointsUseCaseProvider,
      Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider,
      Provider<UpdateDataPointsUseCase> mUpdateDataPointsUseCaseProvider) {
    return new DataPointEventHandler_MembersInjector(mOpIntelAppSettingsProvider,
        mInsertDataPointsUseCaseProvider, mPruneDataPointsUseCaseProvider,
        mUpdateDataPointsUseCaseProvider);
  }

  @Override
  public void injectMembers(DataPointEventHandler instance) {
    // Fields are set in the order settings, insert, prune, update; whether each get() returns a
    // new or shared object depends on that provider's binding.
    injectMOpIntelAppSettings(instance, mOpIntelAppSettingsProvider.get());
    injectMInsertDataPointsUseCase(instance, mInsertDataPointsUseCaseProvider.get());
    injectMPruneDataPointsUseCase(instance, mPruneDataPointsUseCaseProvider.get());
    injectMUpdateDataPointsUseCase(instance, mUpdateDataPointsUseCaseProvider.get());
  }

  /**
   * The static setters let a single field be assigned without the providers; they write the field
   * directly, so the target fields cannot be private.
   */
  public static void injectMOpIntelAppSettings(DataPointEventHandler instance,
      OpIntelAppSettings mOpIntelAppSettings) {
    instance.mOpIntelAppSettings = mOpIntelAppSettings;
  }

  public static void injectMInsertDataPointsUseCase(DataPointEventHandler instance,
      InsertDataPointsUseCase mInsertDataPointsUseCase) {
    instance.mInsertDataPointsUseCase = mInsertDataPointsUseCase;
  }

  public static void injectMPruneDataPointsUseCase(DataPointEventHandler instance,
      PruneDataPointsUseCase mPruneDataPointsUseCase) {
    instance.mPruneDataPointsUseCase = mPruneDataPointsUseCase;
  }

  public static void injectMUpdateDataPointsUseCase(DataPointEventHandler instance,
      UpdateDataPointsUseCase mUpdateDataPointsUseCase) {
    instance.mUpdateDataPointsUseCase = mUpdateDataPointsUseCase;
  }
}
