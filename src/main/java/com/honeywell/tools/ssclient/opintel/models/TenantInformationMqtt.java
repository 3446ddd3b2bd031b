/*
 * Turns a tenant configuration's array of name/value JSON objects into an immutable MQTT tenant
 * detail holding API URL, public key, API key, queue URI, topic and queue port.
 * Builder.addJsonArray stores the array, and build() either walks it in
 * deserializeTenantInformationDetail or, for a null or empty array, returns a detail with blank
 * topic and port. The full constructor hands the four shared values plus MQTT_CLOUD_ID to
 * TenantInformationDetail and sets mIsInitialized to true only when isEmpty() returns false. Topic
 * and port are written by Gson under the keys "topic" and "queueport".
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
import com.honeywell.tools.ssclient.opintel.helpers.Strings;

import java.net.URI;
import java.net.URISyntaxException;

import timber.log.Timber;

/**
 * Model for MQTT (RABBITMQ) related tenant information.
 */
@SuppressWarnings( {"InconsistentJavadoc", "MismatchedJavadocCode"})
public class TenantInformationMqtt extends TenantInformationDetail
{

    /**
     * Specifies a unique identifier for the detail.
     */
    public static final String ID = "RABBITMQ";

    /**
     * Define the "version" of this class for serialization purposes:
     */
    private static final long serialVersionUID = -8494876955684546111L;

//################################################################################################
// ***************************** SEMANTICAL FIELD KEYWORDS **************************************
//################################################################################################

    /** JSON property label to use for the queue port. */
    protected static final String KEY_QUEUE_PORT = "queueport";
    /** JSON property label to use for the MQTT topic. */
    protected static final String KEY_TOPIC = "topic";

//################################################################################################
// *************************************** BUILDER **********************************************
//################################################################################################

    /**
     * Builder class for creating of {@link TenantInformationMqtt} objects.
     */
    public static final class Builder extends TenantInformationDetailBuilder
    {
        /**
         * Set by addJsonArray and read by build(); while it stays null, build() returns the blank
         * detail.
         */
        private JsonArray mPropertiesArray;

        /**
         * Keeps a reference to the caller's array and returns this builder so build() can be
         * chained; a later call replaces the earlier array.
         */
        final Builder addJsonArray(final JsonArray propertiesArray)
        {
            this.mPropertiesArray = propertiesArray;
            return this;
        }

        /**
         * Picks between parsing and a blank instance: a null array or one with zero elements skips
         * parsing entirely.
         */
        TenantInformationDetail build() {
            JsonArray mPropertiesArray = this.mPropertiesArray;
            // For example, addJsonArray(new JsonArray()) gives size 0, so the no-argument
            // constructor runs and mIsInitialized is not set here.
            if (mPropertiesArray != null && mPropertiesArray.size() != 0) {
                return deserializeTenantInformationDetail();
            }
            return new TenantInformationMqtt();
        }

        /**
         * Runs only for an array with at least one element, and always returns a detail from the
         * full constructor, even when no known name was found.
         */
        @NonNull
        private TenantInformationDetail deserializeTenantInformationDetail() {
                // Every value starts as an empty string, so a property that is absent from the
                // array leaves its field blank and makes isEmpty() return true.
                String tenantApiUrl = "";
                String tenantPublicKey = "";
                String tenantApiKey = "";
                String tenantQueue = "";
                String topic = "";
                String queuePort = "";

                // Properties are applied in array order, so when a name repeats, the last
                // occurrence wins.
                for (final JsonElement property : mPropertiesArray) {

                    // ############## SAVE KEY:VALUE COMBOS FOUND IN CONFIGURATION FILE. ############

                    if (property.isJsonNull()) {
                        // JSON null entries are skipped; any other non-object entry, such as a
                        // bare string, makes getAsJsonObject throw IllegalStateException, which is
                        // not caught here.
                        continue;
                    }
                    JsonObject jsonObject = property.getAsJsonObject();

                    // A missing or JSON-null "name" or "value" becomes an empty string; an entry
                    // with no name falls through to the default branch and is ignored.
                    final String propertyName = (jsonObject.has("name") && !jsonObject.get("name").isJsonNull())? jsonObject.get("name").getAsString() : "";
                    final String propertyValue = (jsonObject.has("value") && !jsonObject.get("value").isJsonNull())?jsonObject.get("value").getAsString() : "";

                    // Only the name is trimmed before matching, and matching is case-sensitive: a
                    // name of " topic " selects the topic case, while its value is stored
                    // untrimmed.
                    switch (propertyName.trim()) {
                        case "APIBaseURL":
                            tenantApiUrl = Strings.ensureTrailingSlashExists(propertyValue);
                            try {
                                // The URI is built only to check its syntax; on URISyntaxException
                                // the API URL is reset to empty and the exception is logged
                                // through Timber.
                                new URI(tenantApiUrl);
                            } catch (URISyntaxException e) {
                                tenantApiUrl = "";
                                Timber.e(e);
                            }
                            break;

                        case "APIGatewayKey":
                            tenantApiKey = propertyValue;
                            break;

                        case "APICAPublicKey":
                            // The value is read as Base64 of gzip-compressed UTF-8 text, and the
                            // unzipped text is trimmed before editTenantPublicKey gets it.
                            // Malformed Base64 makes Base64.decode throw IllegalArgumentException,
                            // which propagates out of build().
                            final byte[] decoded = Base64.decode(propertyValue, Base64.DEFAULT);
                            final String unzipped = GZipHelpers.gunzipToUTF8String(decoded);
                            tenantPublicKey = editTenantPublicKey(unzipped.trim());
                            break;

                        case "queue":
                            // Reset first so that an invalid queue URI clears any value stored by
                            // an earlier "queue" entry rather than keeping it. Unlike the API URL,
                            // no trailing slash is added and parse failures are not logged.
                            tenantQueue = "";
                            try {
                                new URI(propertyValue);
                                tenantQueue = propertyValue;
                            } catch (URISyntaxException e) {
                                // invalid queue URI, keep it empty
                            }
                            break;

                        // Topic and queue port are taken verbatim; the port stays a string and
                        // nothing here checks that it is numeric.
                        case TenantInformationMqtt.KEY_TOPIC:
                            topic = propertyValue;
                            break;

                        case TenantInformationMqtt.KEY_QUEUE_PORT:
                            queuePort = propertyValue;
                            break;

                        default:
                            // discard this property, i.e. don't do anything.
                            break;
                    }
                }

                // The queue goes to the base class as its queue field, while topic and port stay
                // in this class.
                return new TenantInformationMqtt(tenantApiUrl, tenantPublicKey, tenantApiKey, tenantQueue, topic, queuePort);
            }
        }

//################################################################################################
// ******************************************* MEMBERS ******************************************
//################################################################################################

