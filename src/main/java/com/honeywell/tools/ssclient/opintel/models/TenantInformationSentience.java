/*
 * Builds an immutable Sentience tenant detail from a configuration array of name/value JSON
 * objects, keeping the API URL, public key and API key in TenantInformationDetail and the
 * registration, authentication and firmware URLs here. Builder.addJsonArray stores the array;
 * build() parses it or, when it is null or has no elements, returns a detail whose own fields are
 * empty strings. The system type is not read from the array: the full constructor picks it from
 * SinapsInstanceSelector.selectInstance(). mIsInitialized becomes true only when isEmpty() returns
 * false after construction, and Gson writes the fields under the same labels that parsing uses.
 */
package com.honeywell.tools.ssclient.opintel.models;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.honeywell.tools.ssclient.opintel.helpers.GZipHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.SinapsInstanceSelector;
import com.honeywell.tools.ssclient.opintel.helpers.Strings;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Model for storing Sentience-related Android tenant information.
 */
@SuppressWarnings( {"InconsistentJavadoc", "MismatchedJavadocCode"})
public final class TenantInformationSentience extends TenantInformationDetail
{

    /**
     * Specifies a unique identifier for the detail.
     */
    public static final String ID = "Sentience";

    /**
     * Define the "version" of this class for serialization purposes:
     */
    private static final long serialVersionUID = -1252627738467589470L;

//################################################################################################
// ***************************** SEMANTICAL FIELD KEYWORDS **************************************
//################################################################################################

    /** JSON property label to use for parsing the registration URI. */
    private static final String KEY_REGISTRATION_URL = "RegistrationApi";
    /** JSON property label to use for parsing the authentication URI. */
    private static final String KEY_AUTHENTICATION_URL = "AuthenticationApi";
    /** JSON property label to use for parsing the firmware URI. */
    private static final String KEY_FIRMWARE_URL = "FirmwareApi";
    /** JSON property label to use for parsing the sentience system type. */
    private static final String KEY_SYSTEM_TYPE = "SystemType";

    /** Sentience system type QA. */
    private static final String SYSTEM_TYPE_QA = "opintel";

    /** Sentience system type PROD. */
    private static final String SYSTEM_TYPE_PROD = "AIDC";

//################################################################################################
// *************************************** BUILDER **********************************************
//################################################################################################

    /**
     * Custom builder class for creating of {@link TenantInformationSentience} objects.
     */
    public static final class Builder extends TenantInformationDetailBuilder
    {
        /**
         * Holds the array from addJsonArray until build() runs; while it is null, build() skips
         * parsing.
         */
        private JsonArray mPropertiesArray;

        /**
         * Stores a reference to the caller's array, replacing any earlier one, and returns this
         * builder for chaining.
         */
        final Builder addJsonArray(final JsonArray propertiesArray)
        {
            this.mPropertiesArray = propertiesArray;
            return this;
        }

