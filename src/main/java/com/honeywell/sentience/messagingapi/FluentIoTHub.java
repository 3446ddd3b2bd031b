package com.honeywell.sentience.messagingapi;

import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.EventArgs;
import com.honeywell.sentience.common.ICcLogger;

import java.io.IOException;
import java.util.Map;

/**
 * IFluentIoTHub over the process-wide IoTHubTransportEx.
 */
public class FluentIoTHub implements IFluentIoTHub {
  private final IoTHubTransportEx transport;

  public FluentIoTHub(final ICcLogger logger) {
    this.transport = IoTHubTransportEx.getInstance(logger);
  }

  @Override
  public IFluentIoTHub UsingConnectionDetails(final String deviceId, final String hostName, final String authToken,
      final EndpointConfiguration endpointConfiguration) {
    this.transport.UpdateConnectionDetails(hostName, deviceId, authToken, endpointConfiguration.getConnectivityMode());
    return this;
  }

  @Override
  public IFluentIoTHub UsingConnectionDetails(final Map<String, String> properties,
      final EndpointConfiguration endpointConfiguration) {
    this.transport.UpdateConnectionDetails(properties, endpointConfiguration.getConnectivityMode());
    return this;
  }

  @Override
  public IFluentIoTHub Open() throws Exception {
    this.transport.Open();
    return this;
  }

  @Override
  public void Close() throws IOException {
    this.transport.Close();
  }

  @Override
  public <T> void SendEventAsync(final T body, final CommandHeader header, final ISendMessageCallback callback)
      throws Exception {
    this.transport.SendEventAsync(body, header, callback);
  }

  @Override
  public void SetRefreshAction(final ActionHandler<EventArgs> refreshAction) {
    this.transport.SetRefreshAction(refreshAction);
  }

  @Override
  public boolean isDeviceClientOpen() {
    return this.transport.isDeviceClientOpen();
  }
}
