package com.honeywell.sentience.cloud.platform.apiclient;

/**
 * Thrown when a request to the platform web API fails or is answered with an error status.
 */
public class ApiException extends Exception {
    private int code = 0;
    private String responseBody = null;

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(int code, String message, String responseBody) {
        super(message);
        this.code = code;
        this.responseBody = responseBody;
    }

    public int getCode() {
        return code;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
