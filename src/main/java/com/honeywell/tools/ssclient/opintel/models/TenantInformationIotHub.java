/*
 * IoT Hub variant of the tenant detail, built from the tenant properties array and tagged with
 * IOTHUB_CLOUD_ID. The Builder scans each name/value entry, checks the queue and API URL as URIs,
 * and decodes the public key from Base64 and gzip into PEM text. It passes the four values to the
 * private constructor, which marks the detail initialized only if none of them is empty.
 */
package com.honeywell.tools.ssclient.opintel.models;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.honeywell.tools.ssclient.opintel.helpers.GZipHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.Strings;

import java.net.URI;
import java.net.URISyntaxException;

import timber.log.Timber;

public class TenantInformationIotHub extends TenantInformationDetail {

    private static final long serialVersionUID = 5130204442568571761L;
    public static final String ID = "IotHub";


    private TenantInformationIotHub() {
        super();
    }

    private TenantInformationIotHub (final String tenantApiUrl,
                                     final String tenantPublicKey,
                                     final String tenantApiKey,
                                     final String tenantQueue) {
        // For example, a bad queue URI leaves the queue empty, so isEmpty returns true and the
        // result stays uninitialized even though the other three values were set.
        super(tenantApiUrl, tenantPublicKey, tenantApiKey, tenantQueue, IOTHUB_CLOUD_ID);
        if (!isEmpty()) {
            mIsInitialized = true;
        }
    }

    @Override
    public boolean isEmpty () {
        return super.isEmpty();
    }


    @Override
    public String toString() {
        return "TenantInformationIotHub{" +
                "mIsInitialized=" + mIsInitialized +
                ", mTenantApiUrl='" + mTenantApiUrl + '\'' +
                ", mTenantPublicKey='" + mTenantPublicKey + '\'' +
                ", mTenantApiKey='" + mTenantApiKey + '\'' +
                ", mQueue='" + mTenantQueue + '\'' +
                ", mCloudId='" + mCloudId + '\'' +
                '}';
    }

    public static final class Builder extends TenantInformationDetail.TenantInformationDetailBuilder {

        private JsonArray mPropertiesArray;


        final Builder addJsonArray ( final JsonArray propertiesArray ) {
            mPropertiesArray = propertiesArray;
            return this;
        }


        TenantInformationDetail build () {

            // A null or empty array yields the no-argument instance: empty strings, cloud id -1
            // rather than IOTHUB_CLOUD_ID, and uninitialized.
            if( mPropertiesArray == null || mPropertiesArray.size() == 0) {
                return new TenantInformationIotHub();
            }

            return deserializeTenantInformationDetail();
        }

        private TenantInformationDetail deserializeTenantInformationDetail() {

            String url = "";
            String publicKey = "";
            String apiKey = "";
            String queue = "";


            String propertyName;
            String propertyValue;
            JsonObject propertyJson;

            for( JsonElement element : mPropertiesArray ) {

                // JSON null entries are skipped, but any other non-object entry makes
                // getAsJsonObject throw.
                if (element.isJsonNull()) continue;

                propertyJson = element.getAsJsonObject();


                // A missing or null name or value becomes an empty string, so such an entry either
                // falls through the switch or sets a field to empty.
                propertyName = propertyJson.has(TENANT_PROPERTY_NAME_KEY) && !propertyJson.get(TENANT_PROPERTY_NAME_KEY).isJsonNull() ?
                        propertyJson.get(TENANT_PROPERTY_NAME_KEY).getAsString() :
                        "";

                propertyValue = propertyJson.has(TENANT_PROPERTY_VALUE_KEY) && !propertyJson.get(TENANT_PROPERTY_VALUE_KEY).isJsonNull() ?
                        propertyJson.get(TENANT_PROPERTY_VALUE_KEY).getAsString() :
                        "";


                // Names are trimmed before matching, unmatched names are ignored, and if a name
                // repeats, the last entry wins.
                switch (propertyName.trim()) {

                    case TenantInformationDetail.KEY_TENANT_API_KEY:
                        apiKey = propertyValue;
                        break;

                    case TenantInformationDetail.KEY_TENANT_QUEUE:
                        try {
                            // The URI is built only to test the syntax; on failure the queue
                            // becomes empty rather than keeping the bad text.
                            final URI uri = new URI(propertyValue);
                            queue = propertyValue;
                        } catch (URISyntaxException e) {
                            Timber.e(e);
                            queue = "";
                        }

                        break;

                    case TenantInformationDetail.KEY_TENANT_API_URL:
                        // The trailing slash is added before the check, so the stored URL is the
                        // slash-terminated form.
                        url = Strings.ensureTrailingSlashExists(propertyValue);
                        try {
                            final URI uri = new URI(url);
                        } catch (URISyntaxException e) {
                            Timber.e(e);
                            url = "";
                        }
                        break;

                    case TenantInformationDetail.KEY_TENANT_PUBLIC_KEY:

                        // The value is Base64 text of gzip-compressed certificate text; after
                        // decompressing and trimming, PEM markers are added if absent.
                        String certificateText = GZipHelpers.gunzipToUTF8String(Base64.decode(propertyValue,Base64.DEFAULT)).trim();
                        publicKey = editTenantPublicKey(certificateText);
                        break;

                }
            }
            return new TenantInformationIotHub(url, publicKey, apiKey, queue);
        }
    }
}
