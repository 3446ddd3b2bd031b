/*
 * Wraps ApplicationModule.provideConnectivityManagerBus as a Provider, so the component can hand
 * the connectivity bus to whoever requests it.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideConnectivityManagerBusFactory implements Provider<ConnectivityManagerBus> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideConnectivityManagerBusFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Delegates on each call; the module returns the single bus it was built with, so all callers
   * share it.
   */
  @Override
  public ConnectivityManagerBus get() {
    return provideConnectivityManagerBus(module);
  }

  public static ApplicationModule_ProvideConnectivityManagerBusFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideConnectivityManagerBusFactory(module);
  }

  public static ConnectivityManagerBus provideConnectivityManagerBus(ApplicationModule instance) {
    // Converts a null bus from the module into an immediate NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideConnectivityManagerBus());
  }
}
