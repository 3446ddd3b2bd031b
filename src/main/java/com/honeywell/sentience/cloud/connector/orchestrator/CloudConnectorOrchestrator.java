/*
 * Builds and hands out the cloud clients through one IotHubEdgeClientFactory, which caches each
 * client, and holds those clients back until provision details are in. Start attaches
 * GetProvisionDetailsTimerHandler to a poll timer and waits on a static lock. It stays there until
 * that handler, running on timer ticks, sets isRefreshed or provisioningFailed and calls
 * notifyAll, or until a reset Stop sets the failure flag and wakes it. getMessagingClient joins
 * the caller's state handler, starts the plugins and then starts the connection monitor. When the
 * messaging plugin raises its error action, OnRefreshDetails runs Stop(false) and Start, then
 * restarts the cached monitor and plugins.
 */
package com.honeywell.sentience.cloud.connector.orchestrator;

import com.honeywell.sentience.cloud.connector.ConnectionConfiguration;
import com.honeywell.sentience.cloud.connector.ConnectionStateEventArgs;
import com.honeywell.sentience.cloud.connector.ICommandVersionRegistration;
import com.honeywell.sentience.cloud.connector.IConnectionMonitor;
import com.honeywell.sentience.cloud.connector.IConnectionPlugin;
import com.honeywell.sentience.cloud.connector.IPluginMessageService;
import com.honeywell.sentience.cloud.connector.IServiceCoreMessaging;
import com.honeywell.sentience.cloud.platform.IProvisionDetailRefresher;
import com.honeywell.sentience.cloud.platform.ISystemAuthClient;
import com.honeywell.sentience.cloud.platform.ProvisionDetailStore;
import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.EventArgs;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.ITimer;
import com.honeywell.sentience.common.PollTimerFactory;
import com.honeywell.sentience.common.SentienceTlsProtocolType;
import com.honeywell.sentience.common.TlsConfiguration;
import com.honeywell.sentience.connectorplugins.IServicePluginManager;
import com.honeywell.sentience.fileuploadclient.IFileUploadStatusHandler;
import com.honeywell.sentience.fileuploadclient.IFileUploader;
import com.honeywell.sentience.fileuploadclient.IUploadHandler;
import com.honeywell.sentience.firmwaremanagement.IDownloader;
import com.honeywell.sentience.firmwaremanagement.IFirmwareManager;
import com.honeywell.sentience.firmwaremanagement.IStorageProvider;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Wires the factory-built clients together. On Start it blocks until provision details are fetched
 * by a polling timer, the retries run out or a reset Stop cancels the polling. The messaging plugin's error action restarts the
 * whole connector.
 */
public class CloudConnectorOrchestrator implements ICloudConnectorOrchestrator {
    private final ICcLogger logger;

    /**
     * Static, so one lock is shared by every instance; it orders Start's wait against the timer
     * handler and a reset Stop, and guards isRefreshed, retryCount, provisioningFailed and the
     * starting or stopping of the timer.
     */
    private static final Object refreshProvisionDetailsLock = new Object();
    /**
     * The timer handler gives up once retryCount reaches this, so the fifth counted failed tick
     * ends polling; failures during a token-expiry restart are not counted.
     */
    private static final int MAX_RETRY = 5;
    /**
     * Passed to the poll timer as its delay, with PROVISION_DETAILS_INTERVAL as its interval.
     */
    private static final int PROVISION_DETAILS_REFRESHING_DELAY_IN_MS = 10;
    private static final int PROVISION_DETAILS_INTERVAL = 5000;

    private ISystemAuthClient authClient;
    private final IServicePluginManager servicePluginManager;
    private IotHubEdgeClientFactory iotClientFactory;
    private IPluginMessageService pluginMessageProcessor;
    private ICommandVersionRegistration commandVersionRegistration;
    private IConnectionMonitor connectionMonitor;
    private ConnectionConfiguration connectionConfiguration;
    private TlsConfiguration tlsConfiguration;
    private ITimer _provisionDetailsRefresherTimer;
    /**
     * Set by the timer handler after MAX_RETRY failures or by a reset Stop that cancels polling;
     * Start reads it to end its wait and clears it before returning false.
     */
    private boolean provisioningFailed = false;
    /**
     * Set by the messaging plugin's error action so Start polls again even when the store still
     * holds details; while it is set, failed ticks do not raise retryCount, so polling goes on
     * until a success or a reset Stop.
     */
    private boolean authTokenExpired = false;
    /**
     * Kept in a field so the same instance that is added to the timer can later be removed from
     * it.
     */
    private GetProvisionDetailsTimerHandler<EventArgs, EventArgs> getProvisionDetailsTimerHandler = new GetProvisionDetailsTimerHandler<>();
    /**
     * Handed to the messaging plugin as its error action by both getMessagingClient overloads.
     */
    private OnRefreshDetails<EventArgs> onRefreshDetails = new OnRefreshDetails<>();
    /**
     * Makes a Stop called while another Stop is still running return at once; it is cleared on
     * each exit path.
     */
    private boolean stopping = false;

