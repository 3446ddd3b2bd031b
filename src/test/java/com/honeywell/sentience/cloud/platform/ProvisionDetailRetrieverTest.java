package com.honeywell.sentience.cloud.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.honeywell.sentience.androidlogging.AndroidLogger;
import com.honeywell.sentience.common.ICcLogger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standins.rest.RestApiStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProvisionDetailRetrieverTest {

    private static final String SYSTEM_ID = "CT40_S1";

    private final ICcLogger logger = new AndroidLogger();
    private RestApiStandIn standIn;
    private String managementUrl;
    private String platformUrl;

    @Before
    public void setUp() throws Exception {
        standIn = new RestApiStandIn("127.0.0.1");
        standIn.start(0, 0);
        managementUrl = "http://127.0.0.1:" + standIn.getManagementPort() + "/";
        platformUrl = "http://127.0.0.1:" + standIn.getPlatformPort();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Onboards SYSTEM_ID with the key store's public key, as the onboarding request sends it. */
    private void onboard(final InMemoryKeyStore keyStore) throws Exception {
        final String[] token = standIn.issueOnboardingToken("tenant-1");
        final JSONObject details = new JSONObject()
                .put("systemId", SYSTEM_ID)
                .put("publicKey", keyStore.GetPublicKeyAsString())
                .put("ownershipCode", "oc");
        final JSONObject body = new JSONObject().put("RegistrationDetails", details)
                .put("TokenId", token[0]).put("QRCodeHash", "hash");
        final Request request = new Request.Builder()
                .url(managementUrl + "api/v3/deviceonboarding/mobilegateways")
                .header("Authorization", "Bearer " + token[1])
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals("2", new JSONObject(response.body().string()).getString("statusCode"));
        }
    }

    private ProvisionDetailRetriever retriever(final IKeyStore keyStore) {
        final AuthenticationDetails details = new AuthenticationDetails();
        details.setSystemId(SYSTEM_ID);
        details.setSystemType("opintel");
        details.setCloudId(2);
        details.setAuthenticationWebUrl(platformUrl);
        details.setRegistrationWebUrl(platformUrl);
        final ISystemAuthClient authClient = new RpkAuthenticationClient(details, new RpkChallengeClient(keyStore, logger), logger);
        return new ProvisionDetailRetriever(logger, authClient);
    }

    @Test
    public void onboardedDeviceGetsHubConnectionDetails() throws Exception {
        final InMemoryKeyStore keyStore = new InMemoryKeyStore(logger);
        onboard(keyStore);

        final Map<String, String> details = retriever(keyStore).RequestProvisionDetailsAsync();

        assertEquals("SUCCESS", details.get("status"));
        assertEquals("127.0.0.1", details.get("iothubhost"));
        assertEquals(standIn.getDevice(SYSTEM_ID).guid, details.get("systemguid"));
        assertTrue(details.get("authtoken").startsWith("SharedAccessSignature "));
        assertEquals("2", details.get("cloudid"));
        assertEquals(standIn.getDevice(SYSTEM_ID).guid, details.get("userName"));
    }

    @Test
    public void challengeSignedWithAnotherKeyGetsNoDetails() throws Exception {
        onboard(new InMemoryKeyStore(logger));

        assertNull(retriever(new InMemoryKeyStore(logger)).RequestProvisionDetailsAsync());
    }
}
