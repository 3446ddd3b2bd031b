package com.honeywell.sentience.cloud.platform.apiclient;

/**
 * The status code and the decoded body of one web API response.
 */
public class ApiResponse<T> {
    private final int statusCode;
    private final T data;

    public ApiResponse(int statusCode, T data) {
        this.statusCode = statusCode;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public T getData() {
        return data;
    }
}
