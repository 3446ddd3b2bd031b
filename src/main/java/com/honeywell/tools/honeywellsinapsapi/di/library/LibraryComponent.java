package com.honeywell.tools.honeywellsinapsapi.di.library;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = {LibraryModule.class})
public interface LibraryComponent {

    /**
     * libraryModule must be set before build().
     */
    @Component.Builder
    interface Builder {

        Builder libraryModule(LibraryModule libraryModule);

        LibraryComponent build();
    }
}
