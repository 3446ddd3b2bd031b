/*
 * Fills SSClientApp's injected fields. injectMembers takes one value from each provider at call
 * time and passes the Android injector to DaggerApplication's own injection method. It then writes
 * mHandlerInjector through the static helper.
 */
package com.honeywell.tools.ssclient;

import android.os.Handler;

import dagger.MembersInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class SSClientApp_MembersInjector implements MembersInjector<SSClientApp> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Handler>> mHandlerInjectorProvider;

  public SSClientApp_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DispatchingAndroidInjector<Handler>> mHandlerInjectorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.mHandlerInjectorProvider = mHandlerInjectorProvider;
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<SSClientApp> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DispatchingAndroidInjector<Handler>> mHandlerInjectorProvider) {
    return new SSClientApp_MembersInjector(androidInjectorProvider, mHandlerInjectorProvider);
  }

  @Override
  public void injectMembers(SSClientApp instance) {
    // The DaggerApplication field is injected before the subclass field.
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectMHandlerInjector(instance, mHandlerInjectorProvider.get());
  }

  /**
   * Assigns the field directly, so mHandlerInjector in SSClientApp must stay non-private and this
   * class must stay in the same package.
   */
  public static void injectMHandlerInjector(SSClientApp instance,
      DispatchingAndroidInjector<Handler> mHandlerInjector) {
    instance.mHandlerInjector = mHandlerInjector;
  }
}
