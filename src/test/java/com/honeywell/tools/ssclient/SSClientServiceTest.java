package com.honeywell.tools.ssclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.honeywell.tools.ssclient.remoteControl.RCActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import standins.console.ConsoleServerStandIn;

/**
 * The older LAN agent against the console server stand-in on this machine: discovery, the TLS
 * session with the client certificate asset, the asset message, server commands and provisioning
 * progress.
 */
@RunWith(RobolectricTestRunner.class)
public class SSClientServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ConsoleServerStandIn mServer;
    private int mUdpPort;

    @Before
    public void setUp() throws Exception {
        SSClientService.shutdown(); // an agent an earlier test's app left running
        Field pwd = SSLTcpClient.class.getDeclaredField("mDefaultKeyPassword");
        pwd.setAccessible(true);
        KeyStore client = KeyStore.getInstance("PKCS12");
        client.load(mApp.getAssets().open("ClientCert.pfx"), ((String) pwd.get(null)).toCharArray());
        mServer = new ConsoleServerStandIn((X509Certificate) client.getCertificate(client.aliases().nextElement()));

        // the battery state the system keeps as a sticky broadcast
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 285));
        try (DatagramSocket free = new DatagramSocket(0)) {
            mUdpPort = free.getLocalPort();
        }
        mApp.getSharedPreferences(Config.SUBSYSTEM, Context.MODE_PRIVATE).edit()
                .putInt("UdpListenPort", mUdpPort)
                .putInt("ServerPort", mServer.getPort())
                .commit();
    }

    /** Boots as the system does and runs the SSClientService that the boot starts. */
    private void startAgent() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && SSClientService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(SSClientService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        SSClientService.shutdown();
        mServer.close();
        // SSClientApp makes these process singletons and initializes WorkManager, and Robolectric
        // makes an app for each test: forget them so that the next test's app can make its own
        for (String name : new String[]{"opintel.config.OpIntelAppSettings", "opintel.config.OpIntelSectionSettings",
                "opintel.config.OpIntelEventSettings", "opintel.autoconnect.settings.AutoConnectSettings",
                "opintel.bus.connectivity.ConnectivityManagerBus", "opintel.startup.StartupStateMachineFacade",
                "opintel.helpers.NotificationController", "opintel.tenant.TenantSettings",
                "opintel.troubleshooting.TroubleshootSettings", "opintel.workers.ApplicationDisruptionsSettings",
                "opintel.config.ApplicationBatteryUsageSettings"}) {
            Field instance = Class.forName("com.honeywell.tools.ssclient." + name).getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
    }

    /** Starts the agent, lets the server announce itself and waits for the agent's asset message. */
    private String connected() throws Exception {
        startAgent();
        mServer.announce(mUdpPort, new Config(mApp).getBroadcastName());
        return assetMessage();
    }

    private String assetMessage() throws Exception {
        String asset = mServer.await(m -> m.contains("<Field Name=\"Reason1\">Connected</Field>"), 40000);
        assertNotNull("no asset message from the agent", asset);
        return asset;
    }

    @Test
    public void discoversConnectsAndSendsItsAssetMessage() throws Exception {
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
                SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                        List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).build())).build());
        String asset = connected();

        assertTrue(SSClientService.isConnected());
        assertEquals("127.0.0.1", SSClientService.getConnectedServerIP());
        // the first session only fetched the server certificate; the second one is trusted by it
        assertEquals("serverCert.pem", new Config(mApp).getServerCertName());
        assertTrue(mServer.getConnections() >= 2);
        String id = InfoFields.getModel() + InfoFields.getSerialNumber();
        assertTrue(asset, asset.startsWith("<DevMsg Source=\"" + id + "\" Destination=\"SS_ASSET_GROUP\">"));
        assertTrue(asset, asset.contains("<Field Name=\"SerialNumber\">" + InfoFields.getSerialNumber() + "</Field>"));
        assertTrue(asset, asset.contains("<Field Name=\"DisplayModel\">" + Build.MODEL.substring(0, 4) + "</Field>"));
        assertTrue(asset, asset.contains("<Field Name=\"OSNameVer\">Android" + Build.VERSION.RELEASE + "</Field>"));
        InfoFields fields = new InfoFields(mApp);
        String ip = fields.getIPAddr("wlan0").isEmpty() ? fields.getIPAddr("eth0") : fields.getIPAddr("wlan0");
        assertTrue(asset, asset.contains("<Field Name=\"IPAddress\">" + ip + "</Field>"));
        // the health data's cellular signal is the one the device has when the message is built,
        // and Wi-Fi, on but not connected, has no channel
        assertTrue(asset, asset.contains("<Item Name=\"Rssi\">-75</Item>"));
        assertTrue(asset, asset.contains("<Item Name=\"Channel\">Not available</Item>"));
    }

    @Test
    public void discoveryFromAnotherBroadcastIdIsIgnored() throws Exception {
        startAgent();
        mServer.announce(mUdpPort, "OTHER");

        Thread.sleep(3000);
        assertEquals(0, mServer.getConnections());
        assertTrue(!SSClientService.isConnected());
    }

    @Test
    public void connectsToTheServerIpSettingWithoutDiscovery() throws Exception {
        new Config(mApp).setServerIp("127.0.0.1");
        startAgent();

        assetMessage();
        assertEquals("127.0.0.1", SSClientService.getConnectedServerIP());
    }

    @Test
    public void startRemoteControlFromTheServerOpensRCActivity() throws Exception {
        connected();
        String cmd = "<DevMsg Source=\"Console\" Destination=\"" + InfoFields.getUniqueId() + "\">"
                + "<DevInfo Action=\"Set\" MessageID=\"7\"><Subsystem Name=\"RemoteControl\">"
                + "<Group Name=\"StartRemoteControl\"><Field Name=\"Port\">9002</Field></Group>"
                + "</Subsystem></DevInfo></DevMsg>";
        mServer.send(cmd);

        String reply = mServer.await(m -> m.contains("\"SetResp\""), 10000);
        assertNotNull(reply);
        assertTrue(reply, reply.startsWith("<DevMsg Source=\"" + InfoFields.getUniqueId() + "\" Destination=\"Console\">"
                + "<DevInfo Action=\"SetResp\" MessageID=\"7\">"));
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(RCActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("127.0.0.1", started.getStringExtra("IpAddr"));
        assertEquals("9002", started.getStringExtra("Port"));
        assertEquals("StagingHub", started.getStringExtra("remoteconnectionmedium"));
    }

    @Test
    public void iQueueGetIsAnsweredWithTheServerAddressAndPort() throws Exception {
        connected();
        mServer.send("<DevMsg Source=\"Console\" Destination=\"x\"><DevInfo Action=\"Get\" MessageID=\"3\">"
                + "<Subsystem Name=\"IQueue\"><Field Name=\"Server IP\"/><Field Name=\"Port\"/></Subsystem>"
                + "</DevInfo></DevMsg>");

        String reply = mServer.await(m -> m.contains("\"GetResp\""), 10000);
        assertNotNull(reply);
        assertTrue(reply, reply.contains("<Field Name=\"Server IP\">127.0.0.1</Field>"));
        assertTrue(reply, reply.contains("<Field Name=\"Port\">" + mServer.getPort() + "</Field>"));
    }

    @Test
    public void consoleFolderFromTheServerIsReportedInTheNextAssetMessage() throws Exception {
        connected();
        mServer.send("<DevMsg Source=\"Console\" Destination=\"x\"><DevInfo Action=\"Set\" MessageID=\"4\">"
                + "<Subsystem Name=\"SS_Client\"><Group Name=\"Identity\"><Field Name=\"ConsoleFolder\">Site7</Field>"
                + "</Group></Subsystem></DevInfo></DevMsg>");
        mServer.send("<DevMsg Source=\"Console\" Destination=\"x\"><DevInfo Action=\"Get\" MessageID=\"5\">"
                + "<Subsystem Name=\"SS_Client\"><Field Name=\"ForceAssetMsg\"/></Subsystem></DevInfo></DevMsg>");

        assertNotNull(mServer.await(m -> m.contains("<Field Name=\"SSFolder\">Site7</Field>"), 10000));
    }

    @Test
    public void keepAliveIsAnsweredToItsSource() throws Exception {
        connected();
        mServer.send("<DevMsg Source=\"Console7\" Destination=\"x\"><KeepAlive></KeepAlive></DevMsg>");

        assertNotNull(mServer.await(m -> m.equals("<DevMsg Source=\"" + InfoFields.getUniqueId()
                + "\" Destination=\"Console7\"><KeepAlive></KeepAlive></DevMsg>"), 10000));
        // From a console that indents its XML
        mServer.send("<DevMsg Source=\"Console8\" Destination=\"x\">\n  <KeepAlive></KeepAlive>\n</DevMsg>");
        assertNotNull(mServer.await(m -> m.equals("<DevMsg Source=\"" + InfoFields.getUniqueId()
                + "\" Destination=\"Console8\"><KeepAlive></KeepAlive></DevMsg>"), 10000));
    }

    @Test
    public void setupProgressBroadcastIsReportedAsStatus() throws Exception {
        connected();
        new Config(mApp).setFirstBoot(false);

        mApp.sendBroadcast(new Intent("com.honeywell.setup.intent.action.SETUP_PROGRESS")
                .putExtra("display", "Installing apps"));
        shadowOf(Looper.getMainLooper()).idle();

        String status = mServer.await(m -> m.contains("<Field Name=\"Reason\">Installing apps</Field>"), 10000);
        assertNotNull(status);
        assertTrue(status, status.contains("<Field Name=\"State\">4</Field>"));
    }

    @Test
    public void setupProgressOffTheTenPercentStepsIsNotReported() throws Exception {
        connected();
        new Config(mApp).setFirstBoot(false);

        mApp.sendBroadcast(new Intent("com.honeywell.setup.intent.action.SETUP_PROGRESS")
                .putExtra("display", "x").putExtra("percentComplete", 37L));
        mApp.sendBroadcast(new Intent("com.honeywell.setup.intent.action.SETUP_PROGRESS")
                .putExtra("display", "x").putExtra("percentComplete", 40L).putExtra("downloadedFileName", "a.apk"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(mServer.await(m -> m.contains("<Field Name=\"Reason\">Downloading 40%, a.apk</Field>"), 10000));
        assertNull(mServer.await(m -> m.contains("37%"), 0));
    }

    @Test
    public void licenceServiceRefusesAndTheAssetMessageListsNoLicence() throws Exception {
        String asset = connected();

        assertTrue(asset, asset.contains("<Group Name=\"Licenses\"></Group>"));
        assertTrue(InfoFields.mLicenses.isEmpty());
    }
}
