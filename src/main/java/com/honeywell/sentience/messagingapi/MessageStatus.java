/*
 * Outcome of a send reported to ISendMessageCallback, derived from IoT Hub status codes.
 */
package com.honeywell.sentience.messagingapi;

public enum MessageStatus {
  SUCCESS,
  BAD_FORMAT,
  MESSAGE_CANCELLED_ONCLOSE,
  SERVER_ERROR,
  GENERIC_ERROR,
  UNAUTHORIZED
}
