package com.honeywell.sentience.connectorplugins;

import com.honeywell.sentience.common.ActionHandlerWithParams;
import com.honeywell.sentience.connector.services.systemcommand.RegisterCommandDetail;
import com.honeywell.sentience.messagingapi.ISendMessageCallback;

/**
 * A plugin of the cloud connector: it is activated with the connection, names the command it
 * handles, and raises the messages it wants sent or replied through the subscribed handlers.
 */
public interface IServicePlugin
{
	void Activate();

	void Deactivate();

	void Resume();

	boolean IsActive();

	RegisterCommandDetail getRegisterCommands();

	void subscribesToReplyEvent(ActionHandlerWithParams<ReplyEventArgs, ISendMessageCallback> actionHandlerWithParams);

	void unSubscribesToReplyEvent();

	void subscribesToSendEvent(ActionHandlerWithParams<SendEventArgs, ISendMessageCallback> actionHandlerWithParams);

	void unSubscribesToSendEvent();
}
