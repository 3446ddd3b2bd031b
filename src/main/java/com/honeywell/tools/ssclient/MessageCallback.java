/*
 * Single-method callback through which the text of an incoming message is delivered to its
 * implementer.
 */
package com.honeywell.tools.ssclient;

public interface MessageCallback {
    public void callbackMessageReceiver(String incomingMessage);
}
