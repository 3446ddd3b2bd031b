/*
 * Provider for the LocalDataPointRepository binding. It depends on the RxDataPointDao provider
 * that is passed in when the factory is constructed.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.data.RxDataPointDao;
import com.honeywell.tools.ssclient.opintel.domain.LocalDataPointRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideLocalDataPointRepositoryFactory implements Provider<LocalDataPointRepository> {
  private final ApplicationModule module;

  private final Provider<RxDataPointDao> rxDataPointDaoProvider;

  public ApplicationModule_ProvideLocalDataPointRepositoryFactory(ApplicationModule module,
      Provider<RxDataPointDao> rxDataPointDaoProvider) {
    this.module = module;
    this.rxDataPointDaoProvider = rxDataPointDaoProvider;
  }

  /**
   * Each call pulls the DAO from rxDataPointDaoProvider and has the module build a fresh
   * LocalDataPointDataStore around it. Two calls therefore give two distinct repositories; they
   * share one DAO because that binding is scoped in ApplicationModule.
   */
  @Override
  public LocalDataPointRepository get() {
    return provideLocalDataPointRepository(module, rxDataPointDaoProvider.get());
  }

  public static ApplicationModule_ProvideLocalDataPointRepositoryFactory create(
      ApplicationModule module, Provider<RxDataPointDao> rxDataPointDaoProvider) {
    return new ApplicationModule_ProvideLocalDataPointRepositoryFactory(module, rxDataPointDaoProvider);
  }

  public static LocalDataPointRepository provideLocalDataPointRepository(ApplicationModule instance,
      RxDataPointDao rxDataPointDao) {
    // This check can only fire if the module method returns null, which its new expression never
    // does.
    return Preconditions.checkNotNullFromProvides(instance.provideLocalDataPointRepository(rxDataPointDao));
  }
}
