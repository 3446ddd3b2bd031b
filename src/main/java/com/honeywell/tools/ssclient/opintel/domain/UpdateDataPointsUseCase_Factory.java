/*
 * Builds UpdateDataPointsUseCase objects from two javax.inject Providers. create wraps the
 * providers in a factory, and each get call pulls a settings object and a repository from them and
 * passes both to newInstance, which runs the constructor with settings first and repository
 * second.
 */
package com.honeywell.tools.ssclient.opintel.domain;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

import javax.inject.Provider;

public final class UpdateDataPointsUseCase_Factory implements Provider<UpdateDataPointsUseCase> {
  private final Provider<OpIntelAppSettings> opIntelAppSettingsProvider;

  private final Provider<LocalDataPointRepository> localDataPointRepositoryProvider;

  public UpdateDataPointsUseCase_Factory(
      Provider<OpIntelAppSettings> opIntelAppSettingsProvider,
      Provider<LocalDataPointRepository> localDataPointRepositoryProvider) {
    this.opIntelAppSettingsProvider = opIntelAppSettingsProvider;
    this.localDataPointRepositoryProvider = localDataPointRepositoryProvider;
  }

  @Override
  public UpdateDataPointsUseCase get() {
    // Both providers are queried on every call, so whether instances are shared depends on the
    // providers, not on this class.
    return newInstance(opIntelAppSettingsProvider.get(), localDataPointRepositoryProvider.get());
  }

  public static UpdateDataPointsUseCase_Factory create(
      Provider<OpIntelAppSettings> opIntelAppSettingsProvider,
      Provider<LocalDataPointRepository> localDataPointRepositoryProvider) {
    return new UpdateDataPointsUseCase_Factory(opIntelAppSettingsProvider, localDataPointRepositoryProvider);
  }

  /**
   * Static path that skips the providers; get uses it, and callers holding both dependencies can
   * call it directly.
   */
  public static UpdateDataPointsUseCase newInstance(OpIntelAppSettings opIntelAppSettings,
      LocalDataPointRepository localDataPointRepository) {
    return new UpdateDataPointsUseCase(opIntelAppSettings, localDataPointRepository);
  }
}
