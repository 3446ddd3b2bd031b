package com.honeywell.sentience.connectorplugins;

import com.honeywell.sentience.cloud.connector.ConnectionStateEventArgs;
import com.honeywell.sentience.cloud.connector.ConnectionStates;
import com.honeywell.sentience.cloud.connector.IConnectionMonitor;
import com.honeywell.sentience.cloud.connector.IPluginMessageService;
import com.honeywell.sentience.cloud.connector.IServiceCoreMessaging;
import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.ActionHandlerWithParams;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.connector.services.systemcommand.RegisterCommandDetail;
import com.honeywell.sentience.messagingapi.ISendMessageCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Joins the registered plugins to the hub connection: on Start each plugin's send and reply
 * events are routed to the messaging client and the plugin is activated; a resumed connection
 * resumes them; Stop deactivates them.
 */
public class PluginMessageProcessor implements IPluginMessageService
{
	private final IServicePluginManager servicePluginManager;
	private final IConnectionMonitor connectionMonitor;
	private final IServiceCoreMessaging serviceCoreMessaging;
	private final ICcLogger logger;
	private final SendHandler sendHandler = new SendHandler();
	private final ReplyHandler replyHandler = new ReplyHandler();
	private final ConnectionStateHandler connectionStateHandler = new ConnectionStateHandler();

	public PluginMessageProcessor(IServicePluginManager servicePluginManager, IConnectionMonitor connectionMonitor,
			IServiceCoreMessaging serviceCoreMessaging, ICcLogger logger)
	{
		this.servicePluginManager = servicePluginManager;
		this.connectionMonitor = connectionMonitor;
		this.serviceCoreMessaging = serviceCoreMessaging;
		this.logger = logger;
	}

	@Override
	public Set<RegisterCommandDetail> GetRegisterCommands()
	{
		Set<RegisterCommandDetail> details = new HashSet<>();
		for (IServicePlugin plugin : servicePluginManager.getServicePlugins())
		{
			details.add(plugin.getRegisterCommands());
		}
		return details;
	}

	@Override
	public void Start()
	{
		logger.LogInfoEnter();
		for (IServicePlugin plugin : servicePluginManager.getServicePlugins())
		{
			plugin.subscribesToSendEvent(sendHandler);
			plugin.subscribesToReplyEvent(replyHandler);
			plugin.Activate();
		}
		connectionMonitor.addConnectionStateEventHandler(connectionStateHandler);
		logger.LogInfoExit();
	}

	@Override
	public void Stop()
	{
		logger.LogInfoEnter();
		connectionMonitor.removeConnectionStateEventHandler(connectionStateHandler);
		for (IServicePlugin plugin : servicePluginManager.getServicePlugins())
		{
			plugin.Deactivate();
			plugin.unSubscribesToSendEvent();
			plugin.unSubscribesToReplyEvent();
		}
		logger.LogInfoExit();
	}

	private final class SendHandler extends ActionHandlerWithParams<SendEventArgs, ISendMessageCallback>
	{
		@Override
		protected void actionExecuted(Object sender, SendEventArgs args, ISendMessageCallback callback)
		{
			serviceCoreMessaging.Send(args.getMessage(), callback);
		}
	}

	private final class ReplyHandler extends ActionHandlerWithParams<ReplyEventArgs, ISendMessageCallback>
	{
		@Override
		protected void actionExecuted(Object sender, ReplyEventArgs args, ISendMessageCallback callback)
		{
			serviceCoreMessaging.Reply(args.getMessage(), args.getReplyState(), callback);
		}
	}

	private final class ConnectionStateHandler extends ActionHandler<ConnectionStateEventArgs>
	{
		@Override
		protected void actionExecuted(Object sender, ConnectionStateEventArgs args)
		{
			if (args.getConnectionStatus() == ConnectionStates.RESUME)
			{
				for (IServicePlugin plugin : servicePluginManager.getServicePlugins())
				{
					plugin.Resume();
				}
			}
		}
	}
}
