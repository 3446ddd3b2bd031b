/*
 * A javax.inject Provider that returns a new ExternalTelemetryDistributor built from the injected
 * Context every time get() is called. The static newInstance performs the same construction when
 * no Provider is at hand.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.distributors;

import android.content.Context;

import javax.inject.Provider;

public final class ExternalTelemetryDistributor_Factory implements Provider<ExternalTelemetryDistributor> {
 private final Provider<Context> contextProvider;

 public ExternalTelemetryDistributor_Factory(Provider<Context> contextProvider) {
  this.contextProvider = contextProvider;
 }

 @Override
 public ExternalTelemetryDistributor get() {
  return newInstance(contextProvider.get());
 }

 public static ExternalTelemetryDistributor_Factory create(Provider<Context> contextProvider) {
  return new ExternalTelemetryDistributor_Factory(contextProvider);
 }

 public static ExternalTelemetryDistributor newInstance(Context context) {
  return new ExternalTelemetryDistributor(context);
 }
}
