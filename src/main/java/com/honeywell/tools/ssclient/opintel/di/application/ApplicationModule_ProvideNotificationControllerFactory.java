/*
 * Turns ApplicationModule.provideNotificationController into a Provider, so the component can
 * supply the notification controller on demand.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import com.honeywell.tools.ssclient.opintel.helpers.NotificationController;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideNotificationControllerFactory implements Provider<NotificationController> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideNotificationControllerFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Calls the module each time; the module returns the one controller given to its constructor, so
   * every caller gets the same instance.
   */
  @Override
  public NotificationController get() {
    return provideNotificationController(module);
  }

  public static ApplicationModule_ProvideNotificationControllerFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideNotificationControllerFactory(module);
  }

  public static NotificationController provideNotificationController(ApplicationModule instance) {
    // Throws NullPointerException instead of returning null when the module holds no controller.
    return Preconditions.checkNotNullFromProvides(instance.provideNotificationController());
  }
}
