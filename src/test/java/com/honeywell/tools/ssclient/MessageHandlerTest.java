package com.honeywell.tools.ssclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.honeywell.tools.ssclient.remoteControl.RCActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The console's StartRemoteControl: the running LAN agent opens the capture consent screen with
 * the viewer's address and the LAN medium (ScreenshotServiceTest follows that start to the viewer).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        SSClientService.shutdown();
        AppSingletons.forget();
    }

    @Test
    public void startRemoteControlOpensConsentForTheLanViewer() {
        Robolectric.buildService(SSClientService.class).create().startCommand(0, 1);

        MessageHandler.StartRemoteControl("127.0.0.1", "9002");

        Intent rc = shadowOf(mApp).getNextStartedActivity();
        assertEquals(RCActivity.class.getName(), rc.getComponent().getClassName());
        assertEquals("127.0.0.1", rc.getStringExtra("IpAddr"));
        assertEquals("9002", rc.getStringExtra("Port"));
        assertEquals("StagingHub", rc.getStringExtra("remoteconnectionmedium"));
    }
}