    /**
     * The four constructors differ only in whether a service plugin manager and a TLS
     * configuration are given. Without a manager, activatePlugins does nothing; without a TLS
     * configuration, one set to TLS 1.2 is made, and only the file upload client receives it. Each
     * one creates the poll timer but leaves it stopped and without a handler.
     */
    public CloudConnectorOrchestrator(ISystemAuthClient authClient, ICcLogger logger) {
        this.logger = logger;
        this.authClient = authClient;
        this.servicePluginManager = null;
        iotClientFactory = new IotHubEdgeClientFactory(logger);
        tlsConfiguration = new TlsConfiguration();
        tlsConfiguration.setTlsProtocolType(SentienceTlsProtocolType.TLS_1_2);
        // The leading digit tells which constructor ran; authClient must be non-null here, since
        // its cloud id is read.
        logger.LogInfo(String.format(Locale.ENGLISH, "1 - CCO: cloudId: %d", authClient.getCloudId()));
        _provisionDetailsRefresherTimer = new PollTimerFactory().createTimer();
        _provisionDetailsRefresherTimer.setDelay(PROVISION_DETAILS_REFRESHING_DELAY_IN_MS);
        _provisionDetailsRefresherTimer.setInterval(PROVISION_DETAILS_INTERVAL);
    }

    public CloudConnectorOrchestrator(ISystemAuthClient authClient, ICcLogger logger, TlsConfiguration tlsConfiguration) {
        this.logger = logger;
        this.authClient = authClient;
        this.servicePluginManager = null;
        iotClientFactory = new IotHubEdgeClientFactory(logger);
        this.tlsConfiguration = tlsConfiguration;
        logger.LogInfo(String.format(Locale.ENGLISH, "2 - CCO: cloudId: %d", authClient.getCloudId()));
        _provisionDetailsRefresherTimer = new PollTimerFactory().createTimer();
        _provisionDetailsRefresherTimer.setDelay(PROVISION_DETAILS_REFRESHING_DELAY_IN_MS);
        _provisionDetailsRefresherTimer.setInterval(PROVISION_DETAILS_INTERVAL);
    }

    public CloudConnectorOrchestrator(ISystemAuthClient authClient, ICcLogger logger, IServicePluginManager servicePluginManager) {
        this.logger = logger;
        this.servicePluginManager = servicePluginManager;
        this.authClient = authClient;
        iotClientFactory = new IotHubEdgeClientFactory(logger);
        tlsConfiguration = new TlsConfiguration();
        tlsConfiguration.setTlsProtocolType(SentienceTlsProtocolType.TLS_1_2);
        logger.LogInfo(String.format(Locale.ENGLISH, "3 - CCO: cloudId: %d", authClient.getCloudId()));
        _provisionDetailsRefresherTimer = new PollTimerFactory().createTimer();
        _provisionDetailsRefresherTimer.setDelay(PROVISION_DETAILS_REFRESHING_DELAY_IN_MS);
        _provisionDetailsRefresherTimer.setInterval(PROVISION_DETAILS_INTERVAL);
    }

    public CloudConnectorOrchestrator(ISystemAuthClient authClient, ICcLogger logger, IServicePluginManager servicePluginManager, TlsConfiguration tlsConfiguration) {
        this.logger = logger;
        this.servicePluginManager = servicePluginManager;
        this.authClient = authClient;
        this.tlsConfiguration = tlsConfiguration;
        iotClientFactory = new IotHubEdgeClientFactory(logger);
        logger.LogInfo(String.format(Locale.ENGLISH, "4 - CCO: cloudId: %d", authClient.getCloudId()));
        _provisionDetailsRefresherTimer = new PollTimerFactory().createTimer();
        _provisionDetailsRefresherTimer.setDelay(PROVISION_DETAILS_REFRESHING_DELAY_IN_MS);
        _provisionDetailsRefresherTimer.setInterval(PROVISION_DETAILS_INTERVAL);
    }

