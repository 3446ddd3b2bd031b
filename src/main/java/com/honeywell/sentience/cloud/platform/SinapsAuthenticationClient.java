/*
 * Implements the system-auth contract for a cloud whose connection details come from a tenant API
 * rather than a challenge exchange. The constructor keeps the system id, cloud id and an endpoint
 * property map. RequestProvisionDetailsAsync reads the tenant URL, public key, API key and auth
 * client type from that map and asks the tenant API library for an auth token. It merges the reply
 * with host and MQTT settings from the same map into a flat string map. getJwtToken does no
 * network work, and the jwtToken argument passed to RequestProvisionDetailsAsync is not used.
 */
package com.honeywell.sentience.cloud.platform;

import android.util.ArrayMap;
import android.util.Pair;

import com.honeywell.sentience.cloud.platform.apiclient.ApiException;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.ICloudIds;
import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.SinapsApi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SinapsAuthenticationClient implements ICloudIds, ISystemAuthClient {

    private final String systemId;
    private final int cloudId;
    private final ICcLogger logger;
    /**
     * Kept as the caller's map, not copied. Its keys come from IotHubConnectionPropertyNames and
     * supply the tenant URL, public key, API key, auth client type, host and MQTT settings read
     * below.
     */
    private final Map<String, String> endPointProperties;

    /**
     * The token pieces.
     */
    private String sasToken = null;
    private String signature = null;
    private long expiryTime = 0;
    private String scope = null;
    private String skn = null;

    /**
     * Shape of the token that extractFieldValues parses: a literal prefix, one space, then
     * &-separated key=value pairs for sr, sig, se and skn.
     */
    private static final String TOKEN_FORMAT = "SharedAccessSignature sr=%s&sig=%s&se=%d&skn=%s";
    private static final String SharedAccessSignature = "SharedAccessSignature";
    private static final int SASTokenConstantSegmentIndex = 0;
    private static final int SASTokenFieldSegmentIndex = 1;
    private static final int KeyValuePairKeyIndex = 0;
    private static final int KeyValuePairValueIndex = 1;
    /**
     * A single space; a run of spaces produces empty segments, so the segment count check fails.
     */
    private static final String SASTokenSegmentSeparator = " ";
    private static final int ExpectedSASTokenSegments = 2;
    private static final String FieldPairSeparator = "&";
    private static final String FieldKeyValueSeparator = "=";
    private static final int ExpectedNumberOfFieldParts = 2;
    private static final String ResourceURIFieldKey = "sr";
    private static final String SignatureFieldKey = "sig";
    private static final String ExpiryTimeFieldKey = "se";
    private static final String SknFieldKey = "skn";
    private static final String STATUS = "status";

    public SinapsAuthenticationClient(final String systemId,
                                      final int cloudId,
                                      final ICcLogger logger,
                                      final Map<String, String> endPointProperties) {
        this.systemId = systemId;
        this.cloudId = cloudId;
        this.logger = logger;
        this.endPointProperties = endPointProperties;
    }

    @Override
    public AuthorizeResponse getJwtToken() throws ApiException {
        // Returns Success carrying the literal text SUCCESS and contacts no service.
        return AuthorizeResponse.Success("SUCCESS");
    }

    /**
     * Asks the shared library instance for a tenant token using the URL, public key and API key
     * from the endpoint map. A null or empty result is logged and returned as Fail with
     * FailureType.UNKNOWN.
     */
    private AuthorizeResponse authorizeAsync() {

        String jwtToken = HoneywellSinapsApi.getInstance().getTenantToken(
                    this.endPointProperties.get(IotHubConnectionPropertyNames.getTenantApiurl()),
                    this.endPointProperties.get(IotHubConnectionPropertyNames.getTenantPublickey()),
                    this.endPointProperties.get(IotHubConnectionPropertyNames.getTenantApikey()));

        if ( jwtToken == null ) {
            this.logger.LogInfo(String.format(Locale.ENGLISH, "JwtToken is Null"));
            return AuthorizeResponse.Fail(
                    FailureType.UNKNOWN,
                    "JwtToken is Null");
        }

        if ( jwtToken.isEmpty() ) {
            this.logger.LogInfo(String.format(Locale.ENGLISH, "JwtToken is Empty"));
            return AuthorizeResponse.Fail(
                    FailureType.UNKNOWN,
                    "JwtToken is Empty");
        }

        this.logger.LogInfo(String.format(Locale.ENGLISH, "JwtToken good to go"));
        return AuthorizeResponse.Success(jwtToken);
    }

    /**
     * Returns the mapped IoT hub configuration settings required for the MQTT connection,
     * or null if the auth token could not be retrieved.
     */
    @Override
    public Map<String, String> RequestProvisionDetailsAsync(String jwtToken) {

        Pair connectionResult = null;

        this.logger.LogInfoEnter();
        this.logger.LogInfo(String.format(Locale.ENGLISH, "Sending SystemRegistration request for systemId:, %s-%d", this.systemId, this.cloudId));

        final ConnectionDetailsResponse connectionDetailsResponse = new ConnectionDetailsResponse();
        Map<String, String> result = new HashMap<>();


        // Values such as the tenant URL and public key are logged at info level; only the two keys
        // tested below are skipped.
        for (Map.Entry<String, String> entry : this.endPointProperties.entrySet()) {
            // Secrets are not logged
            if (entry.getKey().equals("password") || entry.getKey().equals(IotHubConnectionPropertyNames.getTenantApikey()))
                continue;
            this.logger.LogInfo( String.format( Locale.ENGLISH, "Key: %s - Value: %s", entry.getKey(), entry.getValue() ) );
        }

        // The code casts the returned Pair's first element to an Integer result code and, on
        // success, its second element to an ArrayMap of connection values.
        connectionResult = HoneywellSinapsApi.getInstance().getAuthToken(
                this.endPointProperties.get(IotHubConnectionPropertyNames.getTenantApiurl()),
                this.endPointProperties.get(IotHubConnectionPropertyNames.getTenantPublickey()),
                this.endPointProperties.get(IotHubConnectionPropertyNames.getTenantApikey()),
                this.endPointProperties.get(IotHubConnectionPropertyNames.getAuthClientType()));

                // Any code other than the library's success constant returns null, not a map, so
                // callers get no status entry in that case.
                if( ((Integer) connectionResult.first).intValue() != SinapsApi.RESULT_SUCCESS ) {

                    connectionDetailsResponse.setConnectionDetailsStatus(ConnectionDetailsStatus.ERROR);
                    connectionDetailsResponse.setErrorMessage("ERROR on requesting connection details");
                    result.put(STATUS, "Failed to retrieve cloud endpoint properties");
                    this.logger.LogError( "Failed to retrieve cloud endpoint properties" );
                    return null;
                } else {

                    final ArrayMap connectionDetailsMap = (ArrayMap) connectionResult.second;

                    //Received a IotHub Url, Username, Password
                    connectionDetailsResponse.setConnectionDetailsStatus(ConnectionDetailsStatus.SUCCESS);
                    // The host comes from the endpoint map, while the system guid and auth token
                    // come from the library reply; a missing key yields a null value.
                    connectionDetailsResponse.setHostName(this.endPointProperties.get(IotHubConnectionPropertyNames.getIothubhost()));
                    connectionDetailsResponse.setSystemGuid((String) connectionDetailsMap.get(IotHubConnectionPropertyNames.getSystemguid()));
                    connectionDetailsResponse.setAuthToken((String) connectionDetailsMap.get(IotHubConnectionPropertyNames.getAuthToken()));
                    // The public key, publish topic and queue port are copied only when cloudId
                    // equals MQTT_CLOUD_ID, which comes from ICloudIds. For any other cloud id
                    // these keys are absent from the result.
                    if( this.cloudId == MQTT_CLOUD_ID ) {
                        connectionDetailsResponse.setTenantPublickey(this.endPointProperties.get(IotHubConnectionPropertyNames.getTenantPublickey()));
                        connectionDetailsResponse.setMqttPublishTopic(this.endPointProperties.get(IotHubConnectionPropertyNames.getMqttPublishTopic()));
                        connectionDetailsResponse.setMqttQueuePort(this.endPointProperties.get(IotHubConnectionPropertyNames.getMqttQueuePort()));
                    }

                    result.put(STATUS, connectionDetailsResponse.getConnectionDetailsStatus().toString());
                    result.put( IotHubConnectionPropertyNames.getIothubhost(), connectionDetailsResponse.getHostName());
                    result.put(IotHubConnectionPropertyNames.getSystemguid(), connectionDetailsResponse.getSystemGuid());
                    result.put(IotHubConnectionPropertyNames.getAuthToken(), connectionDetailsResponse.getAuthToken());
                    if( this.cloudId == MQTT_CLOUD_ID ) {
                        result.put(IotHubConnectionPropertyNames.getTenantPublickey(), connectionDetailsResponse.getTenantPublickey());
                        result.put(IotHubConnectionPropertyNames.getMqttPublishTopic(), connectionDetailsResponse.getMqttPublishTopic());
                        result.put(IotHubConnectionPropertyNames.getMqttQueuePort(), connectionDetailsResponse.getMqttQueuePort());
                    }
                    // The cloud id is stored as decimal text; for example, 2 becomes "2".
                    result.put(IotHubConnectionPropertyNames.getCloudId(), Integer.toString(this.cloudId));
                    return result;
                }
    }

    @Override
    public int getCloudId() {
        // Logs at info level on every call.
        this.logger.LogInfo(String.format(Locale.ENGLISH, "cloudId: %d", this.cloudId));
        return this.cloudId;
    }

    /**
     * Extracts the fields and their values from the specified sasToken
     *
     * @param sasToken the complete sasToken with format: SharedAccessSignature sr=foo&sig=bar&se=baz&skn=MyKeyName
     * @return the fields and their values.
     */
    private static Map<String, String> extractFieldValues(String sasToken) {

        // In the example token the split gives 2 segments. The first is trimmed and compared
        // case-insensitively, so "sharedaccesssignature" is also accepted. A token with no space
        // gives 1 segment and throws.
        final String[] segments = sasToken.split(SASTokenSegmentSeparator);
        boolean startsWithToken = segments[SASTokenConstantSegmentIndex].trim().toUpperCase().equals(SharedAccessSignature.toUpperCase());

        if (segments.length != ExpectedSASTokenSegments || !startsWithToken) {
            throw new IllegalArgumentException("Malformed signature");
        }

        final Map<String, String> fieldValues = new HashMap<>();
        // In the example this gives four pairs, stored as sr=foo, sig=bar, se=baz and
        // skn=MyKeyName; if a key repeats, the last value is kept.
        final String[] fieldPairs = segments[SASTokenFieldSegmentIndex].trim().split(FieldPairSeparator);
        for (String fieldPair : fieldPairs) {
            // Split the field pair into 2 parts: right and left of the separator.
            //
            // Empty field pairs are skipped.
            if (!fieldPair.equals("") ) {
                // String.split drops trailing empty strings, so sig=abc= passes and stores abc. A
                // value with an inner = such as sig=a=b gives 3 parts, and a bare key gives 1
                // part; both throw.
                final String[] fieldParts = fieldPair.split(FieldKeyValueSeparator);
                if (fieldParts.length != ExpectedNumberOfFieldParts) {
                    throw new IllegalArgumentException("SasToken format is invalid: missing a key or value tied to your field: " + fieldPair);
                }
                fieldValues.put(fieldParts[KeyValuePairKeyIndex], fieldParts[KeyValuePairValueIndex]);
            }
        }

        return fieldValues;
    }

    @Override
    public AuthClientSystemChallengeResponse GenerateChallengeResponse( final String challengeString ) {
        return null;
    }

}
