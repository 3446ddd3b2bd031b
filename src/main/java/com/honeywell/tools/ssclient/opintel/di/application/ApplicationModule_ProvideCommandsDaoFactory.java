/*
 * Provider for the CommandsDao binding. It first resolves the Context from its own provider, then
 * asks ApplicationModule to open the commands database and return its DAO.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import android.content.Context;

import com.honeywell.tools.ssclient.dropbox.data.CommandsDao;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideCommandsDaoFactory implements Provider<CommandsDao> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideCommandsDaoFactory(ApplicationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * The Context is fetched on every call, before the module method runs; this class keeps neither
   * the Context nor the DAO between calls.
   */
  @Override
  public CommandsDao get() {
    return provideCommandsDao(module, contextProvider.get());
  }

  public static ApplicationModule_ProvideCommandsDaoFactory create(ApplicationModule module,
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideCommandsDaoFactory(module, contextProvider);
  }

  public static CommandsDao provideCommandsDao(ApplicationModule instance, Context context) {
    // Throws NullPointerException if the database hands back a null DAO, rather than letting null
    // flow into the graph.
    return Preconditions.checkNotNullFromProvides(instance.provideCommandsDao(context));
  }
}
