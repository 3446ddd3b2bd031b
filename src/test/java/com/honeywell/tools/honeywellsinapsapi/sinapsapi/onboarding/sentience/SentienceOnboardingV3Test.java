package com.honeywell.tools.honeywellsinapsapi.sinapsapi.onboarding.sentience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import com.honeywell.sentience.androidlogging.AndroidLogger;
import com.honeywell.sentience.cloud.platform.InMemoryKeyStore;
import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.ssclient.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import standins.rest.RestApiStandIn;

/**
 * Onboarding through HoneywellSinapsApi against the device-management stand-in. The request
 * blocks its thread until Volley delivers on the main looper, so it runs on a second thread while
 * this one runs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SentienceOnboardingV3Test {

    private RestApiStandIn standIn;
    private String apiUrl;

    @Before
    public void setUp() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        Start.signWithPlatformKey(context);
        HoneywellSinapsApi.initializeApp(this, context);

        standIn = new RestApiStandIn("127.0.0.1");
        standIn.start(0, 0);
        apiUrl = "http://127.0.0.1:" + standIn.getManagementPort() + "/";
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private Bundle bundle(final String tokenId, final String jwt, final String publicKey) {
        final Bundle bundle = new Bundle();
        bundle.putString("tenantapiurl", apiUrl);
        bundle.putString("tenantidkey", "tenant-1");
        bundle.putString("jwtoken", jwt);
        bundle.putString("tokenid", tokenId);
        bundle.putString("qrcodehash", "c2lnbmF0dXJl");
        bundle.putString("systemid", "CT40_S1");
        bundle.putString("publickey", publicKey);
        bundle.putString("ownershipcode", "oc-1");
        return bundle;
    }

    private Pair<Boolean, Pair<String, Pair<String, String>>> onboard(final Bundle bundle) throws Exception {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            final Future<Pair<Boolean, Pair<String, Pair<String, String>>>> result =
                    executor.submit(() -> HoneywellSinapsApi.getInstance().sentienceOnboard(bundle));
            while (!result.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return result.get();
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void deviceOnboardsWithItsPublicKey() throws Exception {
        final String publicKey = new InMemoryKeyStore(new AndroidLogger()).GetPublicKeyAsString();
        final String[] token = standIn.issueOnboardingToken("tenant-1");

        final Pair<Boolean, Pair<String, Pair<String, String>>> result = onboard(bundle(token[0], token[1], publicKey));

        assertTrue(result.first);
        assertEquals("Device onboard successfully.", result.second.first);
        assertEquals("2", result.second.second.first);
        assertEquals(publicKey, standIn.getDevice("CT40_S1").publicKey);
        assertEquals("tenant-1", standIn.getDevice("CT40_S1").tenantId);
    }

    @Test
    public void tokenIdThatIsNotTheTokensIsRefused() throws Exception {
        final String publicKey = new InMemoryKeyStore(new AndroidLogger()).GetPublicKeyAsString();
        final String[] token = standIn.issueOnboardingToken("tenant-1");

        final Pair<Boolean, Pair<String, Pair<String, String>>> result = onboard(bundle("another-token", token[1], publicKey));

        assertFalse(result.first);
        assertEquals("QR code is invalid. Please contact your administrator.", result.second.first);
        assertNull(standIn.getDevice("CT40_S1"));
    }
}
