package com.honeywell.sentience.messagingapi;

/**
 * The cloud a messaging client talks to and the protocol it uses.
 */
public class EndpointConfiguration {
  private final int cloudId;
  private final ConnectivityMode connectivityMode;

  public EndpointConfiguration(final int cloudId, final ConnectivityMode connectivityMode) {
    this.cloudId = cloudId;
    this.connectivityMode = connectivityMode;
  }

  public int getCloudId() {
    return this.cloudId;
  }

  public ConnectivityMode getConnectivityMode() {
    return this.connectivityMode;
  }
}
