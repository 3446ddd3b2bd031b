/*
 * Builds an RxDataPointDao by passing a Context to ApplicationModule.provideRxDataPointDao. The
 * Context comes from a second Provider, so this factory depends on whatever binding the graph
 * holds for Context, and create() needs both the module and that provider.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.data.RxDataPointDao;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideRxDataPointDaoFactory implements Provider<RxDataPointDao> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideRxDataPointDaoFactory(ApplicationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RxDataPointDao get() {
    // The Context is fetched again on every get() and handed straight to the module; nothing is
    // cached here, so any reuse of the DAO is decided by the module or the component's scope.
    return provideRxDataPointDao(module, contextProvider.get());
  }

  public static ApplicationModule_ProvideRxDataPointDaoFactory create(ApplicationModule module,
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideRxDataPointDaoFactory(module, contextProvider);
  }

  public static RxDataPointDao provideRxDataPointDao(ApplicationModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideRxDataPointDao(context));
  }
}
