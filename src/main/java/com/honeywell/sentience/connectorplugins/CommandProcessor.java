/*
 * Listens for SystemCommand requests, turns each one into a response through the command accessor
 * and passes that response to the subscribed reply handler. Activate registers the inner listener
 * with the Receiver singleton and sets the activation flag. Deactivate removes the listener and
 * clears the flag, and Resume activates again only when the flag is false. The reply handler is
 * supplied through subscribesToReplyEvent and is called without a null check, so a missing handler
 * ends in the logged catch path. SendMessageCallback then logs whether delivery succeeded.
 */
package com.honeywell.sentience.connectorplugins;

import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.ActionHandlerWithParams;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.ReplyState;
import com.honeywell.sentience.connector.services.systemcommand.RegisterCommandDetail;
import com.honeywell.sentience.connector.services.systemcommand.SendCommandRequestDtoV1;
import com.honeywell.sentience.connector.services.systemcommand.SystemCommandResponseV1;
import com.honeywell.sentience.messagingapi.ISendMessageCallback;
import com.honeywell.sentience.messagingapi.MessageStatus;
import com.honeywell.sentience.messagingapi.Receiver;

/**
 * Class required to parse the Send Command Message received from Iot Hub
 * 
 *
 */
public class CommandProcessor implements IServicePlugin
{
	/**
	 * The same instance is used for addListener and removeListener, so Deactivate removes exactly
	 * the listener that Activate registered.
	 */
	private final SystemCommandRequestReceived systemCommandRequestReceived = new SystemCommandRequestReceived();
	private final ICommandAccessor commandAccessor;
	private final ICcLogger logger;
	/**
	 * Set and cleared only through the subscribe and unsubscribe methods; it is called once for
	 * each processed request.
	 */
	private ActionHandlerWithParams<ReplyEventArgs, ISendMessageCallback> onReplyHandler;
	/**
	 * Set to true only after addListener returns, so a failed registration leaves the plugin
	 * reported as inactive.
	 */
	private boolean isActivated = false;

	public CommandProcessor(ICommandAccessor commandAccessor, ICcLogger logger)
	{
		this.commandAccessor = commandAccessor;
		this.logger = logger;
	}	

	@Override
	public void Activate() 
	{
		logger.LogInfoEnter();
		logger.LogInfo("Activating Command Processor");

		try
		{
			Receiver.getInstance().addListener(SendCommandRequestDtoV1.class, systemCommandRequestReceived);
			this.isActivated = true;
		}
		catch (Exception e)
		{
			logger.LogError("Exception in CommandProcessor Activate()", e) ;
		}
		
		logger.LogInfoExit();
	}

	@Override
	public void Deactivate() 
	{
		logger.LogInfoEnter();
		logger.LogInfo("Deactivating Command Processor");

		try
		{
			Receiver.getInstance().removeListener(SendCommandRequestDtoV1.class, systemCommandRequestReceived);
			this.isActivated = false;
		}
		catch (Exception e)
		{
			logger.LogError("Exception in CommandProcessor on Deactivate()", e) ;
		}

		logger.LogInfoExit();		
	}

	@Override
	public void Resume() 
	{
		logger.LogInfoEnter();
		logger.LogInfo("Resume activation of Command Processor");
		// Registers the listener again through Activate when Deactivate has removed it.
		if (!this.isActivated)
			Activate();
		logger.LogInfoExit();
	}

	@Override
	public boolean IsActive() 
	{
		return this.isActivated;
	}

	private final class SystemCommandRequestReceived extends ActionHandler<ReplyState>
	{
		@Override
		protected void actionExecuted(Object sendCommandRequestObject, ReplyState replyState)
		{
			onSystemCommandRequestReceived(sendCommandRequestObject, replyState);
		}	
		
