/*
 * Registers the system commands with the cloud once per Start, triggered when the connection
 * monitor reports AVAILABLE or RESUME. Start clears the sent flag and subscribes the single
 * handler, and Stop unsubscribes it and clears the flag. On an event the handler does nothing if a
 * request has already gone out; otherwise it builds the command set, sends it and sets the flag.
 * The send callback clears the flag again on a non-success status, so the next event retries.
 */
package com.honeywell.sentience.cloud.connector;

import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.connector.services.systemcommand.RegisterCommand;
import com.honeywell.sentience.connector.services.systemcommand.RegisterCommandsRequestV1;
import com.honeywell.sentience.messagingapi.ISendMessageCallback;
import com.honeywell.sentience.messagingapi.MessageStatus;

import java.util.Set;

public class CommandVersionRegistration implements ICommandVersionRegistration {
    private final IRegisterCommandBuilder registerCommandBuilder;
    private final ICcLogger logger;
    private final ConnectionStateHandler connectionStateHandler;
    private final IServiceCoreMessaging serviceCoreMessaging;
    /**
     * Volatile so that changes made by the event handler and by the send callback are seen across
     * threads.
     */
    private volatile boolean isCommandsRegisteredSinceStart;
    private final IConnectionMonitor connectionMonitor;

    public CommandVersionRegistration(final IConnectionMonitor connectionMonitor,
                                      final IServiceCoreMessaging serviceCoreMessaging,
                                      final IRegisterCommandBuilder registerCommandBuilder,
                                      final ICcLogger logger) {
        this.registerCommandBuilder = registerCommandBuilder;
        this.logger = logger;
        this.connectionMonitor = connectionMonitor;
        this.serviceCoreMessaging = serviceCoreMessaging;
        // One handler instance is kept so that Stop removes exactly the object Start added.
        connectionStateHandler = new ConnectionStateHandler();
    }

    @Override
    public void Start() {
        logger.LogInfoEnter();
        logger.LogInfo("Starting CommandVersionRegistration");
        // The flag is reset before the handler is added, so any connection event sees the cleared
        // value.
        isCommandsRegisteredSinceStart = false;
        connectionMonitor.addConnectionStateEventHandler(connectionStateHandler);
        logger.LogInfoExit();
    }

    @Override
    public void Stop() {
        logger.LogInfoEnter();
        logger.LogInfo("Stopping CommandVersionRegistration");
        connectionMonitor.removeConnectionStateEventHandler(connectionStateHandler);
        isCommandsRegisteredSinceStart = false;
        logger.LogInfoExit();
    }

    private final class ConnectionStateHandler extends ActionHandler<ConnectionStateEventArgs> {

        @Override
        protected void actionExecuted(Object sender, ConnectionStateEventArgs eventArgs) {
            // LOST and LOST_HEARTBEAT are ignored and do not clear the flag, so reconnecting after
            // a loss does not resend unless Stop and Start run or a send failed.
            if (eventArgs.getConnectionStatus() == ConnectionStates.AVAILABLE ||
                    eventArgs.getConnectionStatus() == ConnectionStates.RESUME) {
                logger.LogInfo("Registering for SystemCommands from IotHub");
                onConnectionAvailable();
            }
        }

        private void onConnectionAvailable() {
            logger.LogInfoEnter();
            // Once a request has been sent since Start, later AVAILABLE or RESUME events send
            // nothing.
            if (isCommandsRegisteredSinceStart)
                return;
            try {
                sendRegisterCommandsRequest();
            } catch (Exception ex) {
                logger.LogError("onConnectionAvailable() Failed.", ex);
            }
            logger.LogInfoExit();
        }

        private void sendRegisterCommandsRequest() {
            logger.LogInfoEnter();
            try {
                // The builder decides the command set, which is wrapped in a new request on each
                // attempt.
                Set<RegisterCommand> registerCommands = registerCommandBuilder.GetRegisterCommands();
                RegisterCommandsRequestV1 request = new RegisterCommandsRequestV1();
                request.setRegisterCommands(registerCommands);
                serviceCoreMessaging.Send(request, new SendMessageCallback());
                // The flag is set once Send returns without throwing, before delivery is
                // confirmed. A failure reported later through the callback clears it, so the next
                // connection event triggers another attempt.
                isCommandsRegisteredSinceStart = true;
            } catch (Exception ex) {
                // The flag stays unset here, so the next AVAILABLE or RESUME event tries again.
                logger.LogError("Sending RegisterCommandsRequest failed", ex);
            }
            logger.LogInfoExit();
        }

        class SendMessageCallback implements ISendMessageCallback {
            @Override
            public void execute(final MessageStatus messageStatus, final Object o, final String messageType) {
                if (messageStatus == MessageStatus.SUCCESS) {
                    logger.LogInfo("Request Message sent successfully");
                } else {
                    isCommandsRegisteredSinceStart = false;
                    // Assumes the messaging layer hands back the sent request as o; any other type
                    // throws ClassCastException.
                    RegisterCommandsRequestV1 request = (RegisterCommandsRequestV1) o;
                    logger.LogError("IotHub responded with the Status " + messageStatus + " for message " +
                            request.getRegisterCommands());
                }
            }
        }
    }
}
