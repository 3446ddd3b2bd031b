/*
 * Keeps a cloud connection up and tells subscribed handlers when it becomes AVAILABLE, RESUMEs
 * after a gap, is LOST on stop, or has LOST_HEARTBEAT. Connecting calls the plugin's ConnectAsync,
 * then registers for heartbeat responses, starts the heartbeat timer and sends one heartbeat at
 * once. Each response refreshes lastHeartbeatTimeStamp and the connected state. The monitor timer
 * compares the time since the last response with its own interval and either raises LOST_HEARTBEAT
 * or, while not connected, retries the connection. Static test switches, active only when
 * masterTestSwitch is set, push the monitor through forced heartbeat losses and restarts.
 */
package com.honeywell.sentience.cloud.connector;

import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.EventArgs;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.IPollTimerFactory;
import com.honeywell.sentience.common.ITimer;
import com.honeywell.sentience.connector.services.heartbeat.HeartBeatStore;
import com.honeywell.sentience.connector.services.heartbeat.HeartbeatRequestV1;
import com.honeywell.sentience.connector.services.heartbeat.HeartbeatResponseV1;
import com.honeywell.sentience.messagingapi.ISendMessageCallback;
import com.honeywell.sentience.messagingapi.MessageStatus;
import com.honeywell.sentience.messagingapi.Receiver;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;

public class ConnectionMonitor implements IConnectionMonitor {
    /**
     * Static, so one lock guards the handler sets of every instance; raising an event holds it
     * while the handlers run.
     */
    private static final Object SET_SYNC = new Object();
    private static boolean heartbeatTest = false;
    private static int heartbeatTestCount = -1;
    private static boolean restartTest = false;
    private static int restartCount = -1;
    /**
     * While false, no test branch runs. When set, heartbeatTest makes the second counted monitor
     * tick fake a lost heartbeat and switch to restartTest, and the second Start after that
     * switches back.
     */
    private static boolean masterTestSwitch = false;
    /**
     * Divisor from milliseconds to whole seconds. It uses integer division, so with the default
     * 600000 ms monitor interval the threshold T is 600 seconds.
     */
    private static final long CONVERT_TO_SECONDS = 1000L;
    private final ITimer heartbeatTimer;
    private final ITimer     connectionMonitorTimer;
    private final long connectionMonitorTimerInterval;
    /**
     * Initial value for the last response time, so a gap measured before any response is decades
     * long.
     */
    private final DateTime epochDate = new DateTime(1970, 1, 1, 0, 0, 0, 0, DateTimeZone.UTC);

    private DateTime lastHeartbeatTimeStamp = epochDate;
    /**
     * Set true only by a heartbeat response, not by a successful ConnectAsync, and cleared by
     * Stop.
     */
    private boolean isConnected;
    /**
     * True from a connect attempt or a LOST_HEARTBEAT until a response raising AVAILABLE or
     * RESUME, or a failed connect, clears it. While true, the monitor tick takes the reconnect
     * branch instead of checking heartbeat age.
     */
    private boolean isConnecting;
    private final ICcLogger logger;
    private final Set<ActionHandler<ConnectionStateEventArgs>> connectionStateHandlers;
    private final HeartbeatResponseHandler<EventArgs> heartbeatResponseHandler;
    private final IConnectionPlugin connectionPlugin;

    public ConnectionMonitor(final IConnectionConfiguration config, final IPollTimerFactory timerFactory,
                             final IConnectionPlugin connectionPlugin, final ICcLogger logger) {
        heartbeatResponseHandler = new HeartbeatResponseHandler<>();
        this.logger = logger;
        this.connectionPlugin = connectionPlugin;
        connectionStateHandlers = new LinkedHashSet<>();
        connectionMonitorTimerInterval = config.getConnectionMonitorTimerIntervalInMilliSeconds();
        // Both timers are only created and wired here; neither starts until Start or
        // StartRevisited.
        heartbeatTimer = timerFactory.createTimer();
        heartbeatTimer.setInterval(config.getHeartbeatTimeIntervalInMilliSeconds());
        heartbeatTimer.addElapsedEventHandler(new HeartbeatTimerHandler<>());
        connectionMonitorTimer = timerFactory.createTimer();
        connectionMonitorTimer.setInterval(connectionMonitorTimerInterval);
        connectionMonitorTimer.addElapsedEventHandler(new ConnectionMonitorTimerHandler<>());
    }

