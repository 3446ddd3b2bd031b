/*
 * A javax.inject Provider that creates a fresh ExternalGatewayDistributor, with the gateway flag
 * on, from the injected Context on each get() call. The static newInstance builds one directly
 * from a Context.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.distributors;

import android.content.Context;

import javax.inject.Provider;

public final class ExternalGatewayDistributor_Factory implements Provider<ExternalGatewayDistributor> {
 private final Provider<Context> contextProvider;

 public ExternalGatewayDistributor_Factory(Provider<Context> contextProvider) {
  this.contextProvider = contextProvider;
 }

 @Override
 public ExternalGatewayDistributor get() {
  return newInstance(contextProvider.get());
 }

 public static ExternalGatewayDistributor_Factory create(Provider<Context> contextProvider) {
  return new ExternalGatewayDistributor_Factory(contextProvider);
 }

 public static ExternalGatewayDistributor newInstance(Context context) {
  return new ExternalGatewayDistributor(context);
 }
}
