package com.honeywell.tools.ssclient.remoteControl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Build;
import android.util.Base64;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.honeywell.tools.ssclient.AppSingletons;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.Utils;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.OSAbstractors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInputManager;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standins.remoteviewer.RemoteViewerStandIn;

/**
 * A remote view over SocketCluster as an RVSTART command starts it: RCActivity gets the capture
 * consent and starts ScreenshotService, which connects to the viewer stand-in on this machine.
 * Robolectric has no screen capture, so frames are handed to processImage as ScreenProcesser does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenshotServiceTest.RecordingInputManager.class)
public class ScreenshotServiceTest {

    private static final long TIMEOUT = 10000;

    /** Records the input events injected through the input manager. */
    @Implements(InputManager.class)
    public static class RecordingInputManager extends ShadowInputManager {
        static final List<InputEvent> sEvents = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected boolean injectInputEvent(InputEvent event, int mode) {
            sEvents.add(event);
            return true;
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private RemoteViewerStandIn mViewer;
    private String mDeviceId;

    @Before
    public void setUp() throws Exception {
        Utils.SetContext(mApp);
        RecordingInputManager.sEvents.clear();
        mViewer = new RemoteViewerStandIn("");
        mDeviceId = Build.MODEL + OSAbstractors.getSerialNumber();
    }

    @After
    public void tearDown() throws Exception {
        ScreenshotService.shutdown(false);
        mViewer.close();
        AppSingletons.forget();
    }

    /** The extras DevCommandV1Processor gives RCActivity for an RVSTART command. */
    private Intent rvStartIntent() {
        return new Intent(mApp, RCActivity.class)
                .putExtra("resultCode", 1)
                .putExtra("resultIntent", "com.honeywell.intent.action.START_RECORD")
                .putExtra("remote-url", mViewer.getUrl())
                .putExtra("requestId", "req-1")
                .putExtra("scheduledVersion", "1")
                .putExtra("deviceuniqueid", mDeviceId)
                .putExtra("remoteconnectionmedium", "SocketCluster")
                .putExtra("uris", "")
                .putExtra("userName", "")
                .putExtra("secretKey", "");
    }

    /** Answers RCActivity's consent request and returns the service start it made, if any. */
    private Intent consent(Intent rcIntent, int resultCode) {
        Activity activity = Robolectric.buildActivity(RCActivity.class, rcIntent).setup().get();
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadowActivity.getNextStartedActivityForResult();
        assertNotNull(request);
        shadowActivity.receiveResult(request.intent, resultCode, new Intent());
        assertTrue(activity.isFinishing());
        return shadowOf(mApp).getNextStartedService();
    }

    private void startService(Intent rcIntent) {
        Intent start = consent(rcIntent, Activity.RESULT_OK);
        assertEquals(ScreenshotService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(ScreenshotService.class, start).create().startCommand(0, 1);
    }

    private void startRemoteView() throws Exception {
        startService(rvStartIntent());
        assertTrue(mViewer.awaitEvent("subscribed:" + mDeviceId + "S", TIMEOUT));
        long end = System.currentTimeMillis() + TIMEOUT;
        while (settings().getRemoteViewState() != OpIntelAppSettings.RemoteViewState.CONNECTED
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(OpIntelAppSettings.RemoteViewState.CONNECTED, settings().getRemoteViewState());
    }

    /**
     * The LAN start as MessageHandler.StartRemoteControl makes it, against the viewer's TLS port.
     * The device trusts the viewer's certificate as serverCert.pem in its files, as the LAN agent
     * stores it; the viewer asks no client certificate, and the configured one names no file.
     */
    private void startLanRemoteView() throws Exception {
        int port = mViewer.startTcp();
        try (FileOutputStream out = mApp.openFileOutput("serverCert.pem", 0)) {
            out.write(mViewer.certificatePem().getBytes());
        }
        new com.honeywell.tools.ssclient.Config(mApp).setClientCertName("no-client-cert.pfx");
        startService(new Intent(mApp, RCActivity.class).putExtra("IpAddr", "127.0.0.1")
                .putExtra("Port", String.valueOf(port)).putExtra("remoteconnectionmedium", "StagingHub"));
        assertTrue(mViewer.awaitEvent("tcp-connected", TIMEOUT));
        assertTrue(mViewer.awaitEvent("info:{\"model\"", TIMEOUT));
    }

    @Test
    public void lanFrameReachesViewer() throws Exception {
        startLanRemoteView();
        byte[] frame = {(byte) 0x89, 'P', 'N', 'G', 7};

        ScreenshotService.gmyService.processImage(frame, 2, 2, true, 1);

        assertArrayEquals(frame, mViewer.awaitTcpFrame(TIMEOUT));
    }

    @Test
    public void lanViewerTouchIsInjected() throws Exception {
        startLanRemoteView();

        // mouse down at (100, 200): 0x01, MOUSE_COORDS, state, x and y as big-endian shorts
        mViewer.sendTcp(new byte[]{1, 2, 1, 0, 100, 0, (byte) 200});

        long end = System.currentTimeMillis() + TIMEOUT;
        while (RecordingInputManager.sEvents.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        MotionEvent touch = (MotionEvent) RecordingInputManager.sEvents.get(0);
        assertEquals(MotionEvent.ACTION_DOWN, touch.getAction());
        assertEquals(100f, touch.getX(), 0f);
        assertEquals(200f, touch.getY(), 0f);
    }

    @Test
    public void lanKeyboardStringEndsWithEnter() throws Exception {
        startLanRemoteView();

        // 0x01, KEYBOARD_STRING_INPUT, big-endian length, "ab\n": "ab" is typed, the newline sent as a key
        mViewer.sendTcp(new byte[]{1, 6, 0, 0, 0, 3, 'a', 'b', '\n'});

        long end = System.currentTimeMillis() + TIMEOUT;
        while ((RecordingInputManager.sEvents.size() < 2 || lastKey().getKeyCode() != KeyEvent.KEYCODE_ENTER)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(KeyEvent.KEYCODE_ENTER, lastKey().getKeyCode());
        StringBuilder typed = new StringBuilder();
        for (InputEvent event : RecordingInputManager.sEvents) {
            KeyEvent key = (KeyEvent) event;
            if (key.getAction() == KeyEvent.ACTION_DOWN && key.getUnicodeChar() != 0 && key.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                typed.append((char) key.getUnicodeChar());
            }
        }
        assertEquals("ab", typed.toString());
    }

    private KeyEvent lastKey() {
        return (KeyEvent) RecordingInputManager.sEvents.get(RecordingInputManager.sEvents.size() - 1);
    }

    private OpIntelAppSettings settings() {
        return ((SSClientApp) mApp).getApplicationComponent().provideOpIntelAppSettings();
    }

    private JSONObject nextPublished() throws Exception {
        String published = mViewer.awaitPublished(mDeviceId, TIMEOUT);
        assertNotNull(published);
        return new JSONObject(published);
    }

    @Test
    public void frameReachesViewer() throws Exception {
        startRemoteView();
        byte[] frame = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};

        ScreenshotService.gmyService.processImage(frame, 2, 2, true, 1);

        JSONObject published = nextPublished();
        assertEquals(mDeviceId, published.getString("deviceuniqueid"));
        assertArrayEquals(frame, Base64.decode(published.getString("imageData"), Base64.NO_WRAP));
    }

    @Test
    public void viewerKeyIsInjected() throws Exception {
        startRemoteView();

        // Enter, then Page Up (remote virtual key 33)
        mViewer.publish(mDeviceId + "S", "3:13,3:33");

        long end = System.currentTimeMillis() + TIMEOUT;
        while (RecordingInputManager.sEvents.size() < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(4, RecordingInputManager.sEvents.size());
        KeyEvent down = (KeyEvent) RecordingInputManager.sEvents.get(0);
        assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
        assertEquals(KeyEvent.KEYCODE_ENTER, down.getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, ((KeyEvent) RecordingInputManager.sEvents.get(1)).getAction());
        assertEquals(KeyEvent.KEYCODE_PAGE_UP, ((KeyEvent) RecordingInputManager.sEvents.get(2)).getKeyCode());
    }

    @Test
    public void fileRequestIsAnswered() throws Exception {
        startRemoteView();
        String missing = "/storage/emulated/0/rv-test-missing";

        mViewer.publish(mDeviceId + "S", new JSONObject().put("fileCommand", "FILE_DOWNLOAD")
                .put("fileType", "file").put("fileSize", "0").put("filePath", missing)
                .put("fileNames", "a.txt,b.txt").put("checkSum", "").put("fileData", "").toString());

        JSONObject reply = new JSONObject(new String(Base64.decode(
                nextPublished().getString("imageData"), Base64.NO_WRAP)));
        assertEquals("FILE_DOWNLOAD", reply.getString("fileCommand"));
        assertEquals(FileExplorerErrorCodeConstants.DOWNLOAD_DIRECTORY_FILE_DOES_NOT_EXISTS.getValue(), reply.getInt("status"));
        assertEquals(missing, reply.getString("path"));
    }

    @Test
    public void shutdownClosesTheViewerConnection() throws Exception {
        startRemoteView();

        ScreenshotService.shutdown(false);

        assertTrue(mViewer.awaitEvent("closed", TIMEOUT));
        assertNull(ScreenshotService.gmyService);
        assertEquals(OpIntelAppSettings.RemoteViewState.DISCONNECTED, settings().getRemoteViewState());
    }

    @Test
    public void deniedConsentStartsNoCapture() throws Exception {
        assertNull(consent(rvStartIntent(), Activity.RESULT_CANCELED));
        assertNull(ScreenshotService.gmyService);
        assertNull(mViewer.awaitPublished(mDeviceId, 500));
    }
}
