package com.honeywell.sentience.messagingapi;

/**
 * Told the hub's answer to a sent message: the status, the message object as it was sent and its
 * message type.
 */
public interface ISendMessageCallback {
  void execute(MessageStatus messageStatus, Object message, String messageType);
}
