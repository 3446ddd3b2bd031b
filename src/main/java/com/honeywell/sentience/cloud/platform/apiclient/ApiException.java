package com.honeywell.sentience.cloud.platform.apiclient;

/**
 * Thrown when a request to the platform web API fails or is answered with an error status.
 */
public class ApiException extends Exception {
    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(int code, String message, String responseBody) {
        super(code + " " + message + ": " + responseBody);
    }
}