		/**
		 * Process System Command Requests
		 */
		private void onSystemCommandRequestReceived(Object sendCommandRequestObject, ReplyState replyState)
		{
			logger.LogInfoEnter();

			// A request that arrives while the flag is false, for example after Deactivate, is
			// logged and gets no reply.
			if (!isActivated)
			{
				logger.LogError("CommandProcessor is not activated") ;
				return ;
			}

			// This check runs before the try block, so the exception reaches the caller instead of
			// being logged.
			if (sendCommandRequestObject == null)
			{
				throw new IllegalArgumentException("sendSystemCommandObject (SendCommandRequestDtoV1 object) cannot be NULL.") ;
			}

			// The listener was registered for SendCommandRequestDtoV1, so this cast relies on
			// Receiver delivering only that class here; a ClassCastException would also escape the
			// try block.
			final SendCommandRequestDtoV1 systemCommand = (SendCommandRequestDtoV1)sendCommandRequestObject ;

			try
			{
				logger.LogInfo(
					String.format("Received send system command from %s for %s value %s",
 						systemCommand.getCallingIdentity(),
						systemCommand.getCommandId(),
						systemCommand.getCommand())) ;

				// The reply's message id is passed as the correlation id, which ties the response
				// to the request that produced it.
				SystemCommandResponseV1 systemCommandResponse = commandAccessor.ReadSystemCommand(systemCommand, replyState.getMessageId());
				// If no reply handler is subscribed, a NullPointerException is raised here, and
				// the catch below logs it with the request details.
				onReplyHandler.raiseEvent(this, new ReplyEventArgs(systemCommandResponse, replyState), new SendMessageCallback());
			}
			catch (Exception e)
			{
				logger.LogError(
					String.format("Exception replying to send system command from %s for %s value %s",
						systemCommand.getCallingIdentity(),
						systemCommand.getCommandId(),
						systemCommand.getCommand()),
					e);
			}

			logger.LogInfoExit();
		}
	}

	private ActionHandlerWithParams<ReplyEventArgs, ISendMessageCallback> getOnReplyHandler() {
		return onReplyHandler;
	}

	private void setOnReplyHandler(ActionHandlerWithParams<ReplyEventArgs, ISendMessageCallback> onReplyHandler) {
		this.onReplyHandler = onReplyHandler;
	}
	
	@Override
	public void subscribesToReplyEvent(ActionHandlerWithParams<ReplyEventArgs, ISendMessageCallback> actionHandlerWithParams) {
		setOnReplyHandler(actionHandlerWithParams);

	}

	@Override
	public void unSubscribesToReplyEvent() {

		if (getOnReplyHandler() != null)
		{
			setOnReplyHandler(null);
		}		
	}

	@Override
	public void subscribesToSendEvent(ActionHandlerWithParams<SendEventArgs, ISendMessageCallback> actionHandlerWithParams) {

		//Method implemented for compatibility, no behavior implementation for CommandProcessor plugin

	}

	@Override
	public void unSubscribesToSendEvent() {

		//Method implemented for compatibility, no behavior implementation for CommandProcessor plugin

	}

	/**
	 * Advertises the one command this plugin handles, SystemCommand version 1, which matches the
	 * message type of the request class the listener is registered for.
	 */
	@Override
	public RegisterCommandDetail getRegisterCommands() {

		RegisterCommandDetail registerCommandDetail = new RegisterCommandDetail();
		registerCommandDetail.setCommand("SystemCommand");
		registerCommandDetail.setVersion("1");
		return registerCommandDetail;
	}

	class SendMessageCallback implements ISendMessageCallback
	{
		@Override
		public void execute(MessageStatus status, Object message, String messageType) {
			// Compares the enum names; for any status other than SUCCESS, the message is cast to
			// SystemCommandResponseV1 so its status code can be logged.
			if (status.name() == com.honeywell.sentience.messagingapi.MessageStatus.SUCCESS.name())
			{
				logger.LogInfo("SystemCommandResponse sent successfully");
			}
			else
			{
				logger.LogError("IotHub responded with the Status " + status + " for message " + ((SystemCommandResponseV1) message).getStatus() );
			}
		}
	}
}