    /**
     * Static, so shared by all instances; isRefreshed is set by the timer handler on success and
     * cleared by Start afterwards, while retryCount counts failed ticks and is zeroed on success
     * or after a failure is reported.
     */
    private static int retryCount = 0;
    private static boolean isRefreshed = false;

    /**
     * Returns true at once when stored provision details exist and no token expiry is pending.
     * Otherwise it blocks the caller until the timer handler reports success or MAX_RETRY
     * failures, or a reset Stop cancels the polling, and returns false on failure, reset or
     * interrupt.
     */
    @Override
    public boolean Start() {
        ProvisionDetailStore store = ProvisionDetailStore.getInstance();
        if (store.Read() == null || authTokenExpired) {
            try {
                synchronized (refreshProvisionDetailsLock) {
                    // If an earlier tick already succeeded or the timer is running for another
                    // caller, this caller neither starts polling nor waits, and goes straight to
                    // the failure check.
                    if (!isRefreshed && !_provisionDetailsRefresherTimer.IsStarted()) {
                        _provisionDetailsRefresherTimer.addElapsedEventHandler(getProvisionDetailsTimerHandler);
                        _provisionDetailsRefresherTimer.Start();
                        // The loop, not a single wait, keeps the thread waiting through wake-ups
                        // that set neither flag; wait releases the lock so the handler and Stop
                        // can take it.
                        while (!isRefreshed && !provisioningFailed) {
                            refreshProvisionDetailsLock.wait();
                        }
                    }
                    // Clearing both the flag and the shared count lets the next Start poll afresh
                    // with five new tries.
                    if (provisioningFailed) {
                        retryCount = 0;
                        provisioningFailed = false;
                        return false;
                    }
                }

                // Done outside the lock once details are in; clearing isRefreshed lets a later
                // Start poll again, and clearing authTokenExpired keeps a finished restart from
                // forcing another fetch.
                isRefreshed = false;
                authTokenExpired = false;
            } catch (InterruptedException ex) {
                // Restores the interrupt flag that wait cleared, so callers higher up can still
                // see it.
                Thread.currentThread().interrupt();
                return false;
            }
        }

        return true;
    }

    /**
     * Not declared in ICloudConnectorOrchestrator; it needs the auth client, so it returns null
     * after a reset Stop. The configuration is kept only once the monitor starts, so
     * OnRefreshDetails can rebuild with it; because the factory caches the monitor, a
     * configuration passed after the first monitor was built has no effect.
     */
    public IServiceCoreMessaging getMessagingClient(ActionHandler<ConnectionStateEventArgs> connectionStateAction, ConnectionConfiguration connectionConfiguration) {
        if (authClient == null) {
            return null;
        }
        IServiceCoreMessaging messagingClient;
        // The factory picks the connectivity mode from the auth client's cloud id the first time;
        // later calls get the cached plugin.
        IConnectionPlugin iotHubConnectionPlugin = iotClientFactory.getMessagingClient(authClient);
        if (iotHubConnectionPlugin != null) {
            iotHubConnectionPlugin.SetErrorAction(onRefreshDetails);
            connectionMonitor = iotClientFactory.getConnectionMonitor(connectionConfiguration);
            if (connectionMonitor != null) {
                // Handlers and plugins are joined before the monitor starts, so that they hear the
                // AVAILABLE raised by the answer to its first heartbeat. The factory has cached the
                // plugin and monitor by now, which the plugin processor needs.
                connectionMonitor.addConnectionStateEventHandler(connectionStateAction);
                activatePlugins();
                // On failure the state handler stays joined and the plugins stay started, and null
                // is returned.
                if (connectionMonitor.StartRevisited()) {
                    messagingClient = iotHubConnectionPlugin;
                    this.connectionConfiguration = connectionConfiguration;
                } else {
                    return null;
                }
            } else {
                logger.LogError("Connection Monitor not properly created from Edge Factory!!!");
                return null;
            }
        } else {
            logger.LogError("Messaging Api Client not properly created from Edge Factory!!!");
            return null;
        }

        return messagingClient;
    }

