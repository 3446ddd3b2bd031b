package com.honeywell.sentience.messagingapi;

/**
 * What a sent message carries to its sent callback: the original object, its type and the
 * caller's callback.
 */
class MessageContext {
  private Object messageData;
  private String messageType;
  private String messageId;
  private ISendMessageCallback sendMessageCallback;

  public Object getMessageData() {
    return this.messageData;
  }

  public void setMessageData(final Object messageData) {
    this.messageData = messageData;
  }

  public String getMessageType() {
    return this.messageType;
  }

  public void setMessageType(final String messageType) {
    this.messageType = messageType;
  }

  public String getMessageId() {
    return this.messageId;
  }

  public void setMessageId(final String messageId) {
    this.messageId = messageId;
  }

  public ISendMessageCallback getSendMessageCallback() {
    return this.sendMessageCallback;
  }

  public void setSendMessageCallback(final ISendMessageCallback sendMessageCallback) {
    this.sendMessageCallback = sendMessageCallback;
  }
}