    @Override
    public void Start() {
        logger.LogInfoEnter();
        logger.LogInfo("Starting the Connection Monitor");

        if(masterTestSwitch){
            if (heartbeatTest) {
                heartbeatTestCount = 0;
            }

            logger.LogInfo("StartRevisited: restartTest " + restartTest);
            if (restartTest) {
                ++restartCount;
                logger.LogInfo("StartRevisited: restartCount " + restartCount);
                if (restartCount == 2) {
                    restartCount = -1;
                    restartTest = false;
                    heartbeatTest = true;
                }
            }
        }

        // The result is ignored and the monitor timer starts anyway, so when connecting fails its
        // ticks keep retrying.
        createConnectionAsync();
        connectionMonitorTimer.Start();
        logger.LogInfoExit();
    }

    @Override
    public boolean StartRevisited() {
        logger.LogInfoEnter();
        logger.LogInfo("Starting the Connection Monitor");

        // Unlike Start, a failed connect returns false before the monitor timer starts, so nothing
        // retries until the caller does.
        if (!createConnectionAsync())
        {
            return false;
        }

        if(masterTestSwitch) {
            if (heartbeatTest) {
                heartbeatTestCount = 0;
            }
        }
        connectionMonitorTimer.Start();
        logger.LogInfoExit();
        return true;
    }

    private boolean createConnectionAsync() {
        logger.LogInfoEnter();
        logger.LogInfo("Establishing Connection");
        // Local flag that shadows the field; this method never changes the field.
        boolean isConnected = true;
        isConnecting = true;
        try {
            isConnected = connectionPlugin.ConnectAsync();
            if (isConnected) {
                // True only if the heartbeat timer is idle, so the listener is not added twice. If
                // the timer is already running, the method returns false even though ConnectAsync
                // succeeded.
                boolean heartbeatState = !heartbeatTimer.IsStarted();
                if (heartbeatState) {
                    System.out.println("heartbeatResponseHandler " + heartbeatResponseHandler.toString());
                    // The listener is added before the first heartbeat goes out so that its
                    // response is not missed.
                    Receiver.getInstance().addListener(HeartbeatResponseV1.class, heartbeatResponseHandler);
                    heartbeatTimer.Start();
                    // Sends immediately rather than waiting a full heartbeat interval for the
                    // first response.
                    sendHeartBeat();
                } else {
                    isConnected = false;
                }
            } else {
                isConnecting = false;
                // Disconnects so the plugin is closed before the next attempt.
                closeConnectionAsync();
                logger.LogError("CreateConnection() failed - Trying to Reconnect");
                isConnected = false;
            }
            return isConnected;
        } catch (Exception ex) {
            isConnecting = false;
            closeConnectionAsync();
            logger.LogError("CreateConnection() failed - Trying to Reconnect : ", ex);
            return false;
        } finally {
            logger.LogInfoExit();
        }
    }

    @Override
    public void Reset() {
        logger.LogInfoEnter();
        logger.LogInfo("Resetting the Connection Monitor");
        // Stop(false) raises LOST to handlers if both timers were running, then Start reconnects
        // and restarts the monitor timer.
        this.Stop(false);
        logger.LogInfo("Connection Monitor has been Stopped for Reset");
        this.Start();
        logger.LogInfo("Connection Monitor has been Started for Reset");
        logger.LogInfoExit();
    }

    @Override
    public void Stop(boolean isDisconnectionFromRegistry) {
        logger.LogInfoEnter();
        logger.LogInfo("Stopping Connection Monitor");
        try {
            // Nothing happens, not even a disconnect, unless the monitor timer is running. That is
            // the case after Start but not after a failed StartRevisited.
            if (connectionMonitorTimer.IsStarted()) {
                logger.LogInfo("connectionMonitorTimer.IsStarted()");
                connectionMonitorTimer.Stop();
                if (heartbeatTimer.IsStarted()) {
                    Receiver.getInstance().removeListener(HeartbeatResponseV1.class, heartbeatResponseHandler);
                    heartbeatTimer.Stop();

                    // LOST is raised (unless the stop comes from the registry) and isConnected is
                    // cleared only when the heartbeat timer was running. Clearing it makes the
                    // next response after a restart raise AVAILABLE.
                    if (!isDisconnectionFromRegistry) {
                        logger.LogInfo("raiseConnectionState(ConnectionStates.LOST)");
                        raiseConnectionState(ConnectionStates.LOST);
                    }
                    this.isConnected = false;
                }
                logger.LogInfo("closeConnectionAsync()");
                closeConnectionAsync();

            }
        } catch (Exception ex) {
            logger.LogError("Exception caught in Connection Monitor Stop() : ", ex);
        } finally {
            logger.LogInfoExit();
        }
    }

