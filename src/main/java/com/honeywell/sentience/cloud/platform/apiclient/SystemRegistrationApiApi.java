package com.honeywell.sentience.cloud.platform.apiclient;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The registration endpoint: the caller's bearer JWT names the system; the answer lists its
 * connection details (200) or says they are still pending (202).
 */
public class SystemRegistrationApiApi {
    private final ApiClient apiClient;

    public SystemRegistrationApiApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiResponse<List<WebApiSystemConnectionDetailResponse>> systemRegistrationApiRegisterWithHttpInfo() throws ApiException {
        return apiClient.post("api/SystemRegistrationApi/Register", null,
                new TypeToken<List<WebApiSystemConnectionDetailResponse>>() {}.getType());
    }
}
