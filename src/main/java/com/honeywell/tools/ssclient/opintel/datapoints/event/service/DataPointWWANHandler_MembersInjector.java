/*
 * Supplies DataPointWWANHandler with its OpIntelAppSettings through a Dagger MembersInjector. Each
 * injectMembers call takes a fresh value from the provider and assigns it directly into the
 * handler's package-visible field.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.service;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataPointWWANHandler_MembersInjector implements MembersInjector<DataPointWWANHandler> {
    private final Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider;

    public DataPointWWANHandler_MembersInjector(Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider) {
        this.mOpIntelAppSettingsProvider = mOpIntelAppSettingsProvider;
    }
    public static MembersInjector<DataPointWWANHandler> create(Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider) {
        return new DataPointWWANHandler_MembersInjector(mOpIntelAppSettingsProvider);
    }

    @Override
    public void injectMembers(DataPointWWANHandler instance) {
        injectMOpIntelAppSettings(instance, mOpIntelAppSettingsProvider.get());
    }

    /**
     * Static, so the field can be set on an explicit instance with a given value, without going
     * through the provider.
     */
    public static void injectMOpIntelAppSettings(DataPointWWANHandler instance, OpIntelAppSettings mOpIntelAppSettings) {
        instance.mOpIntelAppSettings = mOpIntelAppSettings;
    }
}