    private void closeConnectionAsync() {
        logger.LogInfoEnter();
        try {
            // Only IOException is caught here; any other exception thrown by DisconnectAsync
            // reaches the caller.
            connectionPlugin.DisconnectAsync();
            logger.LogInfo("Closing the connection ");

        } catch (IOException ex) {
            logger.LogError("In closeConnectionAsync() ", ex);
        }
        logger.LogInfoExit();
    }

    @Override
    public void addConnectionStateEventHandler(final ActionHandler<ConnectionStateEventArgs> handler) {
        synchronized (SET_SYNC) {
            logger.LogDebug(String.format("Adding Connection State Event Handler %s", handler.getClass()));
            // LinkedHashSet ignores a handler already present and keeps add order, which is the
            // order raiseConnectionState notifies in.
            connectionStateHandlers.add(handler);
        }
    }

    @Override
    public void removeConnectionStateEventHandler(final ActionHandler<ConnectionStateEventArgs> handler) {
        synchronized (SET_SYNC) {
            logger.LogDebug(String.format("Removing Connection State Event Handler %s", handler.getClass()));
            connectionStateHandlers.remove(handler);
        }
    }

    private void raiseConnectionState(final ConnectionStates state) {
        synchronized (SET_SYNC) {
            logger.LogInfoEnter();
            logger.LogInfo(String.format(Locale.ENGLISH, "raiseConnectionState() %s", state));

            // The lock is reentrant, so a handler that adds or removes handlers from inside
            // raiseEvent on this thread changes the set mid-iteration, and the iterator throws
            // ConcurrentModificationException.
            for (final Iterator<ActionHandler<ConnectionStateEventArgs>> iterator = connectionStateHandlers.iterator(); iterator.hasNext();) {
                final ActionHandler<ConnectionStateEventArgs> handler = iterator.next();

                if (handler == null) {
                    iterator.remove();
                    continue;
                }
                // Each handler gets its own event object, so one handler's changes cannot reach
                // the next.
                final ConnectionStateEventArgs eventArgs = new ConnectionStateEventArgs();
                eventArgs.setConnectionStatus(state);
                handler.raiseEvent(this, eventArgs);
            }
            logger.LogInfoExit();
        }
    }

    /**
     * Any HeartbeatResponseV1 delivered by the Receiver counts as a response; its content is not
     * examined.
     */
    private final class HeartbeatResponseHandler<T> extends ActionHandler<T> {
        @Override
        protected void actionExecuted(final Object sender, final T eventArgs) {
            onHeartbeatResponseReceived();
        }
    }

    private class HeartbeatTimerHandler<T> extends ActionHandler<T> {
        @Override
        protected void actionExecuted(final Object sender, final T eventArgs) {
            onHeartbeatTimerElapsed();
        }

        private void onHeartbeatTimerElapsed() {
            logger.LogInfoEnter();
            logger.LogInfo("onHeartbeatTimerElapsed() Sending heartbeat");

            try {
                sendHeartBeat();
            } catch (Exception ex) {
                logger.LogError("onHeartbeatTimerElapsed() Failed.", ex);
            }

            logger.LogInfoExit();
        }
    }

    protected void sendHeartBeat() {
        logger.LogInfoEnter();
        try {
            logger.LogInfo("sendHeartBeatAsync() Sending heartbeat");

            // A fresh HeartBeatStore builds each heartbeat. Send exceptions are logged, not
            // rethrown, so a timer tick does not fail on them.
            HeartBeatStore heartbeatstore = new HeartBeatStore();

            connectionPlugin.Send(heartbeatstore.GenerateHeartBeat(), new SendMessageCallback());
        } catch (Exception e) {
            logger.LogError("sendHeartBeatAsync() Failed to send heartbeat", e);
        }
    }

    class SendMessageCallback implements ISendMessageCallback {
        @Override
        public void execute(final MessageStatus messageStatus, final Object o, final String messageType) {
            // Only logged, because connection state depends on received responses, not on send
            // status.
            if (messageStatus == MessageStatus.SUCCESS) {
                logger.LogInfo("Heartbeat sent successfully");
            } else {
                HeartbeatRequestV1 request = (HeartbeatRequestV1) o;
                logger.LogError("IotHub responded with the Status " + messageStatus + " for message " +
                        request.getHeartbeat());
            }
        }
    }

