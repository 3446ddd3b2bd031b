package com.honeywell.tools.ssclient.dropbox.helpers;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for VettedApps: it keeps providers for the context, the test-mode flag and the
 * test package, and builds an instance from their current values. Instances from here only compute
 * defaults; they read whatever a Builder previously persisted.
 */
public final class VettedApps_Factory implements Factory<VettedApps> {
  private final Provider<Context> contextProvider;

  private final Provider<Boolean> testApp5ModeProvider;

  private final Provider<String> testApp5PkgProvider;

  public VettedApps_Factory(
      Provider<Context> contextProvider,
      Provider<Boolean> testApp5ModeProvider,
      Provider<String> testApp5PkgProvider) {
    this.contextProvider = contextProvider;
    this.testApp5ModeProvider = testApp5ModeProvider;
    this.testApp5PkgProvider = testApp5PkgProvider;
  }

  @Override
  public VettedApps get() {
    return newInstance(
        contextProvider.get(), testApp5ModeProvider.get(), testApp5PkgProvider.get());
  }

  public static VettedApps_Factory create(
      Provider<Context> contextProvider,
      Provider<Boolean> testApp5ModeProvider,
      Provider<String> testApp5PkgProvider) {
    return new VettedApps_Factory(contextProvider, testApp5ModeProvider, testApp5PkgProvider);
  }

  public static VettedApps newInstance(
      Context context, boolean isTestApp5Mode, String testApp5Pkg) {
    return new VettedApps(context, isTestApp5Mode, testApp5Pkg);
  }
}
