package com.honeywell.tools.honeywellsinapsapi.di.library;

import dagger.internal.Preconditions;

/**
 * The component exposes no bindings, so it keeps nothing from the module. Instances are built
 * only through builder().
 */
public final class DaggerLibraryComponent implements LibraryComponent {

  private DaggerLibraryComponent(LibraryModule libraryModuleParam) {
  }

  public static LibraryComponent.Builder builder() {
    return new Builder();
  }

  private static final class Builder implements LibraryComponent.Builder {
    private LibraryModule libraryModule;

    private Builder() {}

    @Override
    public Builder libraryModule(LibraryModule libraryModule) {
      this.libraryModule = Preconditions.checkNotNull(libraryModule);
      return this;
    }

    @Override
    public LibraryComponent build() {
      Preconditions.checkBuilderRequirement(libraryModule, LibraryModule.class);
      return new DaggerLibraryComponent(libraryModule);
    }
  }
}