        /**
         * A null or zero-size array yields the blank instance without touching the parser. One or
         * more elements, even if all of them are JSON null, go through parsing and the full
         * constructor, which then finds every value empty.
         */
        TenantInformationDetail build() {
            JsonArray mPropertiesArray = this.mPropertiesArray;
            if (mPropertiesArray != null && mPropertiesArray.size() != 0) {
                return deserializeTenantInformationDetail();
            }
            return new TenantInformationSentience();
        }

//################################################################################################
// ********************************************* LOGIC ******************************************
//################################################################################################
        @NonNull
        private TenantInformationDetail deserializeTenantInformationDetail()
        {
            // Every value defaults to empty, so a key missing from the array leaves its field
            // blank and makes isEmpty() return true.
            String tenantApiUrl = "";
            String tenantPublicKey = "";
            String tenantApiKey = "";
            String registrationUrl = "";
            String authenticationUrl = "";
            String firmwareUrl = "";

            // Entries are applied in order, so a repeated name keeps its last value; an invalid
            // later URL overwrites a valid earlier one with an empty string.
            for (final JsonElement property : mPropertiesArray) {

                //############## SAVE KEY:VALUE COMBOS FOUND IN CONFIGURATION FILE ############

                if (property.isJsonNull()) {
                    // JSON null entries are skipped; a non-object entry makes getAsJsonObject
                    // throw IllegalStateException out of build().
                    continue;
                }
                JsonObject jsonObject = property.getAsJsonObject();

                // An absent or JSON-null name or value becomes an empty string; a nameless entry
                // reaches the default branch and is dropped.
                final String propertyName = (jsonObject.has("name") && !jsonObject.get("name").isJsonNull())? jsonObject.get("name").getAsString() : "";
                final String propertyValue = (jsonObject.has("value") && !jsonObject.get("value").isJsonNull())?jsonObject.get("value").getAsString() : "";

                // Names are trimmed and matched case-sensitively against the literals and KEY_*
                // labels; values are not trimmed. KEY_SYSTEM_TYPE has no case here, so a
                // "SystemType" entry is ignored.
                switch (propertyName.trim()) {

                    case "APIBaseURL":
                        tenantApiUrl = Strings.ensureTrailingSlashExists(propertyValue);
                        try {
                            // Constructing the URI only checks its syntax; on URISyntaxException
                            // the URL becomes empty, and, unlike the MQTT builder, the failure is
                            // not logged.
                            new URI(tenantApiUrl);
                        } catch (URISyntaxException e) {
                            tenantApiUrl = "";
                        }
                        break;

                    case "APIGatewayKey":
                        tenantApiKey = propertyValue;
                        break;

                    case "APICAPublicKey":
                        // The value is read as Base64 of gzip-compressed UTF-8 text, trimmed after
                        // unzipping and handed to editTenantPublicKey. Malformed Base64 makes
                        // Base64.decode throw IllegalArgumentException, which is not caught.
                        final byte[] decoded = Base64.decode(propertyValue, Base64.DEFAULT);
                        final String unzipped = GZipHelpers.gunzipToUTF8String(decoded);
                        tenantPublicKey = editTenantPublicKey(unzipped.trim());
                        break;

                    // The registration, authentication and firmware URLs follow the APIBaseURL
                    // pattern: each value passes through Strings.ensureTrailingSlashExists and is
                    // blanked if java.net.URI rejects it.
                    case KEY_REGISTRATION_URL:
                        registrationUrl = Strings.ensureTrailingSlashExists(propertyValue);
                        try {
                            new URI(registrationUrl);
                        } catch (URISyntaxException e) {
                            registrationUrl = "";
                        }
                        break;

                    case KEY_AUTHENTICATION_URL:
                        authenticationUrl = Strings.ensureTrailingSlashExists(propertyValue);
                        try {
                            new URI(authenticationUrl);
                        } catch (URISyntaxException e) {
                            authenticationUrl = "";
                        }
                        break;

                    case KEY_FIRMWARE_URL:
                        firmwareUrl = Strings.ensureTrailingSlashExists(propertyValue);
                        try {
                            new URI(firmwareUrl);
                        } catch (URISyntaxException e) {
                            firmwareUrl = "";
                        }
                        break;

                    default:
                        // discard this property, i.e. don't do anything.
                        break;
                }
            }//for

            // The six arguments are positional strings of the same type, so their order must match
            // the constructor's parameter list or values land in the wrong fields without a
            // compile error.
            return new TenantInformationSentience(tenantApiUrl, tenantPublicKey, tenantApiKey, registrationUrl, authenticationUrl, firmwareUrl);
        }

    }//Builder

//################################################################################################
// ******************************************* MEMBERS ******************************************
//################################################################################################

    /** Sentience system type, "opintel" for non-production instances. */
    @Expose
    @SerializedName(KEY_SYSTEM_TYPE)
    private final String mSystemType;

    /** Sentience registration URL. */
    @Expose
    @SerializedName(KEY_REGISTRATION_URL)
    private final String mRegistrationUrl;

    /** Sentience authentication URL. */
    @Expose
    @SerializedName(KEY_AUTHENTICATION_URL)
    private final String mAuthenticationUrl;

    /** Sentience firmware URL. */
    @Expose
    @SerializedName(KEY_FIRMWARE_URL)
    private final String mFirmwareUrl;

//################################################################################################
// ************************************* CONSTRUCTORS *******************************************
//################################################################################################

    // Creates an empty detail; used by the Builder when no properties are given.
    @SuppressWarnings("WeakerAccess")
    private TenantInformationSentience() {
        // Sets this class's fields to empty strings so the getters return "" rather than null on a
        // blank detail; mSystemType is empty too, since the instance selector runs only in the
        // full constructor.
        super();
        mSystemType = "";
        mRegistrationUrl = "";
        mAuthenticationUrl = "";
        mFirmwareUrl = "";
    }

