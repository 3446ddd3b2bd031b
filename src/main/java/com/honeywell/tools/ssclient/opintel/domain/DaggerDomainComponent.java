/*
 * Builds the domain object graph. The builder takes an ApplicationModule, build adds a fresh
 * DomainModule, and initialize chains factory providers so each use case receives its settings and
 * repository. Most providers are wrapped in DoubleCheck, so the first get() creates the object and
 * later calls return that same instance for the life of this component. Providers are wired in
 * dependency order because each factory captures the provider it depends on when it is created.
 */
package com.honeywell.tools.ssclient.opintel.domain;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.data.RxDataPointDao;
import com.honeywell.tools.ssclient.opintel.di.application.ApplicationModule;
import com.honeywell.tools.ssclient.opintel.di.application.ApplicationModule_ProvideContextFactory;
import com.honeywell.tools.ssclient.opintel.di.application.ApplicationModule_ProvideLocalDataPointRepositoryFactory;
import com.honeywell.tools.ssclient.opintel.di.application.ApplicationModule_ProvideOpIntelAppSettingsFactory;
import com.honeywell.tools.ssclient.opintel.di.application.ApplicationModule_ProvideRxDataPointDaoFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerDomainComponent implements DomainComponent {
  private Provider<Context> provideContextProvider;

  private Provider<RxDataPointDao> provideRxDataPointDaoProvider;

  private Provider<LocalDataPointRepository> provideLocalDataPointRepositoryProvider;

  private Provider<GetDataPointsUseCase> getGetDataPointsUseCaseProvider;

  private Provider<OpIntelAppSettings> provideOpIntelAppSettingsProvider;

  private Provider<UpdateDataPointsUseCase> getUpdateDataPointsUseCaseProvider;

  private DaggerDomainComponent(ApplicationModule applicationModuleParam, DomainModule domainModuleParam) {
    initialize(applicationModuleParam, domainModuleParam);
  }

  public static DomainComponent.Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationModule applicationModuleParam, final DomainModule domainModuleParam) {
    // Context is cached first because the DAO factory on the next step captures this provider.
    this.provideContextProvider =
        DoubleCheck.provider(ApplicationModule_ProvideContextFactory.create(applicationModuleParam));

    // The DAO is cached, so every repository built from it shares one DAO instance.
    this.provideRxDataPointDaoProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideRxDataPointDaoFactory.create(
                applicationModuleParam, provideContextProvider));

    // Not wrapped in DoubleCheck, so each get() calls the module's provide method again; the
    // repository is not cached here, only the DAO beneath it.
    this.provideLocalDataPointRepositoryProvider =
        ApplicationModule_ProvideLocalDataPointRepositoryFactory.create(
            applicationModuleParam, provideRxDataPointDaoProvider);

    // Cached: the first call builds the use case and later calls return that same instance.
    this.getGetDataPointsUseCaseProvider =
        DoubleCheck.provider(
            DomainModule_GetGetDataPointsUseCaseFactory.create(
                domainModuleParam, provideLocalDataPointRepositoryProvider));

    this.provideOpIntelAppSettingsProvider =
        DoubleCheck.provider(ApplicationModule_ProvideOpIntelAppSettingsFactory.create(applicationModuleParam));

    // Takes settings and repository providers in the order the DomainModule method expects them.
    this.getUpdateDataPointsUseCaseProvider =
        DoubleCheck.provider(
            DomainModule_GetUpdateDataPointsUseCaseFactory.create(
                domainModuleParam,
                provideOpIntelAppSettingsProvider,
                provideLocalDataPointRepositoryProvider));
  }

  @Override
  public GetDataPointsUseCase provideGetDataPointsUseCase() {
    return getGetDataPointsUseCaseProvider.get();
  }

  @Override
  public UpdateDataPointsUseCase provideUpdateDataPointsUseCase() {
    return getUpdateDataPointsUseCaseProvider.get();
  }

  private static final class Builder implements DomainComponent.Builder {
    private ApplicationModule applicationModule;

    private Builder() {}

    @Override
    public Builder applicationModule(ApplicationModule applicationModule) {
      // A null module throws here, at the call, rather than later at build time.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    @Override
    public DomainComponent build() {
      // Throws if applicationModule was never called on this builder.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      // DomainModule has no fields, so a new one is made here instead of being supplied by the
      // caller.
      return new DaggerDomainComponent(applicationModule, new DomainModule());
    }
  }
}
