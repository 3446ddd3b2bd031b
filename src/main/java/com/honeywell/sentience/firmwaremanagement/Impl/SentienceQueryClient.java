package com.honeywell.sentience.firmwaremanagement.Impl;

import com.honeywell.sentience.cloud.platform.ISystemAuthClient;
import com.honeywell.sentience.cloud.platform.apiclient.ApiClient;
import com.honeywell.sentience.cloud.platform.apiclient.ApiResponse;
import com.honeywell.sentience.cloud.platform.apiclient.UpdatesQueryApi;
import com.honeywell.sentience.global.iot.apiclient.models.WebApiAssetUpdateRequest;
import com.honeywell.sentience.cloud.platform.apiclient.WebApiAssetUpdateResponse;
import com.honeywell.sentience.global.iot.apiclient.models.WebApiUpdateQueryRequest;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.SentienceTlsProtocolType;
import com.honeywell.sentience.common.TlsConfiguration;
import com.honeywell.sentience.firmwaremanagement.AssetDetails;
import com.honeywell.sentience.firmwaremanagement.AssetMetaData;
import com.honeywell.sentience.firmwaremanagement.IFirmwareQueryClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

/**
 * Default Implementation of Firmware-QueryClient service.
 */
public class SentienceQueryClient implements IFirmwareQueryClient {

    private final ICcLogger logger;
    /**
     * One ApiClient is created per instance and reused by every query.
     */
    private ApiClient apiClient;
    private ISystemAuthClient _authClient;
    private final OkHttpClient _httpClient;
    private String _basePath;
    private TlsConfiguration _tlsConfiguration;

    /**
     * Create an Instance of the SentienceQuery Client with the default TLS Configuration.
     *
     * @param logger   Logger
     * @param _httpClient Http Client to make http requests.
     * @param _authClient Auth client to generate access token.
     * @param basePath Base URI
     */
    public SentienceQueryClient(ICcLogger logger, OkHttpClient _httpClient, ISystemAuthClient _authClient, String basePath) {
        this.logger = logger;
        apiClient = new ApiClient();
        this._authClient = _authClient;
        this._httpClient = _httpClient;
        this._basePath = basePath;
        _tlsConfiguration = new TlsConfiguration();
        // The four-argument constructor always pins TLS 1.2. Use the other constructor to choose a
        // different protocol.
        _tlsConfiguration.setTlsProtocolType(SentienceTlsProtocolType.TLS_1_2);
    }

    /**
     * The given configuration is stored as is. A null one is not rejected here and only fails when
     * getSecureHttpClient reads it during a query.
     */
    public SentienceQueryClient(ICcLogger logger, OkHttpClient _httpClient, ISystemAuthClient _authClient, String basePath, TlsConfiguration tlsConfiguration) {
        this.logger = logger;
        apiClient = new ApiClient();
        this._authClient = _authClient;
        this._httpClient = _httpClient;
        this._basePath = basePath;
        _tlsConfiguration = tlsConfiguration;
    }

