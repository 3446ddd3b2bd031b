package com.honeywell.tools.ssclient.dropbox.di.dropbox;

import android.content.Context;

import com.honeywell.tools.ssclient.dropbox.helpers.VettedApps;
import com.honeywell.tools.ssclient.opintel.di.application.ContextModule;
import com.honeywell.tools.ssclient.opintel.di.application.ContextModule_GetContextFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires VettedApps from a ContextModule given to the builder and a VettedAppsModule that it
 * creates itself. Instances are built only through builder().
 */
public final class DaggerDropboxComponent implements DropboxComponent {
  private Provider<Context> getContextProvider;

  private Provider<VettedApps> provideVettedAppsProvider;

  private DaggerDropboxComponent(ContextModule contextModuleParam,
      VettedAppsModule vettedAppsModuleParam) {
    initialize(contextModuleParam, vettedAppsModuleParam);
  }

  public static DropboxComponent.Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ContextModule contextModuleParam,
      final VettedAppsModule vettedAppsModuleParam) {
    // Context is unscoped and asks the module on each get(); VettedApps is built once.
    this.getContextProvider = ContextModule_GetContextFactory.create(contextModuleParam);
    this.provideVettedAppsProvider = DoubleCheck.provider(
        VettedAppsModule_ProvideVettedAppsFactory.create(vettedAppsModuleParam, getContextProvider));
  }

  @Override
  public VettedApps provideVettedApps() {
    return provideVettedAppsProvider.get();
  }

  private static final class Builder implements DropboxComponent.Builder {
    private ContextModule contextModule;

    private Builder() {}

    @Override
    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    @Override
    public DropboxComponent build() {
      // Throws if contextModule(...) was never called before build().
      Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
      return new DaggerDropboxComponent(contextModule, new VettedAppsModule());
    }
  }
}
