/*
 * Constructor-injection provider for GetDataPointsUseCase. create wraps a repository provider, and
 * each get() pulls a repository and builds a new use case through newInstance, with no caching of
 * its own.
 */
package com.honeywell.tools.ssclient.opintel.domain;

import javax.inject.Provider;

public final class GetDataPointsUseCase_Factory implements Provider<GetDataPointsUseCase> {
  private final Provider<LocalDataPointRepository> localDataPointRepositoryProvider;

  public GetDataPointsUseCase_Factory(
      Provider<LocalDataPointRepository> localDataPointRepositoryProvider) {
    this.localDataPointRepositoryProvider = localDataPointRepositoryProvider;
  }

  @Override
  public GetDataPointsUseCase get() {
    // Returns a fresh use case on every call; a scoped wrapper is needed to share one instance.
    return newInstance(localDataPointRepositoryProvider.get());
  }

  public static GetDataPointsUseCase_Factory create(
      Provider<LocalDataPointRepository> localDataPointRepositoryProvider) {
    return new GetDataPointsUseCase_Factory(localDataPointRepositoryProvider);
  }

  /**
   * Proxies {@link GetDataPointsUseCase#GetDataPointsUseCase(LocalDataPointRepository)}.
   */
  public static GetDataPointsUseCase newInstance(
      LocalDataPointRepository localDataPointRepository) {
    // Static path used when the caller already holds a repository and needs no provider.
    return new GetDataPointsUseCase(localDataPointRepository);
  }
}
