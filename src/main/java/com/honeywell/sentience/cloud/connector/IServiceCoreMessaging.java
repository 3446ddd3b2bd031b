/*
 * Outbound and inbound messaging: Send emits a new message, Reply answers a received one
 * identified by its ReplyState, and addListener subscribes a handler for a message class.
 */
package com.honeywell.sentience.cloud.connector;

import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.ReplyState;
import com.honeywell.sentience.messagingapi.ISendMessageCallback;

public interface IServiceCoreMessaging {
    void Reply(Object message, ReplyState state, final ISendMessageCallback callback);

    void Send(Object message, final ISendMessageCallback callback);

    void addListener(final Class type, final ActionHandler handler);

}
