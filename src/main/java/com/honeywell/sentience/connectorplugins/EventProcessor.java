/*
 * Polls for events on a timer and passes each batch to the subscribed send handler. Activate
 * builds a new timer from the factory, sets its interval from the configuration, attaches the
 * elapsed handler, starts the timer and sets the flag. Deactivate stops the timer, detaches the
 * handler and drops the timer, and Resume activates again only when no timer is held. Each tick
 * calls sendEventMessage, which fetches messages from the event accessor and raises the send event
 * with a callback that logs the outcome for each event.
 */
package com.honeywell.sentience.connectorplugins;

import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.ActionHandlerWithParams;
import com.honeywell.sentience.common.EventArgs;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.IPollTimerFactory;
import com.honeywell.sentience.common.ITimer;
import com.honeywell.sentience.connector.services.event.EventV1;
import com.honeywell.sentience.connector.services.event.NewEventMessageV1;
import com.honeywell.sentience.connector.services.systemcommand.RegisterCommandDetail;
import com.honeywell.sentience.messagingapi.ISendMessageCallback;
import com.honeywell.sentience.messagingapi.MessageStatus;

import java.util.Locale;

/**
 * Plugin to initiate and stop the Event polling on a periodic timer
 *
 */
public class EventProcessor implements IServicePlugin 
{
    /**
     * Null before the first Activate and after Deactivate; Resume uses that null to decide whether
     * to build the timer again.
     */
    private ITimer eventPollTimer;
    /**
     * A single handler instance, so removeElapsedEventHandler detaches exactly the object that
     * Activate attached.
     */
    private final EventTimerHandler eventTimerHandler = new EventTimerHandler();

    private ActionHandlerWithParams<SendEventArgs, ISendMessageCallback> onSendHandler;
    private final IPollTimerFactory _pollTimerFactory;
    private final ICcLogger _logger;
    private final IEventAccessor _eventAccessor;
    private final IEventPluginConfiguration _eventPluginConfiguration;

    private boolean isActivated = false;

    public EventProcessor(IPollTimerFactory pollTimerFactory, ICcLogger logger, IEventAccessor eventAccessor, IEventPluginConfiguration eventPluginConfiguration) {

        _pollTimerFactory = pollTimerFactory;
        _logger = logger;
        _eventAccessor = eventAccessor;
        _eventPluginConfiguration = eventPluginConfiguration;
    }

    @Override
    public void Activate() {
        _logger.LogInfoEnter();
        _logger.LogInfo("Activating Event Processor");
        eventPollTimer = _pollTimerFactory.createTimer();
        // With EventPluginConfiguration the interval is 5000, so ticks come every five seconds.
        eventPollTimer.setInterval(_eventPluginConfiguration.getEventIntervalMilliseconds());
        eventPollTimer.addElapsedEventHandler(eventTimerHandler);
        eventPollTimer.Start();
        isActivated = true;
        _logger.LogInfoExit();
    }

    @Override
    public void Deactivate() {
        _logger.LogInfoEnter();
        _logger.LogInfo("Deactivating Event Processor");
        try {

            // The handler is detached only when the timer reports that it has started; either way
            // the reference is then dropped, so a later Resume builds a new timer.
            if (eventPollTimer != null && eventPollTimer.IsStarted()) {
                eventPollTimer.Stop();
                eventPollTimer.removeElapsedEventHandler(eventTimerHandler);
            }

            eventPollTimer = null;
            isActivated = false;
        } catch (Exception e) {
            _logger.LogError("Exception in Event Processor on Deactivate()", e);
        }

        _logger.LogInfoExit();
    }

    @Override
    public void Resume() {
        _logger.LogInfoEnter();
        _logger.LogInfo("Resume activation of event Processor");
        // Checks the timer reference rather than isActivated, so Resume after Deactivate builds
        // the timer again and restarts polling.
        if(eventPollTimer==null)
            Activate();
        _logger.LogInfoExit();
    }

    @Override
    public boolean IsActive() {
        return isActivated;
    }

    private ActionHandlerWithParams<SendEventArgs, ISendMessageCallback> getOnSendHandler() {
        return onSendHandler;
    }

    private void setOnSendHandler(ActionHandlerWithParams<SendEventArgs, ISendMessageCallback> onSendHandler) {
        this.onSendHandler = onSendHandler;
    }

    @Override
    public void subscribesToSendEvent(ActionHandlerWithParams<SendEventArgs, ISendMessageCallback> actionHandlerWithParams) {
        setOnSendHandler(actionHandlerWithParams);
    }

    @Override
    public void unSubscribesToSendEvent() {
        if (getOnSendHandler() != null) {
            setOnSendHandler(null);
        }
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
     * Whenever timer elapses, send event messages
     */
    private class EventTimerHandler extends ActionHandler<EventArgs>
    {
        @Override
        protected void actionExecuted(Object sender, EventArgs eventArgs)
        {
            sendEventMessage();
        }
    }

    protected void sendEventMessage()
    {
        _logger.LogInfoEnter();

        try
        {
            // Ticks that arrive while the flag is false send nothing.
            if (isActivated) {
                // getEventMessages is called on every tick without checking the result; the
                // callback then logs one line for each event in the sent message.
                onSendHandler.raiseEvent(this, new SendEventArgs(_eventAccessor.getEventMessages()), new EventProcessorCallback());
            }
        }
        // onSendHandler is null when nothing has subscribed to the send event
        catch (NullPointerException e) {
            _logger.LogError("Subscribe to SendHandler", e);
        }
        catch (Exception e) {

            _logger.LogError("Exception in sending event data", e);
        }

        _logger.LogInfoExit();
    }

    /**
     * Returns null because this plugin handles no commands, so there is nothing to register.
     */
    @Override
    public RegisterCommandDetail getRegisterCommands() {
        // Not Required for Event Processor
        return null;
    }

    class EventProcessorCallback implements ISendMessageCallback
    {
        @Override
        public void execute(MessageStatus status, Object message, String messageType) {
            // On SUCCESS, each event's generator id is logged as sent; any other status logs each
            // one as an error, so a message with three events gives three log lines.
            if (status == com.honeywell.sentience.messagingapi.MessageStatus.SUCCESS)
                for (EventV1 event : ((NewEventMessageV1) message).getEvents()) {
                    _logger.LogInfo(String.format(Locale.ENGLISH, "Event Message Sent Successfully for %s with status %s", event.getGeneratorId(), status));
                }

            else
                for (EventV1 event : ((NewEventMessageV1) message).getEvents()) {
                    _logger.LogError(String.format(Locale.ENGLISH, "IotHub responded with the Status %s for message %s", status, event.getGeneratorId()));
                }
        }
    }
}
