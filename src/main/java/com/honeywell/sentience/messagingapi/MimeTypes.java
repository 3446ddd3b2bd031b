package com.honeywell.sentience.messagingapi;

final class MimeTypes {
  /**
   * The message body is JSON data.
   */
  public static final String ApplicationJson = "application/json";
  /**
   * The message body is GZIP compressed JSON data.
   */
  public static final String ApplicationJsonPlusGzip = ApplicationJson + "+gzip";
  /**
   * The message body is raw AMQP data.
   */
  public static final String ApplicationAmqp = "application/amqp";

  private MimeTypes() {
  }
}