    /**
     * Uses the factory's no-argument plugin, built with an unknown cloud id over AMQPS_WS unless a
     * plugin is already cached, and a monitor with a default configuration; no configuration is
     * stored, so a restart uses the default monitor overload.
     */
    @Override
    public IServiceCoreMessaging getMessagingClient(ActionHandler<ConnectionStateEventArgs> connectionStateAction) {
        IServiceCoreMessaging messagingClient;
        IConnectionPlugin iotHubConnectionPlugin = iotClientFactory.getMessagingClient();
        if (iotHubConnectionPlugin != null) {
            iotHubConnectionPlugin.SetErrorAction(onRefreshDetails);
            connectionMonitor = iotClientFactory.getConnectionMonitor();
            if (connectionMonitor != null) {
                connectionMonitor.addConnectionStateEventHandler(connectionStateAction);
                activatePlugins();
                if (connectionMonitor.StartRevisited()) {
                    messagingClient = iotHubConnectionPlugin;
                } else {
                    return null;
                }
            } else {
                logger.LogError("Connection Monitor not properly created from Edge Factory!!!");
                return null;
            }
        } else {
            logger.LogError("Messaging Api Client not properly created from Edge Factory!!!");
            return null;
        }

        return messagingClient;
    }

    /**
     * Returns null when there is no auth client, as after a reset Stop. The factory keeps the
     * first uploader, so later handler, callable and TLS arguments are ignored.
     */
    @Override
    public IFileUploader getFileUploadClient(IUploadHandler uploadHandler, Callable<IFileUploadStatusHandler> uploadCallable) {
        IFileUploader fileUploadClient;
        if (authClient == null) {
            return null;
        }
        fileUploadClient = iotClientFactory.getFileUploadClient(authClient, uploadHandler, uploadCallable, tlsConfiguration);
        if (fileUploadClient == null) {
            logger.LogError("File Upload Client not properly created from Edge Factory!!!");
            return null;
        }
        return fileUploadClient;
    }

    /**
     * Needs no auth client; the factory likewise returns its first firmware manager and ignores
     * later arguments.
     */
    @Override
    public IFirmwareManager getFirmwareManager(IStorageProvider storageProvider, IDownloader downloader) {
        IFirmwareManager firmwareManager;
        firmwareManager = iotClientFactory.getFirmwareDownloadClient(storageProvider, downloader);
        if (firmwareManager == null) {
            logger.LogError("Firmware Download Client not properly created from Edge Factory!!!");
            return null;
        }

        return firmwareManager;
    }

    @Override
    public void Stop(boolean reset) {
        if (stopping) {
            return;
        }

        stopping = true;

        // Without a monitor, getMessagingClient never got that far, so Stop logs and returns
        // before the reset branch and leaves the auth client and stored details as they are.
        if (connectionMonitor != null) {
            connectionMonitor.Stop(reset);
            if (servicePluginManager != null) {
                // Both are stopped only when activatePlugins created both; otherwise neither Stop
                // is called and an error is logged.
                if (pluginMessageProcessor != null && commandVersionRegistration != null) {
                    pluginMessageProcessor.Stop();
                    commandVersionRegistration.Stop();
                } else {
                    logger.LogError("Plugin Message Processor not properly created from Edge Factory!!!");
                }
            }
        } else {
            logger.LogError("Connection Monitor not properly created from Edge Factory!!!");
            stopping = false;
            return;
        }

        // A reset drops the auth client, after which the accessors that need it return null and
        // provisioning refreshes return false.
        if (reset) {
            authClient = null;
            synchronized (refreshProvisionDetailsLock) {
                // Only while polling is under way: the timer is stopped and Start is woken with
                // provisioningFailed set, so it returns false.
                if (_provisionDetailsRefresherTimer.IsStarted()) {
                    _provisionDetailsRefresherTimer.Stop();
                    provisioningFailed = true;
                    refreshProvisionDetailsLock.notifyAll();
                }
            }

            // Clears the stored provision details.
            ProvisionDetailStore.getInstance().Write(null);
        }

        stopping = false;
    }

    /**
     * Order matters: the factory builds the command version registration from its cached
     * processor, so the processor is made and started first, and no registration is made when the
     * processor is missing. Both come from the factory cache, so a second call restarts the same
     * objects.
     */
    private void activatePlugins() {
        if (servicePluginManager != null) {
            pluginMessageProcessor = iotClientFactory.getPluginMessageProcessor(servicePluginManager);
            if (pluginMessageProcessor != null) {
                pluginMessageProcessor.Start();
                commandVersionRegistration = iotClientFactory.getCommandVersionRegistration();
                if (commandVersionRegistration != null) {
                    commandVersionRegistration.Start();
                } else {
                    logger.LogError("Command Version Registration not properly created from Edge Factory!!!");
                }
            } else {
                logger.LogError("Plugin Message Processor not properly created from Edge Factory!!!");
            }
        }
    }

