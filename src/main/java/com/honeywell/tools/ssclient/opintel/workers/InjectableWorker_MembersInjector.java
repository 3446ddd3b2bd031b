/*
 * Dagger MembersInjector that fills the five @Inject fields of an InjectableWorker. It holds one
 * Provider per field, captured at construction. injectMembers asks each provider for a value and
 * writes it into the matching field through a static helper for that field.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.domain.GetDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.InsertDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.PruneDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.UpdateDataPointsUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InjectableWorker_MembersInjector implements MembersInjector<InjectableWorker> {
    /**
     * Providers are stored instead of values, so each injectMembers call fetches again. Whether
     * that gives a new or a shared object depends on each provider's scope.
     */
    private final Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider;

    private final Provider<InsertDataPointsUseCase> mInsertDataPointsUseCaseProvider;

    private final Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider;

    private final Provider<UpdateDataPointsUseCase> mUpdateDataPointsUseCaseProvider;

    private final Provider<GetDataPointsUseCase> mGetDataPointsUseCaseProvider;

    public InjectableWorker_MembersInjector(
            javax.inject.Provider<OpIntelAppSettings> opIntelAppSettingsProvider,
            javax.inject.Provider<InsertDataPointsUseCase> insertDataPointsUseCaseProvider,
            javax.inject.Provider<PruneDataPointsUseCase> pruneDataPointsUseCaseProvider,
            javax.inject.Provider<UpdateDataPointsUseCase> updateDataPointsUseCaseProvider,
            javax.inject.Provider<GetDataPointsUseCase> getDataPointsUseCaseProvider) {
        mOpIntelAppSettingsProvider = opIntelAppSettingsProvider;
        mInsertDataPointsUseCaseProvider = insertDataPointsUseCaseProvider;
        mPruneDataPointsUseCaseProvider = pruneDataPointsUseCaseProvider;
        mUpdateDataPointsUseCaseProvider = updateDataPointsUseCaseProvider;
        mGetDataPointsUseCaseProvider = getDataPointsUseCaseProvider;
    }

    /**
     * Static factory that only forwards its five providers to the constructor, in the same order,
     * with no checks on them.
     */
    public static MembersInjector<InjectableWorker> create(
            javax.inject.Provider<OpIntelAppSettings> opIntelAppSettingsProvider,
            javax.inject.Provider<InsertDataPointsUseCase> insertDataPointsUseCaseProvider,
            javax.inject.Provider<PruneDataPointsUseCase> pruneDataPointsUseCaseProvider,
            javax.inject.Provider<UpdateDataPointsUseCase> updateDataPointsUseCaseProvider,
            javax.inject.Provider<GetDataPointsUseCase> getDataPointsUseCaseProvider) {
        return new InjectableWorker_MembersInjector(opIntelAppSettingsProvider,
                insertDataPointsUseCaseProvider,
                pruneDataPointsUseCaseProvider,
                updateDataPointsUseCaseProvider,
                getDataPointsUseCaseProvider);
    }

    @Override
    public void injectMembers(InjectableWorker instance) {
        // Fields are set in a fixed order: settings first, then the insert, prune, update and get
        // use cases. If a provider throws, the fields after it stay unset on that instance.
        injectMOpIntelAppSettings(instance, mOpIntelAppSettingsProvider.get());
        injectMInsertDataPointsUseCase(instance, mInsertDataPointsUseCaseProvider.get());
        injectMPruneDataPointsUseCase(instance, mPruneDataPointsUseCaseProvider.get());
        injectMUpdateDataPointsUseCase(instance, mUpdateDataPointsUseCaseProvider.get());
        injectMGetDataPointsUseCase(instance, mGetDataPointsUseCaseProvider.get());
    }

    /**
     * Direct field assignment works because mOpIntelAppSettings is protected and this class is in
     * InjectableWorker's package.
     */
    public static void injectMOpIntelAppSettings(InjectableWorker instance,
                                                             OpIntelAppSettings mOpIntelAppSettings) {
        instance.mOpIntelAppSettings = mOpIntelAppSettings;
    }

    /**
     * The use-case fields are public, so they are assigned the same direct way. The value given is
     * stored as passed, with no check.
     */
    public static void injectMInsertDataPointsUseCase(InjectableWorker instance,
                                                      InsertDataPointsUseCase mInsertDataPointsUseCase) {
        instance.mInsertDataPointsUseCase = mInsertDataPointsUseCase;
    }

    public static void injectMPruneDataPointsUseCase(InjectableWorker instance,
                                                    PruneDataPointsUseCase mPruneDataPointsUseCase) {
        instance.mPruneDataPointsUseCase = mPruneDataPointsUseCase;
    }

    public static void injectMUpdateDataPointsUseCase(InjectableWorker instance,
                                                     UpdateDataPointsUseCase mUpdateDataPointsUseCase) {
        instance.mUpdateDataPointsUseCase = mUpdateDataPointsUseCase;
    }

    public static void injectMGetDataPointsUseCase(InjectableWorker instance,
                                                      GetDataPointsUseCase mGetDataPointsUseCase) {
        instance.mGetDataPointsUseCase = mGetDataPointsUseCase;
    }
}
