/*
 * Base model for a tenant's connection detail: API base URL, CA public key, gateway key, queue and
 * cloud id, all final once constructed, plus an initialized flag that subclasses set.
 * TenantInformationDetailFactory chooses a subclass builder by endpoint name and feeds it the raw
 * properties array. Subclass builders share the certificate-wrapping helper in
 * TenantInformationDetailBuilder. The no-argument constructor produces the empty, uninitialized
 * fallback used whenever the endpoint or properties are missing.
 */
package com.honeywell.tools.ssclient.opintel.models;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.honeywell.tools.ssclient.opintel.interfaces.ICloudIds;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.Serializable;
import java.util.Locale;

public class TenantInformationDetail implements ICloudIds,IConstants,Serializable{

    private static final long   serialVersionUID         = 386390307373287554L;

    /**
     * These property names are matched against the name field of each entry in the tenant
     * properties array, and they also serve as Gson keys.
     */
    protected static final String KEY_TENANT_API_URL      = "APIBaseURL";
    protected static final String KEY_TENANT_PUBLIC_KEY   = "APICAPublicKey";

    protected static final String KEY_TENANT_API_KEY      = "APIGatewayKey";

    protected static final String KEY_TENANT_QUEUE        = "queue";

    protected static final String KEY_CLOUD_ID = "CloudId";

    protected static final String TENANT_PROPERTY_NAME_KEY  = "name";
    protected static final String TENANT_PROPERTY_VALUE_KEY = "value";


    private static final String KEY_INITIALIZED = "initialized";

    @SerializedName(KEY_INITIALIZED)
    @Expose
    protected boolean mIsInitialized;


    @SerializedName(KEY_TENANT_API_URL)
    @Expose
    protected final String mTenantApiUrl;


    @SerializedName(KEY_TENANT_PUBLIC_KEY)
    @Expose
    protected final String mTenantPublicKey;


    @SerializedName(KEY_TENANT_API_KEY)
    @Expose
    protected final String mTenantApiKey;

    @SerializedName(KEY_TENANT_QUEUE)
    @Expose
    protected final String mTenantQueue;

    @SerializedName(KEY_CLOUD_ID)
    @Expose
    protected final int mCloudId;

    /**
     * Fallback state: empty strings, cloud id -1 and not initialized, so isEmpty is true.
     */
    public TenantInformationDetail () {
        mTenantApiUrl = "";
        mTenantPublicKey = "";
        mTenantApiKey = "";
        mTenantQueue = "";
        mCloudId = -1;
        mIsInitialized = false;
    }

    /**
     * Leaves mIsInitialized false; subclass constructors decide when to set it.
     */
    protected TenantInformationDetail ( final String tenantApiUrl,
                                        final String tenantPublicKey,
                                        final String tenantApiKey,
                                        final String tenantQueue,
                                        final int cloudId) {
        mTenantApiUrl = tenantApiUrl;
        mTenantPublicKey = tenantPublicKey;
        mTenantApiKey = tenantApiKey;
        mTenantQueue = tenantQueue;
        mCloudId = cloudId;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public String getTenantApiUrl() {
        return mTenantApiUrl;
    }


    public String getTenantPublicKey() {
        return mTenantPublicKey;
    }

    public String getTenantApiKey() {
        return mTenantApiKey;
    }

    public String getTenantQueue() { return mTenantQueue; }


    /**
     * True when any one of the four strings is null or empty, so a detail counts as usable only
     * when all four are present; mCloudId is not checked.
     */
    protected boolean isEmpty () {
        return TextUtils.isEmpty(mTenantApiUrl) ||
                TextUtils.isEmpty(mTenantPublicKey) ||
                TextUtils.isEmpty(mTenantApiKey) ||
                TextUtils.isEmpty(mTenantQueue);
    }

    public int getCloudId () {
        return mCloudId;
    }

    @Override
    public String toString() {
        return "TenantInformationDetail{" +
                "mIsInitialized=" + mIsInitialized +
                ", mTenantApiUrl='" + mTenantApiUrl + '\'' +
                ", mTenantPublicKey='" + mTenantPublicKey + '\'' +
                ", mTenantApiKey='" + mTenantApiKey + '\'' +
                ", mTenantQueue='" + mTenantQueue + '\'' +
                ", mCloudId='" + mCloudId + '\'' +
                '}';
    }

    protected static abstract class TenantInformationDetailBuilder {

        /**
         * Wraps the text in PEM begin and end certificate lines unless it already contains both
         * markers, so text carrying only one marker gets wrapped again. For example, 'ABC' becomes
         * the BEGIN line, ABC and the END line joined by newline characters.
         */
        protected String editTenantPublicKey ( final String tenantPublicKey ) {
            String certificate = tenantPublicKey;
            if (!certificate.contains("-----BEGIN CERTIFICATE-----") || !certificate.contains("-----END CERTIFICATE-----")) {
                certificate = String.format(Locale.ENGLISH, "%s\n%s\n%s",
                        "-----BEGIN CERTIFICATE-----",
                        tenantPublicKey,
                        "-----END CERTIFICATE-----");
            }
            return certificate;
        }
    }

    static class TenantInformationDetailFactory {

        TenantInformationDetail makeTenantInformation ( final String endPoint, final JsonArray properties ) {

            TenantInformationDetail ifaceType;

            // Matching is exact and case-sensitive on the endpoint name, and a null endPoint would
            // throw NullPointerException from the String switch. 'Sentience' and 'RABBITMQ' select
            // their own builders and TenantInformationIotHub.ID selects the IoT Hub builder.
            // Anything else, including an empty string, gets the default uninitialized detail.
            switch (endPoint) {
                case "Sentience":
                    final TenantInformationSentience.Builder iFaceSentienceBuilder = new TenantInformationSentience.Builder();
                    iFaceSentienceBuilder.addJsonArray(properties);
                    ifaceType = iFaceSentienceBuilder.build();
                    break;
                case "RABBITMQ":
                    final TenantInformationMqtt.Builder iFaceMqttBuilder = new TenantInformationMqtt.Builder();
                    iFaceMqttBuilder.addJsonArray(properties);
                    ifaceType = iFaceMqttBuilder.build();
                    break;
                case TenantInformationIotHub.ID:
                    final TenantInformationIotHub.Builder iFaceHubBuilder = new TenantInformationIotHub.Builder();
                    iFaceHubBuilder.addJsonArray(properties);
                    ifaceType = iFaceHubBuilder.build();
                    break;
                default:
                    ifaceType = new TenantInformationDetail();
            }
            return ifaceType;
        }

    }
}
