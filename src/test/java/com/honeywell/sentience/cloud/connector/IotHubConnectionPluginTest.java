package com.honeywell.sentience.cloud.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.honeywell.sentience.androidlogging.AndroidLogger;
import com.honeywell.sentience.cloud.platform.ProvisionDetailStore;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.PollTimerFactory;
import com.honeywell.sentience.connector.services.systemcommand.SystemCommandResponseV1;
import com.honeywell.sentience.connectorplugins.CommandProcessor;
import com.honeywell.sentience.connectorplugins.PluginMessageProcessor;
import com.honeywell.sentience.connectorplugins.ServicePluginManager;
import com.honeywell.sentience.messagingapi.ConnectivityMode;
import com.honeywell.sentience.messagingapi.EndpointConfiguration;
import com.honeywell.sentience.messagingapi.FluentIoTHub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import standins.iothub.IotHubStandIn;

/**
 * The connector as IotHubEdgeClientFactory and CloudConnectorOrchestrator join it, over the device
 * client, against the hub stand-in: heartbeat, command registration, a command and its reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IotHubConnectionPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private IotHubStandIn hub;
    private ConnectionMonitor monitor;

    @Before
    public void startHub() throws Exception {
        hub = new IotHubStandIn().start();
        hub.trustInThisProcess(tmp.getRoot());
    }

    @After
    public void stopHub() {
        if (monitor != null) {
            monitor.Stop(true);
        }
        hub.stop();
    }

    private static JsonObject body(IotHubStandIn.Received r) throws Exception {
        try (InputStreamReader in = new InputStreamReader(
                new GZIPInputStream(new ByteArrayInputStream(r.body)), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    @Test
    public void heartbeatRegistrationAndCommandReplyGoThroughTheHub() throws Exception {
        final String deviceId = "M1_S42";
        Map<String, String> details = new HashMap<>();
        details.put(IotHubConnectionPropertyNames.getSystemguid(), deviceId);
        details.put(IotHubConnectionPropertyNames.getIothubhost(), IotHubStandIn.HOST);
        details.put(IotHubConnectionPropertyNames.getAuthToken(), hub.sasToken(deviceId, 3600));
        ProvisionDetailStore.getInstance().Write(details);

        ICcLogger logger = new AndroidLogger();
        final UUID[] seenCorrelation = new UUID[1];
        CommandProcessor commandProcessor = new CommandProcessor((command, correlationId) -> {
            seenCorrelation[0] = correlationId;
            SystemCommandResponseV1 response = new SystemCommandResponseV1();
            response.setCorrelationId(correlationId);
            response.setStatus(command.getCommandParameters().size());
            return response;
        }, logger);
        ServicePluginManager plugins = new ServicePluginManager();
        plugins.registerServicePlugin(commandProcessor);

        IotHubConnectionPlugin connection = new IotHubConnectionPlugin(new FluentIoTHub(logger),
                new EndpointConfiguration(3, ConnectivityMode.MQTT_WS), logger);
        monitor = new ConnectionMonitor(new ConnectionConfiguration(), new PollTimerFactory(), connection, logger);
        assertTrue(monitor.StartRevisited());
        PluginMessageProcessor processor = new PluginMessageProcessor(plugins, monitor, connection, logger);
        processor.Start();
        new CommandVersionRegistration(monitor, connection, new RegisterCommandBuilder(processor), logger).Start();

        IotHubStandIn.Received heartbeat = hub.await(r -> "HeartbeatRequest".equals(r.properties.get("ObjectType")), 20000);
        assertNotNull("no heartbeat reached the hub", heartbeat);
        assertEquals(deviceId, heartbeat.deviceId);
        assertEquals(deviceId, heartbeat.properties.get("SystemGuid"));
        assertTrue(body(heartbeat).get("SystemTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT.*"));

        IotHubStandIn.Received registration = hub.await(r -> "RegisterCommandsRequest".equals(r.properties.get("ObjectType")), 20000);
        assertNotNull("commands were not registered", registration);
        assertTrue(body(registration).toString().contains("SystemCommand"));

        String command = "{\"CommandId\":\"" + UUID.randomUUID() + "\",\"Command\":\"GET_INFO\","
                + "\"CommandParameters\":{\"a\":\"1\",\"b\":\"2\"},\"CallingIdentity\":\"tester\"}";
        String messageId = hub.sendToDevice(deviceId, command.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("ObjectType", "SystemCommand"));

        IotHubStandIn.Received reply = hub.await(r -> "SystemCommandResponse".equals(r.properties.get("ObjectType")), 20000);
        assertNotNull("no reply reached the hub", reply);
        assertEquals(UUID.fromString(messageId), seenCorrelation[0]);
        assertEquals(messageId, reply.properties.get("$.cid"));
        assertEquals(2, body(reply).get("Status").getAsInt());
    }
}
