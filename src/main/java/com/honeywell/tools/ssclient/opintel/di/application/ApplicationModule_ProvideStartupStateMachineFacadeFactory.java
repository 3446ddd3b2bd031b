/*
 * Exposes ApplicationModule.provideStartupStateMachineFacade() as a
 * Provider<StartupStateMachineFacade>. Callers use get() on an instance from create(), or the
 * static method when they already hold the module.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.startup.StartupStateMachineFacade;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideStartupStateMachineFacadeFactory implements Provider<StartupStateMachineFacade> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideStartupStateMachineFacadeFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public StartupStateMachineFacade get() {
    return provideStartupStateMachineFacade(module);
  }

  public static ApplicationModule_ProvideStartupStateMachineFacadeFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideStartupStateMachineFacadeFactory(module);
  }

  public static StartupStateMachineFacade provideStartupStateMachineFacade(
      ApplicationModule instance) {
    // A null facade from the module triggers a NullPointerException at this point, because the
    // binding is not marked nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideStartupStateMachineFacade());
  }
}
