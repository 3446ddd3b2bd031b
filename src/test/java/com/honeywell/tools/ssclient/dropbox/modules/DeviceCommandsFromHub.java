package com.honeywell.tools.ssclient.dropbox.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.PowerManager;
import android.util.Base64;

import com.honeywell.tools.ssclient.Start;
import com.honeywell.tools.ssclient.remoteControl.RCActivity;
import com.honeywell.tools.ssclient.remoteControl.ScreenshotService;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import standins.iothub.IotHubStandIn;
import standins.remoteviewer.RemoteViewerStandIn;

/**
 * Device commands that the hub stand-in sends to the booted, onboarded agent, and what comes back.
 * One agent boots per JVM (its singletons and connections outlive a test), and surefire gives each
 * test class a JVM of its own, so each command is a test class of its own that runs one of these.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceCommandsFromHub {

    private static String devCommand(String requestId, String name, String parameters, String authToken) {
        return "{\"Module\":\"DEVCOMMAND\",\"CommandId\":\"RUNCOMMAND\",\"RequestId\":\"" + requestId + "\","
                + "\"ExecutionSequence\":\"1\",\"DeviceIds\":[],\"CommandArgs\":{\"CommandName\":\"" + name
                + "\",\"CommandParameters\":" + parameters + ",\"AuthToken\":\"" + authToken + "\"}}";
    }

    /** The messages the hub got after the first `from`, bodies unzipped. */
    private static String receivedSince(Start start, int from) throws Exception {
        StringBuilder all = new StringBuilder();
        for (IotHubStandIn.Received r : start.mHub.received().subList(from, start.mHub.received().size())) {
            byte[] body = r.body;
            if (body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            all.append(r.properties).append(' ').append(new String(body, StandardCharsets.UTF_8)).append('\n');
        }
        System.out.println("hub received:\n" + all);
        return all.toString();
    }

    public void rebootRunsThroughThePowerManager() throws Exception {
        Start start = new Start();
        start.startStandIns();
        try {
            start.connect();
            IotHubStandIn.Received reply = start.command(devCommand("reboot-1", "REBOOT", "{}", ""));
            assertNotNull(reply);
            PowerManager power = start.mApp.getSystemService(PowerManager.class);
            assertEquals(List.of("Reboot requested by Sinaps"), shadowOf(power).getRebootReasons());
        } finally {
            start.stopStandIns();
        }
    }

    public void extCommandReachesTheVettedApp() throws Exception {
        Start start = new Start();
        PackageManager pm = start.mApp.getPackageManager();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.honeywell.tools.rulesengine";
        app.signingInfo = pm.getPackageInfo("android", 0).signingInfo;
        app.signatures = new Signature[]{new Signature("0102030405")};
        shadowOf(pm).installPackage(app);
        shadowOf(pm).getInternalMutablePackageInfo("android").signatures = app.signatures;
        start.startStandIns();
        try {
            start.connect();
            int from = start.mHub.received().size();
            assertNotNull(start.command("{\"Module\":\"EXTCOMMAND\",\"CommandId\":\"FWDCOMMAND\",\"RequestId\":\"ext-1\","
                    + "\"ExecutionSequence\":\"1\",\"DeviceIds\":[],\"CommandArgs\":{\"PackageName\":"
                    + "\"com.honeywell.tools.rulesengine\",\"Payload\":\"{\\\"rule\\\":1}\"}}"));
            start.run(Duration.ofSeconds(10));
            List<Intent> sent = shadowOf(start.mApp).getBroadcastIntents().stream()
                    .filter(i -> i.getStringExtra("com.honeywell.tools.ssclient.extra.KEY_PAYLOAD") != null)
                    .collect(Collectors.toList());
            assertEquals(1, sent.size());
            assertEquals("com.honeywell.tools.rulesengine", sent.get(0).getPackage());
            assertEquals("{\"rule\":1}", sent.get(0).getStringExtra("com.honeywell.tools.ssclient.extra.KEY_PAYLOAD"));
            String received = receivedSince(start, from);
            assertTrue(received.contains("\\\"RequestId\\\":\\\"ext-1\\\"") && received.contains("{\"Key\":\"OP_STATUS\",\"Value\":\"SUCCESS\"}"));
        } finally {
            start.stopStandIns();
        }
    }

    public void remoteViewSendsFramesUntilStopped() throws Exception {
        Start start = new Start();
        start.startStandIns();
        try (RemoteViewerStandIn viewer = new RemoteViewerStandIn("rv-token")) {
            start.connect();
            assertNotNull(start.command(devCommand("rv-1", "RVSTART",
                    "{\"SocketServer\":\"" + viewer.getUrl() + "\"}", "rv-token")));
            // the system starts RCActivity, the user consents to the screen capture
            Intent rc = shadowOf(start.mApp).getNextStartedActivity();
            assertEquals(RCActivity.class.getName(), rc.getComponent().getClassName());
            ShadowActivity activity = shadowOf(Robolectric.buildActivity(RCActivity.class, rc).setup().get());
            activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
            start.run(Duration.ofSeconds(1));
            String device = rc.getStringExtra("deviceuniqueid");
            assertTrue(viewer.awaitEvent("authenticated", 10000));
            assertTrue(viewer.awaitEvent("subscribed:" + device + "S", 10000));
            // Robolectric has no screen capture (README): a frame goes to processImage as ScreenProcesser hands it
            byte[] frame = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
            ScreenshotService.gmyService.processImage(frame, 2, 2, true, 1);
            String published = viewer.awaitPublished(device, 10000);
            assertArrayEquals(frame, Base64.decode(new JSONObject(published).getString("imageData"), Base64.NO_WRAP));

            assertNotNull(start.command(devCommand("rv-2", "RVSTOP", "{}", "")));
            assertTrue(viewer.awaitEvent("closed", 10000));
        } finally {
            start.stopStandIns();
        }
    }
}
