/*
 * Asks the Sentience updates query service which of the given assets have newer firmware and
 * returns one AssetMetaData per answer. queryForFirmwareUpdate fetches an identity JWT from the
 * auth client and builds a fresh ApiClient with that bearer token, the base path and an OkHttp
 * client restricted by getSecureHttpClient. It then sends the request assembled by
 * createQueryRequest. The public constructor fixes TLS 1.2; the package-private one takes a
 * TlsConfiguration, which may be null.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import com.honeywell.sentience.cloud.platform.ISystemAuthClient;
import com.honeywell.sentience.cloud.platform.apiclient.ApiClient;
import com.honeywell.sentience.cloud.platform.apiclient.ApiException;
import com.honeywell.sentience.cloud.platform.apiclient.ApiResponse;
import com.honeywell.sentience.cloud.platform.apiclient.UpdatesQueryApi;
import com.honeywell.sentience.global.iot.apiclient.models.WebApiAssetUpdateRequest;
import com.honeywell.sentience.cloud.platform.apiclient.WebApiAssetUpdateResponse;
import com.honeywell.sentience.global.iot.apiclient.models.WebApiUpdateQueryRequest;
import com.honeywell.sentience.common.SentienceTlsProtocolType;
import com.honeywell.sentience.common.TlsConfiguration;
import com.honeywell.sentience.firmwaremanagement.AssetDetails;
import com.honeywell.sentience.firmwaremanagement.AssetMetaData;
import com.honeywell.sentience.firmwaremanagement.IFirmwareQueryClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

class SentienceQueryClient implements IFirmwareQueryClient {

    private OkHttpClient mHttpClient;

    private ApiClient mApiClient = new ApiClient();

    private ISystemAuthClient mAuthClient;

    private String mBasePath;

    private String mSystemType;

    /**
     * Drives the ConnectionSpec in getSecureHttpClient; null means the HTTP client is used without
     * TLS restrictions.
     */
    private TlsConfiguration mTlsConfiguration;

    public SentienceQueryClient(
            OkHttpClient httpClient,
            ISystemAuthClient authenticationClient,
            String queryClientBasePath,
            String systemType) {
        this.mAuthClient = authenticationClient;
        this.mHttpClient = httpClient;
        this.mBasePath = queryClientBasePath;
        this.mSystemType = systemType;
        this.mTlsConfiguration = new TlsConfiguration();
        this.mTlsConfiguration.setTlsProtocolType(SentienceTlsProtocolType.TLS_1_2);
    }

    SentienceQueryClient(
        OkHttpClient httpClient,
        ISystemAuthClient authenticationClient,
        String queryClientBasePath,
        String systemType,
        TlsConfiguration tlsConfiguration) {
        this.mAuthClient = authenticationClient;
        this.mHttpClient = httpClient;
        this.mBasePath = queryClientBasePath;
        this.mSystemType = systemType;
        this.mTlsConfiguration = tlsConfiguration;
    }

    @Override
    public List<AssetMetaData> queryForFirmwareUpdate(AssetDetails[] assetToCheckForUpdate) throws ApiException, NullPointerException {

        // The JWT must already be available from the auth client; a null token stops the call with
        // a NullPointerException carrying the message below, before any request is built.
        String jwtToken = mAuthClient.getJwtToken().getIdentityJwt();

        Objects.requireNonNull(jwtToken, "Failed to get JWT token. Please ensure Sas token is already received");

        List<AssetMetaData> result = new ArrayList<AssetMetaData>();

        // A new ApiClient is built for each query, so the Authorization header carries the token
        // fetched above; the mApiClient field is not involved.
        ApiClient apiClient = new ApiClient();

        // create API definition
        apiClient.setHttpClient(getSecureHttpClient(mHttpClient != null ? mHttpClient : new OkHttpClient()));
        apiClient.setBasePath(mBasePath);
        apiClient.addDefaultHeader("Authorization", "Bearer " + jwtToken);

        WebApiUpdateQueryRequest querRequest = createQueryRequest(assetToCheckForUpdate);
        UpdatesQueryApi updatesQueryApi = new UpdatesQueryApi();
        updatesQueryApi.setApiClient(apiClient);
        // An ApiException from this call is not caught here and reaches the caller.
        ApiResponse<List<WebApiAssetUpdateResponse>> apiResponse = updatesQueryApi.updatesQueryGetFirmwareUpdateWithHttpInfo(querRequest);
        List<WebApiAssetUpdateResponse> assetInfos = apiResponse.getData();

        // A null or empty answer means no updates and gives an empty list rather than null.
        if ((assetInfos == null) || (assetInfos.isEmpty() == true)) {
            return result;
        }

        List<WebApiAssetUpdateResponse> response = assetInfos;

        // Results keep the service's order; each entry's asset name, new version, download URL and
        // verification code go into one AssetMetaData.
        for (int i = 0; i < response.size(); i++) {
            WebApiAssetUpdateResponse firmwareUpdateInfo = response.get(i);

            String newAssetVersion = firmwareUpdateInfo.getNewVersion();
            String downloadUrl = firmwareUpdateInfo.getDownloadUrl();

            AssetMetaData metaData = new AssetMetaData(firmwareUpdateInfo.getAssetName(), newAssetVersion, downloadUrl, firmwareUpdateInfo.getVerificationCode());
            result.add(metaData);
        }
        return result;
    }

    /**
     * Builds one request entry per asset from its name and current version, plus the device type
     * from mSystemType; an empty array yields a request with no assets.
     */
    private WebApiUpdateQueryRequest createQueryRequest(AssetDetails[] asset) {

        List<WebApiAssetUpdateRequest> currentAssets = new ArrayList<>();
        WebApiUpdateQueryRequest updateQueryRequest = new WebApiUpdateQueryRequest();

        for (AssetDetails assetDetails : asset) {
            WebApiAssetUpdateRequest webApiAssetUpdateRequest = new WebApiAssetUpdateRequest();
            webApiAssetUpdateRequest.setAssetName(assetDetails.GetAssetName());
            webApiAssetUpdateRequest.setCurrentVersion(assetDetails.GetAssetCurrentVersion());
            currentAssets.add(webApiAssetUpdateRequest);
        }

        updateQueryRequest.deviceType(mSystemType);
        updateQueryRequest.setCurrentAssets(currentAssets);

        return updateQueryRequest;
    }

    private void setHttpClient(OkHttpClient mHttpClient, String sasToken){
    }

    private OkHttpClient getSecureHttpClient(OkHttpClient httpClient) {
        // The package-private constructor may be given no configuration; the client is used as is.
        if (mTlsConfiguration == null) {
            return httpClient;
        }
        // The configured protocol type is mapped to an OkHttp TlsVersion, for example TLS_1_2 when
        // the public constructor was used.
        TlsVersion tlsverison = TlsConfiguration.getTlsVersion(mTlsConfiguration.getTlsProtocolType());

        // Starts from OkHttp's MODERN_TLS spec but limits it to that single TLS version and the
        // configuration's preferred TLS 1.2 cipher suites.
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(tlsverison)
                .cipherSuites(mTlsConfiguration.GetTls12PreferredCipherSuites())
                .build();

        // newBuilder derives a client that keeps the given client's other settings; CLEARTEXT is
        // listed as well, so a plain http base path is still accepted.
        return httpClient.newBuilder()
                .connectionSpecs(Arrays.asList(spec, ConnectionSpec.CLEARTEXT))
                .build();
    }
}
