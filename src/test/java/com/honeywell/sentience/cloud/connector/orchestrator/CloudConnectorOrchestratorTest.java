package com.honeywell.sentience.cloud.connector.orchestrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.honeywell.sentience.androidlogging.AndroidLogger;
import com.honeywell.sentience.cloud.connector.ConnectionConfiguration;
import com.honeywell.sentience.cloud.connector.ConnectionStateEventArgs;
import com.honeywell.sentience.cloud.connector.ConnectionStates;
import com.honeywell.sentience.cloud.connector.IServiceCoreMessaging;
import com.honeywell.sentience.cloud.platform.AuthClientSystemChallengeResponse;
import com.honeywell.sentience.cloud.platform.AuthorizeResponse;
import com.honeywell.sentience.cloud.platform.ISystemAuthClient;
import com.honeywell.sentience.cloud.platform.ProvisionDetailStore;
import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.connector.services.systemcommand.SendCommandRequestDtoV1;
import com.honeywell.sentience.connector.services.systemcommand.SystemCommandResponseV1;
import com.honeywell.sentience.connectorplugins.CommandProcessor;
import com.honeywell.sentience.connectorplugins.ServicePluginManager;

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
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import standins.iothub.IotHubStandIn;

/**
 * The cloud connector as HONSentienceCloud starts it (orchestrator with a plugin manager holding
 * the command processor), for an IoT hub tenant (cloud id 3), against the hub stand-in:
 * provisioning, heartbeat, command registration, a command from the hub and its reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudConnectorOrchestratorTest {
    private static final String DEVICE_ID = "M1_S42";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private IotHubStandIn hub;
    private CloudConnectorOrchestrator orchestrator;

    @Before
    public void startHub() throws Exception {
        hub = new IotHubStandIn().start();
        hub.trustInThisProcess(tmp.getRoot());
        ProvisionDetailStore.getInstance().Write(null);
    }

    @After
    public void stopHub() {
        if (orchestrator != null) {
            orchestrator.Stop(true);
        }
        hub.stop();
    }

    /** The platform side: the provision details it would hand this device for the hub. */
    private final class HubTenantAuthClient implements ISystemAuthClient {
        @Override
        public int getCloudId() {
            return 3;
        }

        @Override
        public AuthClientSystemChallengeResponse GenerateChallengeResponse(String serverRandom) {
            throw new UnsupportedOperationException();
        }

        @Override
        public AuthorizeResponse getJwtToken() {
            return AuthorizeResponse.Success("identity-of-" + DEVICE_ID);
        }

        @Override
        public Map<String, String> RequestProvisionDetailsAsync(String jwt) {
            Map<String, String> details = new HashMap<>();
            details.put("status", "SUCCESS");
            details.put("iothubhost", IotHubStandIn.HOST);
            details.put("systemguid", DEVICE_ID);
            // the first token may be short-lived; renewed ones last an hour
            details.put("authtoken", hub.sasToken(DEVICE_ID,
                    tokensIssued.incrementAndGet() == 1 ? firstTokenLifetimeSeconds : 3600));
            details.put("cloudid", "3");
            return details;
        }
    }

    private static JsonObject body(IotHubStandIn.Received r) throws Exception {
        try (InputStreamReader in = new InputStreamReader(
                new GZIPInputStream(new ByteArrayInputStream(r.body)), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    private final AtomicInteger tokensIssued = new AtomicInteger();
    private volatile long firstTokenLifetimeSeconds = 3600;
    private final List<SendCommandRequestDtoV1> commands = new CopyOnWriteArrayList<>();
    private final List<UUID> correlations = new CopyOnWriteArrayList<>();
    private final List<ConnectionStates> states = new CopyOnWriteArrayList<>();

    /** Starts the connector as HONSentienceCloud does; the command accessor answers with the parameter count. */
    private void connect() {
        ICcLogger logger = new AndroidLogger();
        CommandProcessor commandProcessor = new CommandProcessor((command, correlationId) -> {
            commands.add(command);
            correlations.add(correlationId);
            SystemCommandResponseV1 response = new SystemCommandResponseV1();
            response.setCorrelationId(correlationId);
            response.setStatus(command.getCommandParameters().size());
            return response;
        }, logger);
        ServicePluginManager plugins = new ServicePluginManager();
        plugins.registerServicePlugin(commandProcessor);

        orchestrator = new CloudConnectorOrchestrator(new HubTenantAuthClient(), logger, plugins);
        assertTrue(orchestrator.Start());
        IServiceCoreMessaging messaging = orchestrator.getMessagingClient(new ActionHandler<ConnectionStateEventArgs>() {
            @Override
            protected void actionExecuted(Object sender, ConnectionStateEventArgs args) {
                states.add(args.getConnectionStatus());
            }
        }, new ConnectionConfiguration());
        assertNotNull(messaging);
    }

    @Test
    public void heartbeatRegistrationAndCommandReplyGoThroughTheHub() throws Exception {
        connect();

        IotHubStandIn.Received heartbeat = hub.await(r -> "HeartbeatRequest".equals(r.properties.get("ObjectType")), 20000);
        assertNotNull("no heartbeat reached the hub", heartbeat);
        assertEquals(DEVICE_ID, heartbeat.deviceId);
        assertEquals(DEVICE_ID, heartbeat.properties.get("SystemGuid"));
        assertEquals(DEVICE_ID, heartbeat.properties.get("From"));
        assertTrue(body(heartbeat).get("SystemTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT.*"));

        IotHubStandIn.Received registration = hub.await(r -> "RegisterCommandsRequest".equals(r.properties.get("ObjectType")), 20000);
        assertNotNull("commands were not registered", registration);
        assertEquals("SystemCommand", body(registration).getAsJsonArray("RegisterCommands").get(0)
                .getAsJsonObject().get("CommandType").getAsString());
        assertTrue(states.contains(ConnectionStates.AVAILABLE));

        String command = "{\"CommandId\":\"" + UUID.randomUUID() + "\",\"Command\":\"GET_INFO\","
                + "\"CommandParameters\":{\"a\":\"1\",\"b\":\"2\"},\"CallingIdentity\":\"tester\"}";
        String messageId = hub.sendToDevice(DEVICE_ID, command.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("ObjectType", "SystemCommand"));

        IotHubStandIn.Received reply = hub.await(r -> "SystemCommandResponse".equals(r.properties.get("ObjectType")), 20000);
        assertNotNull("no reply reached the hub", reply);
        assertEquals(Collections.singletonList(UUID.fromString(messageId)), correlations);
        assertEquals(messageId, reply.properties.get("$.cid"));
        assertEquals(2, body(reply).get("Status").getAsInt());
    }

    /** A bare payload marked SystemCommand is wrapped into a firmware upgrade command; other types are not commands. */
    @Test
    public void barePayloadBecomesFirmwareUpgradeCommand() throws Exception {
        connect();
        assertNotNull(hub.await(r -> "RegisterCommandsRequest".equals(r.properties.get("ObjectType")), 20000));

        hub.sendToDevice(DEVICE_ID, "{\"Version\":\"7\"}".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("ObjectType", "Notice"));
        String messageId = hub.sendToDevice(DEVICE_ID, "{\"Version\":\"8\"}".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("ObjectType", "SystemCommand"));

        IotHubStandIn.Received reply = hub.await(r -> "SystemCommandResponse".equals(r.properties.get("ObjectType")), 20000);
        assertNotNull("no reply reached the hub", reply);
        assertEquals(messageId, reply.properties.get("$.cid"));
        assertEquals(1, commands.size());
        assertEquals("FW_UPGRADE", commands.get(0).getCommand());
        assertEquals("{\"Version\":\"8\"}", commands.get(0).getCommandParameters().get("DEVCONFIG-FW_UPGRADE"));
    }

    /** Ten minutes before its token expires the connector fetches new details and connects again. */
    @Test
    public void expiringTokenIsRenewedAndTheConnectionComesBack() throws Exception {
        firstTokenLifetimeSeconds = 600 + 3;
        connect();
        assertNotNull(hub.await(r -> "HeartbeatRequest".equals(r.properties.get("ObjectType")), 20000));

        IotHubStandIn.Received second = hub.await(r -> "HeartbeatRequest".equals(r.properties.get("ObjectType"))
                && r != hub.received().get(0), 30000);
        assertNotNull("no heartbeat after the token was renewed", second);
        for (int i = 0; i < 100 && states.size() < 3; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, tokensIssued.get());
        assertEquals(java.util.Arrays.asList(ConnectionStates.AVAILABLE, ConnectionStates.LOST, ConnectionStates.AVAILABLE),
                states.subList(0, 3));
    }
}
