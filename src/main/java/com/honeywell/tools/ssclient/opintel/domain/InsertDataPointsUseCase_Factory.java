/*
 * Provider that builds an InsertDataPointsUseCase from a repository provider. create stores the
 * provider, get() resolves a repository and calls newInstance, and newInstance is the static path
 * that simply calls the constructor.
 */
package com.honeywell.tools.ssclient.opintel.domain;

import javax.inject.Provider;

public final class InsertDataPointsUseCase_Factory implements Provider<InsertDataPointsUseCase> {
  private final Provider<LocalDataPointRepository> localDataPointRepositoryProvider;

  public InsertDataPointsUseCase_Factory(
      Provider<LocalDataPointRepository> localDataPointRepositoryProvider) {
    this.localDataPointRepositoryProvider = localDataPointRepositoryProvider;
  }

  @Override
  public InsertDataPointsUseCase get() {
    // Each call yields a new use case with a freshly resolved repository; nothing here caches it.
    return newInstance(localDataPointRepositoryProvider.get());
  }

  public static InsertDataPointsUseCase_Factory create(
      Provider<LocalDataPointRepository> localDataPointRepositoryProvider) {
    return new InsertDataPointsUseCase_Factory(localDataPointRepositoryProvider);
  }

  /**
   * Proxies {@link InsertDataPointsUseCase#InsertDataPointsUseCase(LocalDataPointRepository)}.
   */
  public static InsertDataPointsUseCase newInstance(
      LocalDataPointRepository localDataPointRepository) {
    return new InsertDataPointsUseCase(localDataPointRepository);
  }
}
