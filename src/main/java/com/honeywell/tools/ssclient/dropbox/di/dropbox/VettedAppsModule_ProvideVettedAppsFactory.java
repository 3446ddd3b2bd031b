package com.honeywell.tools.ssclient.dropbox.di.dropbox;

import android.content.Context;

import com.honeywell.tools.ssclient.dropbox.helpers.VettedApps;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VettedAppsModule_ProvideVettedAppsFactory implements Provider<VettedApps> {
  private final VettedAppsModule module;

  private final Provider<Context> contextProvider;

  public VettedAppsModule_ProvideVettedAppsFactory(VettedAppsModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public VettedApps get() {
    return provideVettedApps(module, contextProvider.get());
  }

  public static VettedAppsModule_ProvideVettedAppsFactory create(VettedAppsModule module,
      Provider<Context> contextProvider) {
    return new VettedAppsModule_ProvideVettedAppsFactory(module, contextProvider);
  }

  public static VettedApps provideVettedApps(VettedAppsModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideVettedApps(context));
  }
}
