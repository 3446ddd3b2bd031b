/*
 * Polls a history message store on a timer and passes each generated HistoryUpdateMessageV1 to the
 * subscribed send handler. Activate creates a timer from the factory, applies the configured
 * interval, attaches the elapsed handler, starts the timer and sets the flag. Deactivate stops and
 * detaches the timer and drops the reference, and Resume activates only when no timer is held.
 * Each tick calls sendHistoryPollWorkerMessage, and the attached callback logs the delivery
 * outcome for each sample.
 */
package com.honeywell.sentience.connectorplugins;

import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.ActionHandlerWithParams;
import com.honeywell.sentience.common.EventArgs;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.IPollTimerFactory;
import com.honeywell.sentience.common.ITimer;
import com.honeywell.sentience.connector.services.history.HistorySampleV1;
import com.honeywell.sentience.connector.services.history.HistoryUpdateMessageV1;
import com.honeywell.sentience.connector.services.systemcommand.RegisterCommandDetail;
import com.honeywell.sentience.messagingapi.ISendMessageCallback;
import com.honeywell.sentience.messagingapi.MessageStatus;

import java.util.Locale;

/**
 * Plugin to initiate and stop the History polling on a periodic timer
 *
 * 
 */
public class HistoryProcessor implements IServicePlugin 
{
	/**
	 * Kept as one instance, so Deactivate removes the same handler that Activate added.
	 */
	private final HistoryTimerHandler historyTimerHandler = new HistoryTimerHandler();

	private final ICcLogger logger;
	private final IHistoryServicePluginConfiguration historyServicePluginConfiguration;
	private final IHistoryMessageStore historyMessageStore;
	private final IPollTimerFactory pollTimerFactory;

	/**
	 * Null until Activate and again after Deactivate; Resume tests this, not isActivated, to
	 * decide whether to build polling again.
	 */
	private ITimer historyPollTimer;
	

	private ActionHandlerWithParams<SendEventArgs, ISendMessageCallback> onSendHandler;
	
	private boolean isActivated = false;
	
	public HistoryProcessor(IHistoryMessageStore historyMessageStore, IPollTimerFactory pollTimerFactory, 
			IHistoryServicePluginConfiguration historyServicePluginConfiguration,ICcLogger logger)
	{
		this.logger = logger;
		this.historyServicePluginConfiguration = historyServicePluginConfiguration;
		this.pollTimerFactory = pollTimerFactory;
		this.historyMessageStore = historyMessageStore;
	}

	@Override
	public void Activate() 
	{
		logger.LogInfoEnter();
		logger.LogInfo("Activating History Processor");
		
		historyPollTimer = pollTimerFactory.createTimer();
		// HistoryServicePluginConfiguration returns 5000 here, so the store is polled every five
		// seconds.
		historyPollTimer.setInterval(historyServicePluginConfiguration.getHistoryIntervalMilliseconds());
		historyPollTimer.addElapsedEventHandler(historyTimerHandler);
		historyPollTimer.Start();
		
		this.isActivated = true;
		logger.LogInfoExit();
	}

	@Override
	public void Deactivate()
	{
		logger.LogInfoEnter();
		logger.LogInfo("Deactivating History Processor");

		try
		{
	
			// A timer that does not report started is neither stopped nor detached, but the
			// reference is still cleared below, so Resume creates a new one.
			if (historyPollTimer != null && historyPollTimer.IsStarted())
			{
				historyPollTimer.Stop();
				historyPollTimer.removeElapsedEventHandler(historyTimerHandler);
			}

			historyPollTimer = null;
			this.isActivated = false;
		}
			
		catch (Exception e)
		{
			logger.LogError("Exception in HistoryProcessor on Deactivate()", e);
		}

		logger.LogInfoExit();
	}

	@Override
	public void Resume()  
	{
		logger.LogInfoEnter();
		logger.LogInfo("Resume activation of history Processor");
		if(this.historyPollTimer==null)
			Activate();
		logger.LogInfoExit();
	}

	@Override
	public boolean IsActive()  
	{
		return this.isActivated;
	}


	/**
	 * Whenever timer elapses, Create History message
	 */
	private class HistoryTimerHandler extends ActionHandler<EventArgs>
	{
		@Override
		protected void actionExecuted(Object sender, EventArgs eventArgs)
		{
			sendHistoryPollWorkerMessage();
		}		
	}

	/**
	 * Generates the history messages from the store and sends them through the send handler
	 */
	protected void sendHistoryPollWorkerMessage()
	{
		logger.LogInfoEnter();

		try
		{
			// When the flag is false, no messages are generated and nothing is sent.
			if (isActivated)
			{
					// Java evaluates the arguments before the null receiver fails, so
					// GenerateHistoryMessages runs on every tick even when onSendHandler is null
					// and the resulting exception is logged.
					onSendHandler.raiseEvent(this, new SendEventArgs(historyMessageStore.GenerateHistoryMessages()), new HistoryProcessorCallback());
			}
		}
		// onSendHandler is null when nothing has subscribed to the send event
		catch (NullPointerException e) {
			logger.LogError("Subscribe to SendHandler", e);
		}
		catch (Exception e)
		{
			logger.LogError("Exception in sending History data", e) ;
		}

		logger.LogInfoExit();
	}

	private ActionHandlerWithParams<SendEventArgs, ISendMessageCallback> getOnSendHandler() {
		return onSendHandler;
	}

	private void setOnSendHandler(ActionHandlerWithParams<SendEventArgs, ISendMessageCallback> onSendHandler) {
		this.onSendHandler = onSendHandler;
	}

	@Override
	public void subscribesToReplyEvent(ActionHandlerWithParams<ReplyEventArgs, ISendMessageCallback> actionHandlerWithParams) {
		//Process not needed
	}

	@Override
	public void unSubscribesToReplyEvent() {
		//Process not needed
	}

	/**
	 * Replaces any earlier send handler, so only one subscriber is held at a time.
	 */
	@Override
	public void subscribesToSendEvent(ActionHandlerWithParams<SendEventArgs, ISendMessageCallback> actionHandlerWithParams) {
		setOnSendHandler(actionHandlerWithParams);
	}

	@Override
	public void unSubscribesToSendEvent() {
		// After the handler is cleared, each tick ends in the logged NullPointerException path.
		if (getOnSendHandler() != null)
		{
			setOnSendHandler(null);
		}
	}

	@Override
	public RegisterCommandDetail getRegisterCommands() {
		
		return null; // Not required for history processor plugin
	}

	class HistoryProcessorCallback implements ISendMessageCallback
	{
		@Override
		public void execute(MessageStatus status, Object message, String messageType) {
			// Samples are read through getSampleV1 on the sent message; an empty array logs
			// nothing, and otherwise each sample gets one info or error line with its item name.
			if(status==com.honeywell.sentience.messagingapi.MessageStatus.SUCCESS)
				for (HistorySampleV1 historySample : ((HistoryUpdateMessageV1)message).getSampleV1())
				{
					logger.LogInfo(String.format(Locale.ENGLISH, "History Message Sent Successfully for %s with status %s", historySample.getItemName(), status));
				}

			else
				for (HistorySampleV1 historySample : ((HistoryUpdateMessageV1)message).getSampleV1())
				{
					logger.LogError(String.format(Locale.ENGLISH, "IotHub responded with the Status %s for message %s", status, historySample.getItemName()));
				}

		}
	}
}