    /** MQTT topic */
    @Expose
    @SerializedName(KEY_TOPIC)
    private final String mTopic;

    /** MQTT port */
    @Expose
    @SerializedName(KEY_QUEUE_PORT)
    private final String mQueuePort;

//################################################################################################
// ************************************* CONSTRUCTORS *******************************************
//################################################################################################

    // Creates an empty detail; used by the Builder when no properties are given.
    @SuppressWarnings("WeakerAccess")
    private TenantInformationMqtt() {
        // Leaves the base fields to the base no-argument constructor and sets only this class's
        // fields to empty strings, so getTopic and getQueuePort return "" rather than null for a
        // blank detail.
        super();
        mTopic = "";
        mQueuePort = "";
    }

    // Used by the Builder after parsing; every detail it builds gets MQTT_CLOUD_ID as its cloud
    // identifier.
    @SuppressWarnings("WeakerAccess")
    private TenantInformationMqtt(final String tenantApiUrl,
                                  final String tenantPublicKey,
                                  final String tenantApiKey,
                                  final String tenantQueue,
                                  final String topic,
                                  final String queuePort) {
        super(tenantApiUrl, tenantPublicKey, tenantApiKey, tenantQueue, MQTT_CLOUD_ID);

        mTopic = topic;
        mQueuePort = queuePort;
        // mIsInitialized is only ever raised to true here, never cleared. With topic "t" but queue
        // port "", isEmpty() is true and the flag keeps whatever value the base class gave it.
        if (!isEmpty()) {
            mIsInitialized = true;
        }
    }

//################################################################################################
// ************************************* GETTERS & SETTERS **************************************
//################################################################################################

    /**
     * Retrieve the MQTT topic for this tenant.
     *
     * @return the MQTT topic.
     */
    public String getTopic() {
        return this.mTopic;
    }

    /**
     * Retrieve the MQTT port for this tenant.
     *
     * @return the MQTT port.
     */
    public String getQueuePort() {
        return this.mQueuePort;
    }

//================================================================================================
// OVERRIDDEN METHODS of TenantInformationDetail:
//================================================================================================

    @Override
    public boolean isEmpty() {
        // Returns true when any field is blank, checking the base fields, then topic, then port,
        // and stopping at the first blank one. TextUtils.isEmpty already treats null as empty, so
        // the explicit null tests give the same result.
        return super.isEmpty() // base class checks all its fields
                || (mTopic == null || TextUtils.isEmpty(mTopic))
                || (mQueuePort == null || TextUtils.isEmpty(mQueuePort));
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
        // Lists the base fields, then queue, topic, port and cloud ID, in a fixed order for
        // logging; values are printed exactly as stored.
        return
                "TenantInformationMqtt{" +
                        "mIsInitialized=" + mIsInitialized +
                        ", mTenantApiUrl='" + mTenantApiUrl + '\'' +
                        ", mTenantPublicKey='" + mTenantPublicKey + '\'' +
                        ", mTenantApiKey='" + mTenantApiKey + '\'' +
                        ", mQueue='" + mTenantQueue + '\'' +
                        ", mTopic='" + mTopic + '\'' +
                        ", mQueuePort='" + mQueuePort + '\'' +
                        ", mCloudId='" + mCloudId + '\'' +
                        '}';
    }
}
