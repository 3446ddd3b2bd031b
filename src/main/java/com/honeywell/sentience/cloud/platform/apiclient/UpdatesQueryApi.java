package com.honeywell.sentience.cloud.platform.apiclient;

import com.google.gson.reflect.TypeToken;
import com.honeywell.sentience.global.iot.apiclient.models.WebApiUpdateQueryRequest;

import java.util.List;

/**
 * The firmware update query endpoint of the update service.
 */
public class UpdatesQueryApi {
    private ApiClient apiClient = new ApiClient();

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiResponse<List<WebApiAssetUpdateResponse>> updatesQueryGetFirmwareUpdateWithHttpInfo(WebApiUpdateQueryRequest request) throws ApiException {
        return apiClient.post("api/UpdatesQuery/GetFirmwareUpdate", request,
                new TypeToken<List<WebApiAssetUpdateResponse>>() {}.getType());
    }
}
