package com.honeywell.tools.ssclient.dropbox.di.dropbox;

import android.content.Context;

import com.honeywell.tools.ssclient.dropbox.helpers.VettedApps;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class VettedAppsModule {

    /**
     * Builds the vetted apps once per component, which stores the default lists with test mode
     * off, so the getters read them from preferences.
     */
    @Singleton
    @Provides
    VettedApps provideVettedApps(final Context context) {
        return VettedApps.Builder.newBuilder()
                .useDefaultApps()
                .putTestApp5Mode(false)
                .useDefaultPkg()
                .build(context);
    }
}
