package com.honeywell.tools.ssclient.opintel.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * The tenant's CA key arrives as Base64 of gzipped text and is stored as a PEM certificate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TenantPublicKeyTest {

    private static JsonObject property(final String name, final String value) {
        final JsonObject property = new JsonObject();
        property.addProperty("name", name);
        property.addProperty("value", value);
        return property;
    }

    @Test
    public void gzippedKeyIsUnpackedTrimmedAndWrapped() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write("  MIIBkey==\n".getBytes(StandardCharsets.UTF_8));
        }
        final JsonArray properties = new JsonArray();
        properties.add(property("APIBaseURL", "https://127.0.0.1/api"));
        properties.add(property("APICAPublicKey", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)));
        properties.add(property("APIGatewayKey", "gateway"));
        properties.add(property("queue", "amqps://127.0.0.1/queue"));

        final JsonObject tenantInfo = new JsonObject();
        for (String key : new String[]{"tenantId", "tenantName", "organization", "location", "issuer", "audience", "createdDate"}) {
            tenantInfo.addProperty(key, key);
        }
        tenantInfo.addProperty("endpoint", "IotHub");
        tenantInfo.add("properties", properties);
        final JsonObject json = new JsonObject();
        json.add("tenantInfo", tenantInfo);

        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(TenantInformation.class, new TenantInformation.TenantInformationDeserializer())
                .create();
        final TenantInformationDetail detail = gson.fromJson(json, TenantInformation.class).getTenantInformationDetail();

        assertEquals("-----BEGIN CERTIFICATE-----\nMIIBkey==\n-----END CERTIFICATE-----", detail.getTenantPublicKey());
        assertEquals("https://127.0.0.1/api/", detail.getTenantApiUrl());
    }
}