    /**
     * Runs when the messaging plugin reports an error. Setting authTokenExpired before Start makes
     * Start poll even though Stop(false) keeps the stored details and auth client; the result of
     * Start is not checked. The factory still holds the monitor, so the same monitor is fetched
     * and restarted with Start rather than StartRevisited, after its plugins are restarted.
     */
    private final class OnRefreshDetails<T> extends ActionHandler<T> {
        @Override
        protected void actionExecuted(Object sender, T args) {
            logger.LogInfo("OnRefreshingActionHandler - Restarting Cloud Connector");
            authTokenExpired = true;
            Stop(false);
            Start();
            // A reset Stop during Start's wait drops the auth client; the connector stays down.
            if (authClient == null) {
                return;
            }
            // A configuration is stored only by the getMessagingClient overload that takes one, so
            // this picks the matching factory overload.
            if (CloudConnectorOrchestrator.this.connectionConfiguration == null) {
                CloudConnectorOrchestrator.this.connectionMonitor = iotClientFactory.getConnectionMonitor();
            } else {
                CloudConnectorOrchestrator.this.connectionMonitor = iotClientFactory.getConnectionMonitor(CloudConnectorOrchestrator.this.connectionConfiguration);
            }
            activatePlugins();
            if (CloudConnectorOrchestrator.this.connectionMonitor != null) {
                CloudConnectorOrchestrator.this.connectionMonitor.Start();
            } else {
                logger.LogError("Connection Monitor not properly created from Edge Factory!!!");
            }
        }
    }

    /**
     * Returns false when a reset Stop has dropped the auth client or the factory gives no
     * refresher; the factory keeps the refresher built for the first auth client it saw.
     */
    private boolean refreshConnectionDetails() {
        boolean provisionDetailsRefreshed = false;

        if (authClient == null) {
            return false;
        }

        IProvisionDetailRefresher refresher = iotClientFactory.getProvisioningClient(authClient);
        if (refresher != null) {
            provisionDetailsRefreshed = refresher.RequestProvisionDetails();
        } else {
            logger.LogError("Provisioning Client not properly created from Edge Factory!!!");
        }

        return provisionDetailsRefreshed;
    }

    /**
     * Runs on each timer tick until it stops the timer itself or a reset Stop does.
     */
    private class GetProvisionDetailsTimerHandler<T, T1> extends ActionHandler<T> {

        @Override
        protected void actionExecuted(Object o, T t) {
            // The refresh request runs outside the lock so Stop can take the lock while the
            // request is in flight.
            boolean refreshed = refreshConnectionDetails();
            synchronized (refreshProvisionDetailsLock) {
                // The IsStarted check ignores a success that lands after a reset Stop has already
                // halted the timer, so the failure that Stop reported stands.
                if (refreshed && _provisionDetailsRefresherTimer.IsStarted()) {
                    isRefreshed = true;
                    retryCount = 0;
                    // Removing the handler before stopping keeps the next Start, which adds it
                    // again, from having it attached twice.
                    _provisionDetailsRefresherTimer.removeElapsedEventHandler(getProvisionDetailsTimerHandler);
                    _provisionDetailsRefresherTimer.Stop();
                    logger.LogInfo("Got Valid Provision Details from Honeywell Sentience Cloud");
                    //send signal that the provision details are fetched
                    refreshProvisionDetailsLock.notifyAll();
                }

                // Failures count only when no token expiry is pending and the timer is still
                // running.
                if (!authTokenExpired && !refreshed) {
                    if (_provisionDetailsRefresherTimer.IsStarted()) {
                        retryCount++;
                    }
                }

                // Example: with retryCount at 4, the fifth counted failure makes it 5, which meets
                // MAX_RETRY, so polling stops and Start wakes to return false and zero the count.
                // A success zeroes retryCount first, so this cannot fire on the same tick.
                if (retryCount >= MAX_RETRY) {
                    _provisionDetailsRefresherTimer.removeElapsedEventHandler(getProvisionDetailsTimerHandler);
                    _provisionDetailsRefresherTimer.Stop();
                    logger.LogInfo("Failed to provision device");
                    provisioningFailed = true;
                    refreshProvisionDetailsLock.notifyAll();
                }
            }
        }
    }
}
