/*
 * Callback contract for receiving handler Messages and for being told when a channel connects or
 * disconnects.
 */
package com.honeywell.tools.honeywelloiprovidercontract.interfaces;

import android.os.Message;

public interface IHandlerCallback {
    void handleMessage(Message msg);
    void onChannelConnected();
    void onChannelDisconnected();
}
