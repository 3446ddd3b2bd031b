/*
 * Provider for PruneDataPointsUseCase. create captures providers for app settings and the
 * repository. Each get() resolves both, settings first, and builds a new use case through
 * newInstance. Nothing is cached here, so repeated get() calls return distinct use cases unless a
 * scoped wrapper surrounds this provider.
 */
package com.honeywell.tools.ssclient.opintel.domain;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

import javax.inject.Provider;

public final class PruneDataPointsUseCase_Factory implements Provider<PruneDataPointsUseCase> {
  private final Provider<OpIntelAppSettings> opIntelAppSettingsProvider;

  private final Provider<LocalDataPointRepository> localDataPointRepositoryProvider;

  public PruneDataPointsUseCase_Factory(
      Provider<OpIntelAppSettings> opIntelAppSettingsProvider,
      Provider<LocalDataPointRepository> localDataPointRepositoryProvider) {
    this.opIntelAppSettingsProvider = opIntelAppSettingsProvider;
    this.localDataPointRepositoryProvider = localDataPointRepositoryProvider;
  }

  @Override
  public PruneDataPointsUseCase get() {
    // Argument order matches the constructor: settings first, then repository.
    return newInstance(
        opIntelAppSettingsProvider.get(), localDataPointRepositoryProvider.get());
  }

  public static PruneDataPointsUseCase_Factory create(
      Provider<OpIntelAppSettings> opIntelAppSettingsProvider,
      Provider<LocalDataPointRepository> localDataPointRepositoryProvider) {
    return new PruneDataPointsUseCase_Factory(opIntelAppSettingsProvider, localDataPointRepositoryProvider);
  }

  /**
   * Proxies {@link PruneDataPointsUseCase#PruneDataPointsUseCase(OpIntelAppSettings, LocalDataPointRepository)}.
   */
  public static PruneDataPointsUseCase newInstance(
      OpIntelAppSettings opIntelAppSettings, LocalDataPointRepository localDataPointRepository) {
    // Static path for callers that already hold both dependencies and need no providers.
    return new PruneDataPointsUseCase(opIntelAppSettings, localDataPointRepository);
  }
}
