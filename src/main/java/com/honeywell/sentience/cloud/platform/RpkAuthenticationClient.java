/*
 * Authenticates a system to the cloud by an RPK challenge and then fetches its connection details.
 * getJwtToken asks the challenge endpoint for a challenge for the stored systemId and systemType.
 * The injected IRpkChallengeClient signs it, the signed reply is posted back, and the identity JWT
 * is returned wrapped in an AuthorizeResponse. RequestProvisionDetailsAsync sends that JWT as a
 * Bearer header to the registration endpoint and flattens the returned connection entries into a
 * string map. Both endpoints use an OkHttp client built from the TlsConfiguration chosen at
 * construction.
 */
package com.honeywell.sentience.cloud.platform;

import com.honeywell.sentience.cloud.platform.apiclient.ApiClient;
import com.honeywell.sentience.cloud.platform.apiclient.ApiException;
import com.honeywell.sentience.cloud.platform.apiclient.ApiResponse;
import com.honeywell.sentience.cloud.platform.apiclient.Identity;
import com.honeywell.sentience.cloud.platform.apiclient.RpkChallenge;
import com.honeywell.sentience.cloud.platform.apiclient.RpkChallengeApi;
import com.honeywell.sentience.cloud.platform.apiclient.RpkChallengeResponse;
import com.honeywell.sentience.cloud.platform.apiclient.SystemDetails;
import com.honeywell.sentience.cloud.platform.apiclient.SystemRegistrationApiApi;
import com.honeywell.sentience.cloud.platform.apiclient.WebApiSystemConnectionDetailResponse;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.SentienceTlsProtocolType;
import com.honeywell.sentience.common.TlsConfiguration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class RpkAuthenticationClient implements ISystemAuthClient {


    /**
     * The registration response is sorted by HTTP status: 200 carries connection details, 202
     * means registration is still pending, and any other code is reported as ERROR.
     */
    private static final int SUCCESS_STATUS = 200;
    private static final int PENDING_STATUS = 202;
    /**
     * Key under which every map returned by RequestProvisionDetailsAsync records its outcome, on
     * each of its return paths.
     */
    private static final String STATUS = "status";


    /**
     * Bound at construction to the authentication base URL and used for both the challenge request
     * and the signed reply.
     */
    private RpkChallengeApi rpkChallengeApi;
    private final IRpkChallengeClient rpkChallengeClient;
    /**
     * systemId and systemType are checked to be non-null and non-empty at construction. cloudId is
     * passed through unchanged to getCloudId and to the cloudid entry.
     */
    private String systemId;
    private String systemType;
    private int cloudId;
    private String registrationWebUrl;
    private final ICcLogger logger;

    /**
     * Read by getSecureHttpClient, so it has to be assigned before any ApiClient is built.
     */
    private TlsConfiguration tlsConfiguration;

    /**
     * Constructor using a TLS 1.2 configuration.
     */
    public RpkAuthenticationClient( final AuthenticationDetails authenticationDetails,
                                    final IRpkChallengeClient rpkChallengeClient,
                                    final ICcLogger logger) {

        // Logs through the parameter, because this.logger is not assigned until later in the
        // constructor.
        logger.LogDebug( String.format( Locale.ENGLISH,"authenticationDetails.getSystemType() %s", authenticationDetails.getSystemType()) );
        logger.LogDebug( String.format( Locale.ENGLISH,"authenticationDetails.getRegistrationWebUrl() %s", authenticationDetails.getRegistrationWebUrl()) );
        logger.LogDebug( String.format( Locale.ENGLISH,"authenticationDetails.getAuthenticationWebUrl() %s", authenticationDetails.getAuthenticationWebUrl()) );

        // Fixed to TLS 1.2 here; the other constructor takes the configuration from the caller.
        this.tlsConfiguration = new TlsConfiguration();
        this.tlsConfiguration.setTlsProtocolType(SentienceTlsProtocolType.TLS_1_2);

        // This call reads tlsConfiguration through getSecureHttpClient, which is why that field is
        // set on the lines above.
        final ApiClient challengeApiClient = setRpkChallengeWebApiWithOnlyBaseUrl( authenticationDetails.getAuthenticationWebUrl() );
        this.rpkChallengeApi = new RpkChallengeApi(challengeApiClient);

        this.rpkChallengeClient = rpkChallengeClient;

        // A null or empty id or type throws IllegalArgumentException here, before the fields used
        // by getJwtToken are set.
        throwExceptionIfSystemIdOrSystemTypeIsNull( authenticationDetails.getSystemId(), authenticationDetails.getSystemType() );
        setSystemParameters( authenticationDetails.getSystemId(), authenticationDetails.getSystemType(), authenticationDetails.getCloudId() );

        this.logger = logger;

        // Only stored here. The registration client is built fresh on each
        // RequestProvisionDetailsAsync call.
        this.registrationWebUrl = authenticationDetails.getRegistrationWebUrl();
    }

    /**
     * Constructor specifying the TlsConfiguration.
     * How to specify the Tls Configuration:
     * <pre>
     * {@code
     *              final ISystemAuthClient systemAuthClient = new RpkAuthenticationClient( authenticationDetails,
     *                      new RpkChallengeClient( keyStore, logger ), logger, tlsConfiguration );
     * }
     * </pre>
     */
    public RpkAuthenticationClient( final AuthenticationDetails authenticationDetails,
                                    final IRpkChallengeClient rpkChallengeClient,
                                    final ICcLogger logger,
                                    final TlsConfiguration tlsConfiguration) {


        // Assigned before the API client is built because getSecureHttpClient reads it. A null
        // configuration fails there with NullPointerException.
        this.tlsConfiguration = tlsConfiguration;

        final ApiClient challengeApiClient = setRpkChallengeWebApiWithOnlyBaseUrl( authenticationDetails.getAuthenticationWebUrl() );
        this.rpkChallengeApi = new RpkChallengeApi(challengeApiClient);

        this.rpkChallengeClient = rpkChallengeClient;

        throwExceptionIfSystemIdOrSystemTypeIsNull( authenticationDetails.getSystemId(), authenticationDetails.getSystemType() );
        setSystemParameters( authenticationDetails.getSystemId(), authenticationDetails.getSystemType(), authenticationDetails.getCloudId() );

        this.logger = logger;

        this.registrationWebUrl = authenticationDetails.getRegistrationWebUrl();
    }

    /**
     * Being protected, it can be overridden. Each call builds a new ApiClient with its own OkHttp
     * client and returns it after setBasePath, and the constructors pass it straight to
     * RpkChallengeApi.
     */
    protected ApiClient setRpkChallengeWebApiWithOnlyBaseUrl( final String authenticationWebUrl ) {

        final ApiClient challengeApiClient = new ApiClient();
        challengeApiClient.setHttpClient( getSecureHttpClient());
        return challengeApiClient.setBasePath( authenticationWebUrl );
    }

    @Override
    public AuthorizeResponse getJwtToken() throws ApiException {
        // Always uses the id and type fixed at construction.
        return authorizeAsync( this.systemId, this.systemType );
    }

    /**
     * Runs three steps in order: request a challenge, sign it, post the reply. ApiException from
     * either network call propagates to the caller. A missing challenge or JWT becomes a Fail with
     * FailureType.UNKNOWN instead of an exception.
     */
    private AuthorizeResponse authorizeAsync( final String systemId, final String systemType ) throws ApiException {

        final AuthClientSystemChallengeResponse result;
        final RpkChallenge challengeString = getChallengeStringAsync( systemId, systemType );

        // An empty challenge is rejected before signing. With RpkChallengeClient, a non-empty
        // string that does not decode to exactly 32 bytes throws IllegalArgumentException from the
        // signing step instead.
        if( challengeString.getChallengeString() == null || challengeString.getChallengeString().isEmpty() ) {
            return AuthorizeResponse.Fail(
                    FailureType.UNKNOWN,
                    "ChallengeString is Null or Empty" );
        }

        result = GenerateChallengeResponse( challengeString.getChallengeString() );

        final Identity jwtToken = replySignedChallengeAsync( result );

        // Null and empty are checked separately and give different failure messages.
        if( jwtToken.getIdentityJwt() == null ) {
            return AuthorizeResponse.Fail(
                    FailureType.UNKNOWN,
                    "JwtToken is Null" );
        }

        if( jwtToken.getIdentityJwt().isEmpty() ) {
            return AuthorizeResponse.Fail(
                    FailureType.UNKNOWN,
                    "JwtToken is Empty" );
        }

        return AuthorizeResponse.Success( jwtToken.getIdentityJwt() );
    }

    /**
     * Delegates signing to the injected client and adds the stored systemId and systemType. With
     * RpkChallengeClient, the challenge string decodes to 32 bytes and an 8-byte random salt is
     * appended, so 40 bytes are signed. clientRandom is the Base64 of the salt, which is 12
     * characters, and the signature is the Base64 of the key store's output.
     */
    @Override
    public AuthClientSystemChallengeResponse GenerateChallengeResponse( final String challengeString ) {

        final RpkChallengeClientResponse response = this.rpkChallengeClient.GenerateChallengeResponse( challengeString );

        final AuthClientSystemChallengeResponse result = new AuthClientSystemChallengeResponse();
        result.setSystemId(systemId);
        result.setSystemType(systemType);
        result.setClientRandom( response.getClientRandom() );
        result.setClientRandomSignature(response.getClientRandomSignature());

        return result;
    }

    /**
     * Sends only systemId and systemType; the returned RpkChallenge carries the challenge string
     * that is signed next.
     */
    protected RpkChallenge getChallengeStringAsync( final String systemId, final String systemType ) throws ApiException {

        final SystemDetails systemDetails = new SystemDetails();
        systemDetails.systemId( systemId );
        systemDetails.setSystemType( systemType );

        return this.rpkChallengeApi.rpkChallengeRequestChallenge( systemDetails);
    }

    /**
     * Copies the four values into the wire model unchanged; the server answers with an Identity
     * holding the JWT.
     */
    protected Identity replySignedChallengeAsync(final AuthClientSystemChallengeResponse authClientSystemChallengeResponse ) throws ApiException {

        final RpkChallengeResponse challengeResponse = new RpkChallengeResponse();
        challengeResponse.setSystemId( authClientSystemChallengeResponse.getSystemId() );
        challengeResponse.setSystemType( authClientSystemChallengeResponse.getSystemType() );
        challengeResponse.setClientRandom( authClientSystemChallengeResponse.getClientRandom() );
        challengeResponse.setClientRandomSignature( authClientSystemChallengeResponse.getClientRandomSignature() );

        return this.rpkChallengeApi.rpkChallengeChallengeResponse( challengeResponse );
    }

    @Override
    public Map<String, String> RequestProvisionDetailsAsync( final String jwtToken ) throws ApiException {

        this.logger.LogInfoEnter();
        this.logger.LogDebug( String.format( Locale.ENGLISH, "Sending SystemRegistration request for systemId: %s", this.systemId ) );

        // Scratch holder for the status and values; only its status text and fields reach the
        // returned map.
        final ConnectionDetailsResponse connectionDetailsResponse = new ConnectionDetailsResponse();
        Map<String, String> result = new HashMap<>();

        final ApiClient apiClient = new ApiClient();
        apiClient.setHttpClient( getSecureHttpClient());
        this.logger.LogDebug( String.format( Locale.ENGLISH, "registrationWebUrl: %s", this.registrationWebUrl ) );
        apiClient.setBasePath(this.registrationWebUrl);
        // The token is concatenated as given; a null token yields the header text Bearer null.
        apiClient.addDefaultHeader( "Authorization", "Bearer " + jwtToken );

        final SystemRegistrationApiApi systemRegistrationApiApi = new SystemRegistrationApiApi( apiClient );
        final ApiResponse<List<WebApiSystemConnectionDetailResponse>> response = systemRegistrationApiApi.systemRegistrationApiRegisterWithHttpInfo();

        if( response.getStatusCode() == PENDING_STATUS ) {

            connectionDetailsResponse.setConnectionDetailsStatus( ConnectionDetailsStatus.PENDING );
            result.put( STATUS, connectionDetailsResponse.getConnectionDetailsStatus().toString() );
            return result;

        } else if( response.getStatusCode() == SUCCESS_STATUS ) {

            // An empty list returns ERROR without scanning; a null list would throw
            // NullPointerException here.
            if( response.getData().isEmpty() ) {

                connectionDetailsResponse.setConnectionDetailsStatus( ConnectionDetailsStatus.ERROR );
                connectionDetailsResponse.setErrorMessage( "No connection details returned" );
                result.put( STATUS, connectionDetailsResponse.getConnectionDetailsStatus().toString() );

                this.logger.LogError( connectionDetailsResponse.getErrorMessage() );
                return result;
            }

            WebApiSystemConnectionDetailResponse webApiSystemConnectionDetailResponse = null;
            final List<WebApiSystemConnectionDetailResponse> connectionList = response.getData();
            // Server types match case-insensitively, since compareToIgnoreCase returns 0 on
            // equality. If several entries share a type, the last one wins. FileUploadService
            // credentials go into the map under password, path and userName even if the IotHub2
            // check below then fails.
            for( int i = 0; i < connectionList.size(); i++ ) {
                if (connectionList.get(i).getServerType().compareToIgnoreCase("IotHub2") == 0) {
                    webApiSystemConnectionDetailResponse = connectionList.get(i);
                }
                //Get FileUploadService connection details for uploading files
                if (connectionList.get(i).getServerType().compareToIgnoreCase( "FileUploadService" ) == 0) {
                    result.put("password", connectionList.get(i).getPassword());
                    result.put("path", connectionList.get(i).getPath());
                    result.put("userName", connectionList.get(i).getUserName());
                }
            }

            // Without an IotHub2 entry the result is ERROR, though any FileUploadService keys
            // added above stay in the map.
            if( webApiSystemConnectionDetailResponse == null ) {

                connectionDetailsResponse.setConnectionDetailsStatus( ConnectionDetailsStatus.ERROR );
                connectionDetailsResponse.setErrorMessage("No IotHub connection details returned");
                result.put(STATUS, connectionDetailsResponse.getConnectionDetailsStatus().toString());

                this.logger.LogError(connectionDetailsResponse.getErrorMessage());
                return result;

            } else {

                //Received a IotHub Url, Username, Password
                connectionDetailsResponse.setConnectionDetailsStatus(ConnectionDetailsStatus.SUCCESS );
                // The IotHub2 entry's path, userName and password become host name, system guid
                // and auth token.
                connectionDetailsResponse.setHostName( webApiSystemConnectionDetailResponse.getPath() );
                connectionDetailsResponse.setSystemGuid( webApiSystemConnectionDetailResponse.getUserName() );
                connectionDetailsResponse.setAuthToken( webApiSystemConnectionDetailResponse.getPassword() );

                this.logger.LogDebug( String.format(Locale.ENGLISH, "getSystemguid %s", connectionDetailsResponse.getSystemGuid()));

                result.put(STATUS, connectionDetailsResponse.getConnectionDetailsStatus().toString());
                result.put("iothubhost", connectionDetailsResponse.getHostName());
                result.put("systemguid", connectionDetailsResponse.getSystemGuid());
                result.put("authtoken", connectionDetailsResponse.getAuthToken());
                // cloudId is stored as decimal text; for example, 3 becomes "3".
                result.put("cloudid", Integer.toString(this.cloudId));

                // Log order follows HashMap iteration, not the order of the puts above.
                for (Map.Entry<String, String> entry : result.entrySet()) {
                    // Secrets are not logged
                    if (entry.getKey().equals("password") || entry.getKey().equals("authtoken"))
                        continue;
                    this.logger.LogDebug( String.format( Locale.ENGLISH, "Key: %s - Value: %s", entry.getKey(), entry.getValue() ) );
                }

                return result;
            }
        } else {

            // Any status other than 200 or 202, for example 201 or 204, ends here as ERROR.
            connectionDetailsResponse.setConnectionDetailsStatus( ConnectionDetailsStatus.ERROR );
            connectionDetailsResponse.setErrorMessage( "ERROR on requesting connection details" );
            result.put( STATUS, connectionDetailsResponse.getConnectionDetailsStatus().toString() );
            this.logger.LogError( connectionDetailsResponse.getErrorMessage() );
            return result;
        }
    }

    @Override
    public int getCloudId() {
        return this.cloudId;
    }

    private void setSystemParameters( final String systemId, final String systemType, final int cloudId ) {
        this.systemId = systemId;
        this.systemType = systemType;
        this.cloudId = cloudId;
    }

    /**
     * The id is checked before the type, so when both are bad the id's error is thrown. The
     * exception message is the offending value itself, which is null or empty.
     */
    private void throwExceptionIfSystemIdOrSystemTypeIsNull( final String systemId, final String systemType ) {

        if( (systemId == null ) || (systemId.isEmpty()) ) {
            throw new IllegalArgumentException(systemId);
        }
        if( (systemType == null ) || (systemType.isEmpty()) ) {
            throw new IllegalArgumentException(systemType);
        }
    }

    /**
     * Builds a new OkHttp client on each call. It has one TLS spec based on MODERN_TLS, narrowed
     * to the single version mapped from the configured protocol type and to the configuration's
     * preferred TLS 1.2 cipher suites. ConnectionSpec.CLEARTEXT is added so plain http base URLs
     * are also accepted.
     */
    private OkHttpClient getSecureHttpClient() {

        final OkHttpClient okHttpClient = new OkHttpClient();

        final TlsVersion tlsVersion = TlsConfiguration.getTlsVersion(this.tlsConfiguration.getTlsProtocolType());
        final ConnectionSpec connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions( tlsVersion )
                .cipherSuites( this.tlsConfiguration.GetTls12PreferredCipherSuites() )
                .build();
        // newBuilder starts from the default client's settings and replaces only its connection
        // specs.
        return okHttpClient.newBuilder()
                .connectionSpecs( Arrays.asList( connectionSpec, ConnectionSpec.CLEARTEXT ) )
                .build();
    }
}
