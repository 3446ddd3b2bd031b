package com.honeywell.tools.ssclient.dropbox.di.dropbox;

import com.honeywell.tools.ssclient.dropbox.helpers.VettedApps;
import com.honeywell.tools.ssclient.opintel.di.application.ContextModule;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = {ContextModule.class, VettedAppsModule.class})
public interface DropboxComponent {

    VettedApps provideVettedApps();

    /**
     * contextModule must be set before build(); VettedAppsModule needs no setup from the caller.
     */
    @Component.Builder
    interface Builder {

        Builder contextModule(ContextModule contextModule);

        DropboxComponent build();
    }
}
