/*
 * Builds each cloud client on first request and caches it in a field, so every later call returns
 * the same object and ignores its new arguments; nothing here clears a cache. The clients depend
 * on each other through these fields: the connection monitor wraps the cached messaging plugin,
 * and the plugin message processor and command version registration are built from the cached
 * monitor, plugin and processor. Callers must therefore request the plugin and monitor before the
 * processor, and the processor before the registration, as CloudConnectorOrchestrator does.
 */
package com.honeywell.sentience.cloud.connector.orchestrator;

import com.honeywell.sentience.cloud.connector.CommandVersionRegistration;
import com.honeywell.sentience.cloud.connector.ConnectionConfiguration;
import com.honeywell.sentience.cloud.connector.ConnectionMonitor;
import com.honeywell.sentience.cloud.connector.IConnectionMonitor;
import com.honeywell.sentience.cloud.connector.IConnectionPlugin;
import com.honeywell.sentience.cloud.connector.IPluginMessageService;
import com.honeywell.sentience.cloud.connector.IotHubConnectionPlugin;
import com.honeywell.sentience.cloud.connector.RegisterCommandBuilder;
import com.honeywell.sentience.cloud.platform.IProvisionDetailRefresher;
import com.honeywell.sentience.cloud.platform.ISystemAuthClient;
import com.honeywell.sentience.cloud.platform.ProvisionDetailRefresher;
import com.honeywell.sentience.cloud.platform.ProvisionDetailRetriever;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.ICloudIds;
import com.honeywell.sentience.common.PollTimerFactory;
import com.honeywell.sentience.common.TlsConfiguration;
import com.honeywell.sentience.connectorplugins.IServicePluginManager;
import com.honeywell.sentience.connectorplugins.PluginMessageProcessor;
import com.honeywell.sentience.fileuploadclient.FileUploader;
import com.honeywell.sentience.fileuploadclient.IFileUploadStatusHandler;
import com.honeywell.sentience.fileuploadclient.IFileUploader;
import com.honeywell.sentience.fileuploadclient.IUploadHandler;
import com.honeywell.sentience.firmwaremanagement.IDownloader;
import com.honeywell.sentience.firmwaremanagement.IFirmwareManager;
import com.honeywell.sentience.firmwaremanagement.IStorageProvider;
import com.honeywell.sentience.firmwaremanagement.Impl.FirmwareManager;
import com.honeywell.sentience.messagingapi.ConnectivityMode;
import com.honeywell.sentience.messagingapi.EndpointConfiguration;
import com.honeywell.sentience.messagingapi.FluentIoTHub;

import java.util.Locale;
import java.util.concurrent.Callable;

class IotHubEdgeClientFactory {
    private final ICcLogger logger;
    private IProvisionDetailRefresher provisionDetailRefresher;
    private IConnectionPlugin iotHubConnectionPlugin;
    private IConnectionMonitor connectionMonitor;
    private IPluginMessageService pluginMessageProcessor;
    private CommandVersionRegistration commandVersionRegistration;
    private IFileUploader fileUploader;
    private IFirmwareManager firmwareManager;

    /**
     * Every cache starts empty; the logger is passed to each client built.
     */
    IotHubEdgeClientFactory(ICcLogger logger) {
        this.provisionDetailRefresher = null;
        this.iotHubConnectionPlugin = null;
        this.connectionMonitor = null;
        this.pluginMessageProcessor = null;
        this.commandVersionRegistration = null;
        this.fileUploader = null;
        this.firmwareManager = null;
        this.logger = logger;
    }

    /**
     * The refresher is bound to the auth client of the first call; later auth clients are not
     * used, and the file uploader shares this same refresher.
     */
    IProvisionDetailRefresher getProvisioningClient(ISystemAuthClient authClient) {

        if (this.provisionDetailRefresher == null) {
            ProvisionDetailRetriever retriever = new ProvisionDetailRetriever(logger, authClient);
            this.provisionDetailRefresher = new ProvisionDetailRefresher(retriever, logger);
        }

        return this.provisionDetailRefresher;
    }

    /**
     * Without an auth client the plugin gets ICloudIds.UNKNOWN_CLOUD_ID over AMQPS_WS; if either
     * overload already built a plugin, that one is returned.
     */
    IConnectionPlugin getMessagingClient() {
        if (this.iotHubConnectionPlugin == null) {
            FluentIoTHub fluentIoTHubApi = new FluentIoTHub(logger);
            EndpointConfiguration endpointConfig = new EndpointConfiguration(ICloudIds.UNKNOWN_CLOUD_ID, ConnectivityMode.AMQPS_WS);
            this.iotHubConnectionPlugin = new IotHubConnectionPlugin(fluentIoTHubApi, endpointConfig, logger);
        }

        return this.iotHubConnectionPlugin;
    }