    // Reached only from the Builder's parse path, with each value either an accepted string or
    // empty.
    @SuppressWarnings("WeakerAccess")
    private TenantInformationSentience(final String tenantApiUrl,
                                       final String tenantPublicKey,
                                       final String tenantApiKey,
                                       final String registrationUrl,
                                       final String authenticationUrl,
                                       final String firmwareUrl) {
        // The registration URL fills the base class's queue slot, so mTenantQueue and the mQueue
        // entry in toString hold the registration URL, and SENTIENCE_CLOUD_ID becomes the cloud
        // ID.
        super(tenantApiUrl, tenantPublicKey, tenantApiKey, registrationUrl, SENTIENCE_CLOUD_ID);
        // The system type depends on which instance the selector reports at construction time, not
        // on the tenant JSON.
        final SinapsInstanceSelector.SinapsInstance selectedInstance = SinapsInstanceSelector.selectInstance();
        // QA, DEV, EVT and PILOT share the "opintel" type; any other instance value falls to the
        // default branch and gets "AIDC".
        switch (selectedInstance) {
            case QA:
            case DEV:
            case EVT:
            case PILOT:
                mSystemType = TenantInformationSentience.SYSTEM_TYPE_QA;
                break;
            default:
                mSystemType = TenantInformationSentience.SYSTEM_TYPE_PROD;
                break;
        }
        mRegistrationUrl = registrationUrl;
        mAuthenticationUrl = authenticationUrl;
        mFirmwareUrl = firmwareUrl;
        // The flag is only raised here. mSystemType is not part of isEmpty(), so the base fields
        // and the three URLs decide it; for example, valid registration and authentication URLs
        // with an empty firmware URL leave the flag unset.
        if (!isEmpty()) {
            mIsInitialized = true;
        }
    }

//================================================================================================
// GETTERS
//================================================================================================
    /**
     * Retrieve the Sentience system type for this tenant.
     *
     * @return the system type.
     */
    public String getSystemType()
    {
        // Set from the instance selector by the full constructor; empty on a detail made by the
        // no-argument constructor.
        return mSystemType;
    }

    /**
     * Retrieve the Sentience registration URL for this tenant.
     *
     * @return the Sentience registration URL.
     */
    public String getRegistrationUrl() {
        return mRegistrationUrl;
    }

    /**
     * Retrieve the Sentience authentication URL for this tenant.
     *
     * @return the Sentience authentication URL.
     */
    public String getAuthenticationUrl() {
        return mAuthenticationUrl;
    }

    /**
     * Retrieve the Sentience firmware URL for this tenant.
     *
     * @return the Sentience firmware URL.
     */
    public String getFirmwareUrl() {
        return mFirmwareUrl;
    }

//================================================================================================
// OVERRIDDEN METHODS of TenantInformationDetail:
//================================================================================================

    @Override
    public boolean isEmpty() {
        // True when the base check finds a blank field or any of the three URLs is null or empty.
        // TextUtils.isEmpty covers null, so the explicit null tests add no case.
        return super.isEmpty() // base class checks all its fields
                || (mRegistrationUrl == null || TextUtils.isEmpty(mRegistrationUrl))
                || (mAuthenticationUrl == null || TextUtils.isEmpty(mAuthenticationUrl))
                || (mFirmwareUrl == null || TextUtils.isEmpty(mFirmwareUrl));
    }

//================================================================================================
// OVERRIDDEN METHODS:
//================================================================================================

    /**
     * Prepares a human readable string content of this object.
     *
     * @return source as string.
     */
    @Override
    @NonNull
    @SuppressWarnings("StringBufferReplaceableByString")
    @CallSuper
    public String toString()
    {
        // Prints the base fields first, then the cloud ID and this class's four fields, for
        // logging.
        return
                "TenantInformationSentience{" +
                        "mIsInitialized=" + mIsInitialized +
                        ", mTenantApiUrl='" + mTenantApiUrl + '\'' +
                        ", mTenantPublicKey='" + mTenantPublicKey + '\'' +
                        ", mTenantApiKey='" + mTenantApiKey + '\'' +
                        ", mQueue='" + mTenantQueue + '\'' +
                        ", mCloudId='" + mCloudId + '\'' +
                        ", mSystemType='" + mSystemType + '\'' +
                        ", mRegistrationUrl='" + mRegistrationUrl + '\'' +
                        ", mAuthenticationUrl='" + mAuthenticationUrl + '\'' +
                        ", mFirmwareUrl='" + mFirmwareUrl + '\'' +
                        '}';
    }
}
