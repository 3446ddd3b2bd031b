/*
 * Holds a tenant's descriptive fields and its endpoint-specific connection detail, filled either
 * by Gson through the @SerializedName keys or by the nested deserializer. The deserializer reads
 * the tenantInfo object and copies each string field that is not JSON null. It then hands the
 * endpoint name and the properties array to TenantInformationDetail's factory, which picks the
 * detail subclass. After this deserializer runs, absent values read as empty strings and an absent
 * detail is a default, uninitialized TenantInformationDetail.
 */
package com.honeywell.tools.ssclient.opintel.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * A class to hold the tenant information
 */
public final class TenantInformation implements IConstants,Serializable {

    private static final long serialVersionUID = 3486138383244793663L;

    /**
     * These key names are shared between the field annotations and the hand-written deserializer,
     * so both paths read the same JSON names.
     */
    private static final String TENANT_INFO_KEY = "tenantInfo";
    private static final String TENANT_ID_KEY = "tenantId";
    private static final String TENANT_NAME_KEY = "tenantName";
    private static final String TENANT_ORGANIZATION_KEY = "organization";
    private static final String TENANT_LOCATION_KEY = "location";
    private static final String TENANT_ISSUER_KEY = "issuer";
    private static final String TENANT_AUDIENCE_KEY = "audience";
    private static final String TENANT_CREATED_DATE_KEY = "createdDate";
    private static final String TENANT_ENDPOINT_KEY = "endpoint";
    private static final String TENANT_DETAILS_KEY = "details";
    private static final String TENANT_PROPERTIES_KEY = "properties";

    @Expose
    @SerializedName(TENANT_INFO_KEY)
    private String mTenantInfo;

    @Expose
    @SerializedName(TENANT_ID_KEY)
    private String mTenantId = "";

    @Expose
    @SerializedName(TENANT_NAME_KEY)
    private String mTenantName = "";

    @Expose
    @SerializedName(TENANT_ORGANIZATION_KEY)
    private String mOrganization = "";

    @Expose
    @SerializedName(TENANT_LOCATION_KEY)
    private String mLocation = "";

    @Expose
    @SerializedName(TENANT_ISSUER_KEY)
    private String mIssuer = "";

    @Expose
    @SerializedName(TENANT_AUDIENCE_KEY)
    private String mAudience = "";

    @Expose
    @SerializedName(TENANT_CREATED_DATE_KEY)
    private String mCreatedDate = "";

    @Expose
    @SerializedName(TENANT_ENDPOINT_KEY)
    private String mEndPoint = "";

    /**
     * Defaults to an uninitialized detail so callers can check isInitialized without a null test.
     */
    @Expose
    @SerializedName(TENANT_DETAILS_KEY)
    private TenantInformationDetail mTenantInformationDetail = new TenantInformationDetail();

    /**
     * Getter for tenant id
     * @return tenant id
     */
    public String getTenantId() {
        return mTenantId;
    }

    /**
     * Getter for tenant name
     * @return tenant name
     */
    public String getTenantName() {
        return mTenantName;
    }

    public Object getOrganization () {
        return mOrganization;
    }

    public String getLocation () {
        return mLocation;
    }

    public String getIssuer () {
        return mIssuer;
    }

    public String getAudience () {
        return mAudience;
    }

    public String getCreatedDate () {
        return mCreatedDate;
    }

    public String getEndPoint () {
        return mEndPoint;
    }

    public TenantInformationDetail getTenantInformationDetail () {
        return mTenantInformationDetail;
    }


    @Override
    public String toString() {
        return "TenantInformation{" +
                "mTenantId='" + mTenantId + '\'' +
                ", mTenantName='" + mTenantName + '\'' +
                ", mOrganization='" + mOrganization + '\'' +
                ", mLocation='" + mLocation + '\'' +
                ", mIssuer='" + mIssuer + '\'' +
                ", mAudience='" + mAudience + '\'' +
                ", mCreatedDate='" + mCreatedDate + '\'' +
                ", mEndPoint='" + mEndPoint + '\'' +
                ", mTenantInformationDetail='" + mTenantInformationDetail.toString() + '\'' +
                '}';
    }

