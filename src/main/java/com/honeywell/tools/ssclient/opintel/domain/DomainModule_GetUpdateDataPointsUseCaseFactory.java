/*
 * Provider for UpdateDataPointsUseCase. It keeps the module plus providers for settings and
 * repository. On each get() it resolves both dependencies, passes them to
 * DomainModule.getUpdateDataPointsUseCase, and rejects a null result. DaggerDomainComponent wraps
 * it in DoubleCheck, so this get() runs once per component.
 */
package com.honeywell.tools.ssclient.opintel.domain;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DomainModule_GetUpdateDataPointsUseCaseFactory implements Provider<UpdateDataPointsUseCase> {
    private final DomainModule module;
    /**
     * Resolved lazily in get(), so the settings object need not exist when this factory is
     * created.
     */
    private final Provider<OpIntelAppSettings> opIntelAppSettingsProvider;
    private final Provider<LocalDataPointRepository> localDataPointRepositoryProvider;

    public DomainModule_GetUpdateDataPointsUseCaseFactory(
            DomainModule module,
            Provider<OpIntelAppSettings> opIntelAppSettingsProvider,
            Provider<LocalDataPointRepository> localDataPointRepositoryProvider) {
        this.module = module;
        this.opIntelAppSettingsProvider = opIntelAppSettingsProvider;
        this.localDataPointRepositoryProvider = localDataPointRepositoryProvider;
    }

    @Override
    public UpdateDataPointsUseCase get() {
        // Settings are resolved before the repository; both come from their providers on every
        // call, so this factory does no caching by itself.
        return getUpdateDataPointsUseCase(module, opIntelAppSettingsProvider.get(), localDataPointRepositoryProvider.get());
    }

    /**
     * Parameter order is module, settings, repository; the initialize step in
     * DaggerDomainComponent passes them in that order.
     */
    public static DomainModule_GetUpdateDataPointsUseCaseFactory create(DomainModule module,
            Provider<OpIntelAppSettings> opIntelAppSettingsProvider,
            Provider<LocalDataPointRepository> localDataPointRepositoryProvider) {
        return new DomainModule_GetUpdateDataPointsUseCaseFactory(
                module, opIntelAppSettingsProvider, localDataPointRepositoryProvider);
    }

    public static UpdateDataPointsUseCase getUpdateDataPointsUseCase(
            DomainModule instance, OpIntelAppSettings opIntelAppSettings, LocalDataPointRepository localDataPointRepository) {
        // checkNotNullFromProvides throws if the module method returns null.
        return Preconditions.checkNotNullFromProvides(
                instance.getUpdateDataPointsUseCase(opIntelAppSettings, localDataPointRepository));
    }
}
