package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.honeywell.sentience.androidlogging.AndroidLogger;
import com.honeywell.sentience.cloud.platform.AuthenticationDetails;
import com.honeywell.sentience.cloud.platform.InMemoryKeyStore;
import com.honeywell.sentience.cloud.platform.RpkAuthenticationClient;
import com.honeywell.sentience.cloud.platform.RpkChallengeClient;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.firmwaremanagement.AssetDetails;
import com.honeywell.sentience.firmwaremanagement.AssetMetaData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standins.rest.RestApiStandIn;

/**
 * The firmware update query as the agent sends it, authenticated by the device key, against the
 * platform stand-in that offers a newer version of one asset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SentienceQueryClientTest {

    private final RestApiStandIn standIn = new RestApiStandIn("127.0.0.1");

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void onlyTheAssetWithANewerVersionComesBack() throws Exception {
        standIn.start(0, 0);
        final ICcLogger logger = new AndroidLogger();
        final InMemoryKeyStore keyStore = new InMemoryKeyStore(logger);
        final String[] token = standIn.issueOnboardingToken("tenant-1");
        final JSONObject body = new JSONObject()
                .put("RegistrationDetails", new JSONObject().put("systemId", "CT40_S1").put("publicKey", keyStore.GetPublicKeyAsString()))
                .put("TokenId", token[0]).put("QRCodeHash", "hash");
        final Request onboard = new Request.Builder()
                .url("http://127.0.0.1:" + standIn.getManagementPort() + "/api/v3/deviceonboarding/mobilegateways")
                .header("Authorization", "Bearer " + token[1])
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .build();
        try (Response response = new OkHttpClient().newCall(onboard).execute()) {
            assertEquals(200, response.code());
        }
        standIn.putFirmware("os", "2.10.0", new byte[]{1, 2, 3});
        standIn.putFirmware("modem", "1.0", new byte[]{4});

        final String platformUrl = "http://127.0.0.1:" + standIn.getPlatformPort();
        final AuthenticationDetails details = new AuthenticationDetails();
        details.setSystemId("CT40_S1");
        details.setSystemType("opintel");
        details.setAuthenticationWebUrl(platformUrl);
        details.setRegistrationWebUrl(platformUrl);
        final RpkAuthenticationClient authClient = new RpkAuthenticationClient(details, new RpkChallengeClient(keyStore, logger), logger);

        final List<AssetMetaData> updates = new SentienceQueryClient(new OkHttpClient(), authClient, platformUrl, "opintel")
                .queryForFirmwareUpdate(new AssetDetails[]{new AssetDetails("os", "2.9.5"), new AssetDetails("modem", "1.0")});

        assertEquals(1, updates.size());
        assertEquals("os", updates.get(0).getAssetName());
        assertEquals("2.10.0", updates.get(0).getAssetNewVersion());
        assertEquals("http://127.0.0.1:" + standIn.getManagementPort() + "/files/firmware-os-2.10.0", updates.get(0).getAssetSource());
        // As HONSentienceCloud makes it, with no TLS configuration.
        assertEquals(1, new SentienceQueryClient(new OkHttpClient(), authClient, platformUrl, "opintel", null)
                .queryForFirmwareUpdate(new AssetDetails[]{new AssetDetails("os", "2.9.5")}).size());
    }
}
