/*
 * Exposes ApplicationModule.provideDistributionJobJar through the Provider interface, giving the
 * component lazy access to the distribution job jar.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.jobjar.DistributionJobJar;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideDistributionJobJarFactory implements Provider<DistributionJobJar> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideDistributionJobJarFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Goes back to the module on every call; the module always returns its one stored job jar.
   */
  @Override
  public DistributionJobJar get() {
    return provideDistributionJobJar(module);
  }

  public static ApplicationModule_ProvideDistributionJobJarFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideDistributionJobJarFactory(module);
  }

  public static DistributionJobJar provideDistributionJobJar(ApplicationModule instance) {
    // Throws NullPointerException if the module was built with a null distribution job jar.
    return Preconditions.checkNotNullFromProvides(instance.provideDistributionJobJar());
  }
}
