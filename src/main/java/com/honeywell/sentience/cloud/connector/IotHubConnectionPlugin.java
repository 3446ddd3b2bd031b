/*
 * Opens a device client through IFluentIoTHub using provisioning details read from
 * ProvisionDetailStore, then sends and replies to messages over it. ConnectAsync has to run first,
 * because it loads the details map that internalSendAsync later uses to fill the From property.
 * Send and Reply both build a CommandHeader and funnel through internalSendAsync, and Reply adds
 * the correlation id of the message being answered. Two events raise the handler given to
 * SetErrorAction, which is how a connection reset is signalled: a refresh signal from the hub, and
 * an IllegalStateException while sending. Listeners are kept by Receiver, not by this class.
 */
package com.honeywell.sentience.cloud.connector;

import com.honeywell.sentience.cloud.platform.IProvisionDetailStore;
import com.honeywell.sentience.cloud.platform.ProvisionDetailStore;
import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.EventArgs;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.ICloudIds;
import com.honeywell.sentience.common.ReplyState;
import com.honeywell.sentience.messagingapi.CommandHeader;
import com.honeywell.sentience.messagingapi.EndpointConfiguration;
import com.honeywell.sentience.messagingapi.IFluentIoTHub;
import com.honeywell.sentience.messagingapi.ISendMessageCallback;
import com.honeywell.sentience.messagingapi.Receiver;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class IotHubConnectionPlugin implements IConnectionPlugin {
    private static final Object lock = new Object();
    private static boolean isRefreshed;
    /**
     * Registered with the hub in the constructor, so every refresh the hub signals is turned into
     * an error-action event.
     */
    private final OnRefreshDetails onRefreshDetails = new OnRefreshDetails();
    private final IProvisionDetailStore provisionDetailsStore = ProvisionDetailStore.getInstance();
    private final IFluentIoTHub fluentIotHub;
    private final ICcLogger logger;
    private final EndpointConfiguration endpointConfiguration;
    private ActionHandler<EventArgs> _errorAction;
    /**
     * Assigned only in ConnectAsync; internalSendAsync reads the system guid from it, so a send
     * before ConnectAsync throws, and Send or Reply catches and logs that exception.
     */
    private Map<String, String> provisionDetailsProperties;

    public IotHubConnectionPlugin(final IFluentIoTHub fluentIotHub, final EndpointConfiguration endpointConfiguration, final ICcLogger logger) {
        this.fluentIotHub = fluentIotHub;
        this.logger = logger;
        this.endpointConfiguration = endpointConfiguration;
        fluentIotHub.SetRefreshAction(onRefreshDetails);
    }

    @Override
    public boolean ConnectAsync() {
        logger.LogInfoEnter();
        boolean result = false;

        // The store is reread on every call, so a reconnect picks up details stored since the last
        // attempt. An empty map means nothing is provisioned yet, and the method returns false
        // without touching the hub.
        provisionDetailsProperties = provisionDetailsStore.Read();
        if (!(provisionDetailsProperties.size() == 0)) {
            try {
                // Cloud id 4 is given the whole property map, all others the individual details
                if (endpointConfiguration.getCloudId() != ICloudIds.MQTT_CLOUD_ID) {
                    // If the system guid, host or token entry is missing, get returns null and
                    // toString throws the NullPointerException caught below, which is logged as an
                    // invalid provision detail.
                    fluentIotHub.UsingConnectionDetails(
                            provisionDetailsProperties.get(IotHubConnectionPropertyNames.getSystemguid()).toString(),
                            provisionDetailsProperties.get(IotHubConnectionPropertyNames.getIothubhost()).toString(),
                            provisionDetailsProperties.get(IotHubConnectionPropertyNames.getAuthToken()).toString(),
                            endpointConfiguration);
                } else {
                    fluentIotHub.UsingConnectionDetails(provisionDetailsProperties, endpointConfiguration);
                }
                fluentIotHub.Open();
                // Reached only if Open returns without throwing; any failure while passing details
                // or opening leaves the result false.
                result = true;
            } catch (NullPointerException e) {
                logger.LogError("InValid ProvisionDetail", e);
                result = false;
            } catch (Exception e) {
                logger.LogError("Failed to connect, Exception", e);
                result = false;
            }
        } else {
            logger.LogInfo("No provisioning detail is found. Start to request provisionDetail");
        }
        return result;
    }

    @Override
    public void SetErrorAction(final ActionHandler<EventArgs> handler) {
        _errorAction = handler;
    }

    @Override
    public boolean isDeviceClientOpen() {
        logger.LogInfoEnter();
        return fluentIotHub.isDeviceClientOpen();
    }

    @Override
    public void DisconnectAsync() throws IOException {
        logger.LogInfoEnter();

        try {
            if (this.fluentIotHub != null) {
                // Any exception from Close is logged and swallowed, so callers get a normal return
                // even when closing failed.
                this.fluentIotHub.Close();
            }
        } catch (Exception e) {
            logger.LogError("FluentIotHub not available", e);
        }
        logger.LogInfoExit();
    }

    @Override
    public void Send(Object message, final ISendMessageCallback callback) {
        logger.LogInfoEnter();
        try {
            // A null header makes internalSendAsync create one with a fresh random message id.
            this.internalSendAsync(message, null, callback);
            logger.LogDebug(String.format("Message sent %s", message.getClass()));
        } catch (Exception e) {
            logger.LogError(String.format("Failed to send message %s %s", message.getClass(), e));
        }
        logger.LogInfoExit();
    }

    @Override
    public void Reply(Object message, ReplyState state, final ISendMessageCallback callback) {
        logger.LogInfoEnter();
        // Without a state there is no message id to correlate with, so nothing is sent.
        if (state == null) {
            logger.LogError("Reply() invalid reply state received - exiting");
            return;
        }
        try {
            CommandHeader header = new CommandHeader();
            // The answered message's id becomes the correlation id; this header has no message id
            // of its own, so internalSendAsync generates one.
            header.setCorrelationId(state.getMessageId().toString());
            this.internalSendAsync(message, header, callback);
            logger.LogInfo(String.format("Message: %s replied. CorrelationId- %s", message.getClass().getName(), state.getMessageId()));
        } catch (Exception e) {
            logger.LogError(String.format("Reply() - %s Failed. CorrelationId- %s", message.getClass().getName(), state.getMessageId()), e);
        }
        logger.LogInfoExit();
    }

    @Override
    public void addListener(final Class type, ActionHandler handler) {
        logger.LogInfoEnter();
        // Handlers are registered on the instance returned by Receiver.getInstance(), not stored
        // in this plugin.
        Receiver.getInstance().addListener(type, handler);
        logger.LogInfoExit();

    }

    /**
     * Internal Send
     */
    private void internalSendAsync(Object message, CommandHeader header, final ISendMessageCallback callback) {
        //Create header object if header is null
        if (header == null) {
            header = new CommandHeader();
            header.setMessageId(UUID.randomUUID().toString());
        }
        //Initialize properties if they are not set
        if (header.getProperties() == null) {
            header.setProperties(new Properties());
        }
        //If from property is not set prior to this step, set it to systemid
        if (header.getProperties().get("From") == null) {
            // Properties rejects null values, so a details map without a system guid makes this
            // put throw. That throw happens outside the try below and reaches the catch in Send or
            // Reply.
            header.getProperties().put("From", provisionDetailsProperties.get(IotHubConnectionPropertyNames.getSystemguid()));
        }
        //Generate Message ID if its not set
        if (header.getMessageId() == null) {
            // This branch serves Reply, whose header carries a correlation id but no message id; a
            // Send header already received one above.
            header.setMessageId(UUID.randomUUID().toString());
        }
        logger.LogDebug(String.format("Sending Message, MessageType,MessageID %s %s", message.getClass(), header.getMessageId()));
        try {
            //Actual calling method for sending the message
            this.fluentIotHub.SendEventAsync(message, header, callback);
        } catch (IllegalStateException e) {
            logger.LogError(String.format("Failed to send message: MessageType, MessageId, Exception %s %s %s , hence resetting the connection", message.getClass(), header.getMessageId(), e));
            // An IllegalStateException is treated as a broken connection and reported with this
            // plugin as sender. Any other exception is only logged, and the message is not retried
            // here.
            _errorAction.raiseEvent(this, new EventArgs());
        } catch (Exception e) {
            logger.LogError(String.format("Failed to send message: MessageType, MessageId, Exception %s %s %s", message.getClass(), header.getMessageId(), e));
        }
    }

    /**
     * Adapts the hub's refresh callback to the error action; it passes itself, not the plugin, as
     * the event sender.
     */
    private final class OnRefreshDetails<T> extends ActionHandler<T> {
        @Override
        protected void actionExecuted(Object sender, T eventArgs) {
            // resetting the connection information
            _errorAction.raiseEvent(this, new EventArgs());
        }
    }
}
