/*
 * Turns ApplicationModule.provideCollectionJobJar into a Provider, giving the component lazy
 * access to the collection job jar.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.jobjar.CollectionJobJar;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideCollectionJobJarFactory implements Provider<CollectionJobJar> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideCollectionJobJarFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Calls the module each time, which returns the one CollectionJobJar given to its constructor.
   */
  @Override
  public CollectionJobJar get() {
    return provideCollectionJobJar(module);
  }

  public static ApplicationModule_ProvideCollectionJobJarFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideCollectionJobJarFactory(module);
  }

  public static CollectionJobJar provideCollectionJobJar(ApplicationModule instance) {
    // Throws NullPointerException if the module holds a null job jar, so consumers never receive
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideCollectionJobJar());
  }
}
