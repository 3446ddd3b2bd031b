package com.honeywell.sentience.messagingapi;

import java.util.Properties;

/**
 * Ids and custom properties that go with a message to the hub.
 */
public class CommandHeader {
  private String correlationId;
  private String messageId;
  private Properties properties;

  public String getCorrelationId() {
    return this.correlationId;
  }

  public void setCorrelationId(final String correlationId) {
    this.correlationId = correlationId;
  }

  public String getMessageId() {
    return this.messageId;
  }

  public void setMessageId(final String messageId) {
    this.messageId = messageId;
  }

  public Properties getProperties() {
    return this.properties;
  }

  public void setProperties(final Properties properties) {
    this.properties = properties;
  }
}
