package com.honeywell.sentience.messagingapi;

import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.EventArgs;

import java.io.IOException;
import java.util.UUID;

/**
 * A connection to the IoT hub that sends events and reports when its details need refreshing.
 */
public interface ITransport {
  void Open() throws Exception;

  void Close() throws IOException;

  <T> void SendEventAsync(UUID id, T body, CommandHeader header, ISendMessageCallback callback) throws Exception;

  <T> void SendEventAsync(T body, CommandHeader header, ISendMessageCallback callback) throws Exception;

  void SetRefreshAction(ActionHandler<EventArgs> refreshAction);

  boolean isDeviceClientOpen();
}
