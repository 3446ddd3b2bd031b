package com.honeywell.sentience.cloud.platform.apiclient;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends JSON requests to the platform web API over OkHttp and decodes the JSON answers with Gson.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String basePath = "";
    private OkHttpClient httpClient = new OkHttpClient();
    private final Map<String, String> defaultHeaderMap = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    public ApiClient setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    public ApiClient addDefaultHeader(String key, String value) {
        defaultHeaderMap.put(key, value);
        return this;
    }

    /**
     * POSTs the body as JSON to the base path joined with path. A status outside 2xx throws.
     */
    public <T> ApiResponse<T> post(String path, Object body, Type returnType) throws ApiException {
        String url = basePath.endsWith("/") ? basePath + path : basePath + "/" + path;
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, body == null ? "" : gson.toJson(body)));
        for (Map.Entry<String, String> header : defaultHeaderMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        try (Response response = httpClient.newCall(builder.build()).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new ApiException(response.code(), response.message(), text);
            }
            T data = (text.isEmpty() || returnType == null) ? null : gson.<T>fromJson(text, returnType);
            return new ApiResponse<>(response.code(), data);
        } catch (IOException | RuntimeException e) {
            throw new ApiException(e);
        }
    }
}
