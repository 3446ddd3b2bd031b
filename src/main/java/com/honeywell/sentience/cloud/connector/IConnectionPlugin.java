/*
 * Extends the messaging contract with connection control: connecting, disconnecting, checking
 * whether the device client is open, and setting an error handler.
 */
package com.honeywell.sentience.cloud.connector;

import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.EventArgs;

import java.io.IOException;

public interface IConnectionPlugin extends IServiceCoreMessaging {

    boolean ConnectAsync();

    void DisconnectAsync() throws IOException;

    boolean isDeviceClientOpen();

    void SetErrorAction(ActionHandler<EventArgs> value);

}
