package com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The onboarding file as RegProvisionWorker hands it to OnboardConfigHandler: a version 2 file
 * becomes the JSON that provisioning reads, and files the handler's checks refuse become "".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnboardConfigHandlerTest {

    private static String onboardingXml(final String tenantKey) {
        return "<ConfigDoc name=\"DeviceOnboarding\">\n"
                + "  <Key name=\"Version\">2</Key>\n"
                + "  <Section name=\"TokenDetails\">\n"
                + "    <Key name=\"TokenId\">token-1</Key>\n"
                + "    <Key name=\"UserJWTToken\">a.b.c</Key>\n"
                + tenantKey
                + "    <Key name=\"APIBaseURL\">http://127.0.0.1:8089/</Key>\n"
                + "    <Key name=\"APIGatewayKey\">gateway-key</Key>\n"
                + "  </Section>\n"
                + "  <Section name=\"HashDetails\">\n"
                + "    <Key name=\"TokenHash\">c2lnbmF0dXJl</Key>\n"
                + "  </Section>\n"
                + "</ConfigDoc>\n";
    }

    private static String process(final String xml) {
        final Context context = RuntimeEnvironment.getApplication();
        return new OnboardConfigHandler(context).process(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void versionTwoFileBecomesProvisioningJson() {
        final String json = process(onboardingXml("    <Key name=\"TenantId\">tenant-1</Key>\n"));

        final JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("OnboardConfigDataV2", data.get("type").getAsString());
        assertEquals("tenant-1", data.get("mTenantId").getAsString());
        assertEquals("http://127.0.0.1:8089/", data.get("mTenantUrl").getAsString());
        assertEquals("gateway-key", data.get("mApiKey").getAsString());
        assertEquals("token-1", data.get("mTokenId").getAsString());
        assertEquals("a.b.c", data.get("mUserJWTToken").getAsString());
        assertEquals("c2lnbmF0dXJl", data.get("mTokenHash").getAsString());
        // the signed text: the file with its hash emptied, quotes as apostrophes, no blanks
        assertTrue(data.get("mBaseXMLData").getAsString().contains("<Keyname='TokenHash'></Key>"));
    }

    @Test
    public void emptyFileIsRefused() {
        assertEquals("", process(""));
    }

    @Test
    public void versionTwoFileWithoutTenantIsRefused() {
        assertEquals("", process(onboardingXml("")));
    }

    @Test
    public void otherConfigDocumentIsRefused() {
        assertEquals("", process(onboardingXml("    <Key name=\"TenantId\">tenant-1</Key>\n")
                .replace("name=\"DeviceOnboarding\"", "name=\"DeviceOpIntel\"")));
    }
}