    /**
     * Leveraging the WebApi Generated Stubs for query web request.
     *
     * @param assetsToBeQueried Assets that need to be queried for firmware updates.
     * @return List of Metadata of the assets who has newer version, or null if none has an update.
     * @throws Exception if the JWT token is missing or the web request fails.
     */
    @Override
    public List<AssetMetaData> queryForFirmwareUpdate(AssetDetails[] assetsToBeQueried) throws Exception {
        logger.LogInfoEnter();
        List<AssetMetaData> assetMetaDataList = new ArrayList<AssetMetaData>();
        try {
            String jwtToken = _authClient.getJwtToken().getIdentityJwt();
            // A missing token is reported as a NullPointerException. It is thrown before the HTTP
            // client, base path or header are set.
            if (jwtToken==null) {
                String errorMessage = "Failed to get JWT token. Please Ensure Sas Token is Received already.";
                logger.LogError(errorMessage);
                throw new NullPointerException(errorMessage);
            }
            // The shared apiClient is reconfigured on every query, so each request carries the
            // token fetched by this same call rather than one from an earlier query.
            setHttpClient(getSecureHttpClient(this._httpClient), jwtToken);

            WebApiUpdateQueryRequest updateQueryRequest = createQueryRequest(assetsToBeQueried);
            UpdatesQueryApi apiInstance = new UpdatesQueryApi();
            apiInstance.setApiClient(apiClient);
            ApiResponse<List<WebApiAssetUpdateResponse>> apiUpdateQueryResponse = apiInstance.updatesQueryGetFirmwareUpdateWithHttpInfo(updateQueryRequest);
            List<WebApiAssetUpdateResponse> updateAssetList = apiUpdateQueryResponse.getData();

            // A null list and an empty list from the service are treated alike: both return null,
            // never an empty list, so callers must check for null.
            if (updateAssetList != null && !updateAssetList.isEmpty()) {
                for (int i = 0; i < updateAssetList.size(); i++) {
                    WebApiAssetUpdateResponse updateAsset = updateAssetList.get(i);
                    String version = updateAsset.getNewVersion();
                    String downloadUrl = updateAsset.getDownloadUrl();
                    // Fields are copied without checks, so null values from the response pass
                    // through. The result keeps the response order.
                    assetMetaDataList.add(new AssetMetaData(updateAsset.getAssetName(), version, downloadUrl, updateAsset.getVerificationCode()));
                }
                logger.LogInfoExit();
                return assetMetaDataList;
            }
            else
            {
                logger.LogInfo("No Firmware has update");
                return null;
            }
        } catch (Exception ex) {
            logger.LogError(ex.toString());
            throw ex;
        }

    }

    /**
     * Createa a Query Request WebApiStubs model
     *
     * @param assetDetailsList Assets that needs to be queried for firmware updates.
     * @return Web-API model.
     */
    private WebApiUpdateQueryRequest createQueryRequest(AssetDetails[] assetDetailsList) {
        logger.LogInfoEnter();
        List<WebApiAssetUpdateRequest> webApiAssetUpdateRequest = new ArrayList<WebApiAssetUpdateRequest>();
        WebApiUpdateQueryRequest updateQueryRequest = new WebApiUpdateQueryRequest();

        // One request entry is sent per asset, in array order. An empty array sends an empty list.
        // A null array or a null element throws here.
        for (AssetDetails asset : assetDetailsList) {
            WebApiAssetUpdateRequest assetUpdate = new WebApiAssetUpdateRequest();
            assetUpdate.setAssetName(asset.GetAssetName());
            assetUpdate.setCurrentVersion(asset.GetAssetCurrentVersion());
            webApiAssetUpdateRequest.add(assetUpdate);

        }
        updateQueryRequest.setCurrentAssets(webApiAssetUpdateRequest);
        logger.LogInfoExit();
        return updateQueryRequest;
    }

    /**
     * Setup passed Http Client and JWT token to the WebApi stubs
     *
     * @param httpClient OkHttp client.
     * @param jwtToken   JWT token.
     */
    private void setHttpClient(OkHttpClient httpClient, String jwtToken) {
        logger.LogInfoEnter();
        apiClient.setHttpClient(httpClient);
        apiClient.setBasePath(_basePath);
        // Every query reads the token again from the auth client.
        apiClient.addDefaultHeader("Authorization", "Bearer " + jwtToken);
        logger.LogInfoExit();
    }

    /**
     * Builds a connection spec with the configured TLS version and cipher suites and returns a
     * copy of the given Http Client that uses it.
     *
     * @param httpClient Http-Client to use.
     * @return an Http-Client that uses the configured connection spec for https.
     */
    private OkHttpClient getSecureHttpClient(OkHttpClient httpClient) {
        TlsVersion tlsVersion = TlsConfiguration.getTlsVersion(_tlsConfiguration.getTlsProtocolType());
        ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(tlsVersion)
                .cipherSuites(_tlsConfiguration.GetTls12PreferredCipherSuites())
                .build();
        return httpClient.newBuilder().connectionSpecs(Arrays.asList(cs, ConnectionSpec.CLEARTEXT)).build();
    }
}
