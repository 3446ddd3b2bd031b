/*
 * Provider that builds a GetDataPointsUseCase by calling DomainModule.getGetDataPointsUseCase with
 * a repository taken from the repository provider. create stores the module and the provider. get
 * resolves the repository on each call and routes through the static method.
 */
package com.honeywell.tools.ssclient.opintel.domain;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DomainModule_GetGetDataPointsUseCaseFactory implements Provider<GetDataPointsUseCase> {

    private final DomainModule module;

    private final Provider<LocalDataPointRepository> localDataPointRepositoryProvider;

    public DomainModule_GetGetDataPointsUseCaseFactory(
            DomainModule module,
            Provider<LocalDataPointRepository> localDataPointRepositoryProvider) {
        this.module = module;
        this.localDataPointRepositoryProvider = localDataPointRepositoryProvider;
    }

    @Override
    public GetDataPointsUseCase get() {
        // The repository is fetched at call time, not at construction, so the provider graph can
        // be wired before any object exists.
        return getGetDataPointsUseCase((module), localDataPointRepositoryProvider.get());
    }

    public static DomainModule_GetGetDataPointsUseCaseFactory create(
            DomainModule module,
            Provider<LocalDataPointRepository> localDataPointRepositoryProvider) {
        return new DomainModule_GetGetDataPointsUseCaseFactory(module, localDataPointRepositoryProvider);
    }

    /**
     * Proxies {@link DomainModule#getGetDataPointsUseCase(LocalDataPointRepository)}.
     */
    public static GetDataPointsUseCase getGetDataPointsUseCase(
            DomainModule instance, LocalDataPointRepository repository) {
        // A null result from the module method throws here instead of reaching the caller.
        return Preconditions.checkNotNullFromProvides(instance.getGetDataPointsUseCase(repository));
    }
}