    /**
     * Let T be interval / 1000 (600 with defaults) and gap be the whole seconds since the last
     * response. If connected and gap < T, the method only refreshes the time; if connected and gap
     * > T, it raises RESUME; otherwise, including not connected or gap exactly T, it marks
     * connected and raises AVAILABLE. For example, connected with a 700-second gap gives RESUME,
     * and a gap of exactly 600 raises AVAILABLE again.
     */
    protected void onHeartbeatResponseReceived() {
        logger.LogInfoEnter();
        DateTime currentTime = DateTime.now();

        try {
            if (isConnected && Seconds.secondsBetween(lastHeartbeatTimeStamp, currentTime).getSeconds() <
                    connectionMonitorTimerInterval / CONVERT_TO_SECONDS) {
                logger.LogInfo("OnHeartbeatResponseReceived() Already staying connected - exiting");
                lastHeartbeatTimeStamp = currentTime;
                return;

            } else if (isConnected && Seconds.secondsBetween(lastHeartbeatTimeStamp, currentTime).getSeconds() >
                    connectionMonitorTimerInterval / CONVERT_TO_SECONDS) {
                logger.LogInfo("OnHeartbeatResponseReceived() - Successfully Connection Resumed (Raising connection Resume event)");
                lastHeartbeatTimeStamp = currentTime;
                isConnecting = false;
                raiseConnectionState(ConnectionStates.RESUME);
                return;

            } else {
                lastHeartbeatTimeStamp = currentTime;
                isConnected = true;
                isConnecting = false;
                logger.LogInfo("OnHeartbeatResponseReceived() -Successfully Connected (Raising connection AVAILABLE event)");
                raiseConnectionState(ConnectionStates.AVAILABLE);
            }
        } catch (Exception ex) {
            logger.LogError("OnHeartbeatResponseReceived() failed", ex);
        }
        logger.LogInfoExit();
    }

    private class ConnectionMonitorTimerHandler<T> extends ActionHandler<T> {
        @Override
        protected void actionExecuted(final Object sender, final T eventArgs) {
            onConnectionMonitorTimerElapsed();
        }

        private void onConnectionMonitorTimerElapsed() {
            logger.LogInfoEnter();

            // While connected and not already reconnecting, a gap above T raises LOST_HEARTBEAT
            // and sets isConnecting. That sends later ticks to the reconnect branch until a
            // response raises RESUME.
            if (isConnected && !isConnecting) {
                DateTime currentTime = DateTime.now();
                if(masterTestSwitch) {
                    logger.LogInfo("onConnectionMonitorTimerElapsed: heartbeatTest " + heartbeatTest);
                    if (heartbeatTest) {
                        heartbeatTestCount++;
                        logger.LogInfo("onConnectionMonitorTimerElapsed: heartbeatTestCount " + heartbeatTestCount);
                        if (heartbeatTestCount == 2) {
                            // Fakes a clock T + 1 seconds past the last response (601 with
                            // defaults), so the check below must raise LOST_HEARTBEAT.
                            currentTime = lastHeartbeatTimeStamp.plusSeconds((int)((connectionMonitorTimerInterval + CONVERT_TO_SECONDS) / CONVERT_TO_SECONDS));
                            heartbeatTestCount = -1;
                            heartbeatTest = false;
                            restartCount = 0;
                            restartTest = true;
                        }
                    }
                }

                logger.LogInfo("onConnectionMonitorTimerElapsed: currentTime " + currentTime);
                logger.LogInfo("onConnectionMonitorTimerElapsed: lastHeartbeatTimeStamp " + lastHeartbeatTimeStamp);

                if ((Seconds.secondsBetween(lastHeartbeatTimeStamp, currentTime).getSeconds()) > (connectionMonitorTimerInterval / CONVERT_TO_SECONDS)) {
                    try {
                        raiseConnectionState(ConnectionStates.LOST_HEARTBEAT);
                        logger.LogError("Connection failed. Retrying to Connect");
                        isConnecting = true;
                    }catch (Exception ex) {
                        logger.LogError("Exception In onConnectionMonitorTimerElapsed() : ", ex);
                    }
                } else {
                    logger.LogInfo("In onConnectionMonitorTimerElapsed() - Staying Connected");
                }
            } else {
                logger.LogError("Connection failed. Retrying to Connect");
                // Reconnects only when the plugin reports its device client closed. If the
                // heartbeat timer is still running, createConnectionAsync reconnects but neither
                // re-adds the listener nor sends an extra heartbeat.
                if (!connectionPlugin.isDeviceClientOpen()) {
                    createConnectionAsync();
                }
            }
            logger.LogInfoExit();
        }
    }
}
