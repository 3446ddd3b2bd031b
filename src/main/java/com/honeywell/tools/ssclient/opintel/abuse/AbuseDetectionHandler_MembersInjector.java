/*
 * Dagger member injector that copies values from two providers into the handler's package-visible
 * settings fields. injectMembers asks each provider for a value on every call and assigns both
 * fields. The static helpers set one field each, and create gives the same result as the
 * constructor.
 */
package com.honeywell.tools.ssclient.opintel.abuse;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelEventSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbuseDetectionHandler_MembersInjector implements MembersInjector<AbuseDetectionHandler> {
    private final Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider;
    private final Provider<OpIntelEventSettings> mOpIntelEventSettingsProvider;

    public AbuseDetectionHandler_MembersInjector(Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider, Provider<OpIntelEventSettings> mOpIntelEventSettingsProvider) {
        this.mOpIntelAppSettingsProvider = mOpIntelAppSettingsProvider;
        this.mOpIntelEventSettingsProvider = mOpIntelEventSettingsProvider;
    }

    public static MembersInjector<AbuseDetectionHandler> create(Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider, Provider<OpIntelEventSettings> mOpIntelEventSettingsProvider) {
        return new AbuseDetectionHandler_MembersInjector(mOpIntelAppSettingsProvider, mOpIntelEventSettingsProvider);
    }

    @Override
    public void injectMembers(AbuseDetectionHandler instance) {
        // Each call takes fresh values from the providers, so whether the handler shares settings
        // objects depends on how those providers are scoped.
        injectMOpIntelAppSettings(instance, mOpIntelAppSettingsProvider.get());
        injectMOpIntelEventSettings(instance, mOpIntelEventSettingsProvider.get());
    }

    public static void injectMOpIntelAppSettings(AbuseDetectionHandler instance, OpIntelAppSettings mOpIntelAppSettings) {
        instance.mOpIntelAppSettings = mOpIntelAppSettings;
    }

    public static void injectMOpIntelEventSettings(AbuseDetectionHandler instance, OpIntelEventSettings mOpIntelEventSettings) {
        instance.mOpIntelEventSettings = mOpIntelEventSettings;
    }
}