    /**
     * Takes effect only when registered with Gson as the type adapter for TenantInformation;
     * otherwise Gson fills the fields by reflection.
     */
    public static class TenantInformationDeserializer implements JsonDeserializer<TenantInformation> {

        @Override
        public TenantInformation deserialize ( final JsonElement jsonElement,
                                               final Type type,
                                               final JsonDeserializationContext context ) throws JsonParseException {

            JsonObject jsonObject = jsonElement.getAsJsonObject();

            TenantInformation target = new TenantInformation();

            // Every key read here must exist in the JSON, possibly as null, because JsonObject.get
            // returns Java null for a missing member and calling isJsonNull on that throws. A JSON
            // null tenantInfo yields an instance with all defaults.
            if (jsonObject.get(TENANT_INFO_KEY).isJsonNull()) {
                return target;
            }

            // getAsJsonObject casts, so a tenantInfo that is a string or an array fails with a
            // ClassCastException.
            JsonObject tenantInfoJson = jsonObject.getAsJsonObject(TENANT_INFO_KEY);

            // Fields are copied one at a time; a JSON null leaves that field at its empty-string
            // default instead of overwriting it.
            if (!tenantInfoJson.get(TENANT_ID_KEY).isJsonNull()) {
                target.mTenantId = tenantInfoJson.get(TENANT_ID_KEY).getAsString();
            }

            if (!tenantInfoJson.get(TENANT_NAME_KEY).isJsonNull()) {
                target.mTenantName = tenantInfoJson.get(TENANT_NAME_KEY).getAsString();
            }

            if (!tenantInfoJson.get(TENANT_ORGANIZATION_KEY).isJsonNull()) {
                target.mOrganization = tenantInfoJson.get(TENANT_ORGANIZATION_KEY).getAsString();
            }

            if (!tenantInfoJson.get(TENANT_LOCATION_KEY).isJsonNull()) {
                target.mLocation = tenantInfoJson.get(TENANT_LOCATION_KEY).getAsString();
            }

            if (!tenantInfoJson.get(TENANT_ISSUER_KEY).isJsonNull()) {
                target.mIssuer = tenantInfoJson.get(TENANT_ISSUER_KEY).getAsString();
            }

            if (!tenantInfoJson.get(TENANT_AUDIENCE_KEY).isJsonNull()) {
                target.mAudience = tenantInfoJson.get(TENANT_AUDIENCE_KEY).getAsString();
            }

            if (!tenantInfoJson.get(TENANT_CREATED_DATE_KEY).isJsonNull()) {
                target.mCreatedDate = tenantInfoJson.get(TENANT_CREATED_DATE_KEY).getAsString();
            }

            if (!tenantInfoJson.get(TENANT_ENDPOINT_KEY).isJsonNull()) {
                target.mEndPoint = tenantInfoJson.get(TENANT_ENDPOINT_KEY).getAsString();
            }

            // With null properties the detail is reset to a default instance, and the endpoint has
            // no effect on it.
            if (tenantInfoJson.get(TENANT_PROPERTIES_KEY).isJsonNull()) {
                target.mTenantInformationDetail = new TenantInformationDetail();
                return target;
            }

            JsonArray propertiesArray = tenantInfoJson.get(TENANT_PROPERTIES_KEY).getAsJsonArray();
            // The endpoint must already have been copied above, since the factory switches on it.
            // For example, endpoint IotHub with a properties array yields a
            // TenantInformationIotHub, while an unknown endpoint yields a default detail.
            target.mTenantInformationDetail = (new TenantInformationDetail.TenantInformationDetailFactory())
                                                                .makeTenantInformation(target.mEndPoint, propertiesArray);
            return target;
        }
    }
}
