package com.honeywell.sentience.messagingapi;

import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.EventArgs;

import java.io.IOException;
import java.util.Map;

/**
 * The hub connection as the connection plugin drives it: set the details, open, send, close.
 */
public interface IFluentIoTHub {
  IFluentIoTHub UsingConnectionDetails(String deviceId, String hostName, String authToken,
      EndpointConfiguration endpointConfiguration);

  IFluentIoTHub UsingConnectionDetails(Map<String, String> properties, EndpointConfiguration endpointConfiguration);

  IFluentIoTHub Open() throws Exception;

  void Close() throws IOException;

  <T> void SendEventAsync(T body, CommandHeader header, ISendMessageCallback callback) throws Exception;

  void SetRefreshAction(ActionHandler<EventArgs> refreshAction);

  boolean isDeviceClientOpen();
}
