/*
 * A javax.inject Provider that builds a new EventDistributor from the injected Context on every
 * get() call; newInstance does the same construction without a Provider.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.distributors;

import android.content.Context;

import javax.inject.Provider;

public final class EventDistributor_Factory implements Provider<EventDistributor> {
 private final Provider<Context> contextProvider;

 public EventDistributor_Factory(Provider<Context> contextProvider) {
  this.contextProvider = contextProvider;
 }

 @Override
 public EventDistributor get() {
  return newInstance(contextProvider.get());
 }

 public static EventDistributor_Factory create(Provider<Context> contextProvider) {
  return new EventDistributor_Factory(contextProvider);
 }

 public static EventDistributor newInstance(Context context) {
  return new EventDistributor(context);
 }
}