    IConnectionPlugin getMessagingClient(ISystemAuthClient authClient) {
        // Logged on every call, also when the cached plugin is returned; authClient must be
        // non-null.
        logger.LogInfo(String.format(Locale.ENGLISH, "getMessagingClient: cloudId: %d", authClient.getCloudId()));
        if (this.iotHubConnectionPlugin == null) {
            ConnectivityMode connectivityMode = ConnectivityMode.AMQPS_WS;
            // Example: a cloud id equal to IOTHUB_CLOUD_ID or MQTT_CLOUD_ID sets MQTT_WS and falls
            // into the build; any other id keeps AMQPS_WS. Either way the endpoint carries the
            // auth client's cloud id.
            switch (authClient.getCloudId()) {
                case ICloudIds.IOTHUB_CLOUD_ID:
                case ICloudIds.MQTT_CLOUD_ID:
                    connectivityMode = ConnectivityMode.MQTT_WS;
                    // falls through
                default:
                    FluentIoTHub fluentIoTHubApi = new FluentIoTHub(logger);
                    EndpointConfiguration endpointConfig = new EndpointConfiguration(authClient.getCloudId(), connectivityMode);
                    this.iotHubConnectionPlugin = new IotHubConnectionPlugin(fluentIoTHubApi, endpointConfig, logger);
                    break;
            }
        }

        return this.iotHubConnectionPlugin;
    }

    /**
     * The monitor is given whatever plugin the no-argument getMessagingClient returns, which is
     * the auth-built one if that was made first. Once a monitor is cached, a different config has
     * no effect.
     */
    IConnectionMonitor getConnectionMonitor(ConnectionConfiguration config) {
        if (this.connectionMonitor == null) {
            IConnectionPlugin iotHubConnectionPlugin = this.getMessagingClient();
            PollTimerFactory timerFactory = new PollTimerFactory();
            this.connectionMonitor = new ConnectionMonitor(config, timerFactory, iotHubConnectionPlugin, logger);
        }

        return this.connectionMonitor;
    }

    IConnectionMonitor getConnectionMonitor() {
        if (this.connectionMonitor == null) {
            // A default configuration is used; both overloads share one cache, so whichever runs
            // first decides the monitor's configuration.
            ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration();
            IConnectionPlugin iotHubConnectionPlugin = this.getMessagingClient();
            PollTimerFactory timerFactory = new PollTimerFactory();
            this.connectionMonitor = new ConnectionMonitor(connectionConfiguration, timerFactory, iotHubConnectionPlugin, logger);
        }

        return this.connectionMonitor;
    }

    /**
     * Reads the monitor and plugin fields directly, so both must be built before the first call.
     */
    IPluginMessageService getPluginMessageProcessor(IServicePluginManager servicePluginManager) {
        if (this.pluginMessageProcessor == null) {
            this.pluginMessageProcessor = new PluginMessageProcessor(servicePluginManager, this.connectionMonitor, this.iotHubConnectionPlugin, logger);
        }

        return this.pluginMessageProcessor;
    }

    /**
     * Likewise reads the processor, monitor and plugin fields directly; the processor feeds the
     * RegisterCommandBuilder.
     */
    CommandVersionRegistration getCommandVersionRegistration() {
        if (this.commandVersionRegistration == null) {
            RegisterCommandBuilder registerCommand = new RegisterCommandBuilder(this.pluginMessageProcessor);
            this.commandVersionRegistration = new CommandVersionRegistration(this.connectionMonitor, this.iotHubConnectionPlugin, registerCommand, logger);
        }

        return this.commandVersionRegistration;
    }

    /**
     * Goes through getProvisioningClient, so the uploader shares the provisioning refresher, which
     * is built with this auth client only if none exists yet.
     */
    IFileUploader getFileUploadClient(ISystemAuthClient authClient, IUploadHandler uploadHandler, Callable<IFileUploadStatusHandler> uploadCallable, TlsConfiguration tlsConfiguration) {
        if (this.fileUploader == null) {
            this.fileUploader = new FileUploader<>(this.getProvisioningClient(authClient), uploadHandler, uploadCallable, logger, tlsConfiguration);
        }

        return this.fileUploader;
    }

    /**
     * Needs no auth client or plugin; only the first storage provider and downloader are used.
     */
    IFirmwareManager getFirmwareDownloadClient(IStorageProvider firmwareStorageProvider, IDownloader downloader) {
        if (this.firmwareManager == null) {
            this.firmwareManager = new FirmwareManager(logger, firmwareStorageProvider, downloader);
        }

        return this.firmwareManager;
    }
}
