/*
 * Defines the integer result codes the API layer reports and maps a Volley failure to one of them.
 * Codes other than RESULT_OK and RESULT_UNKNOWN are offsets from PUBLIC_BASE, which keeps them
 * well above the HTTP status range where RESULT_OK reuses 200; for instance RESULT_SUCCESS is
 * 98282 and RESULT_VOLLEY_PARSE_ERROR is 98295.
 */
package com.honeywell.tools.honeywellsinapsapi.sinapsapi;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

@SuppressWarnings("unused")
public abstract class SinapsApi extends RequestQueueFactory {
    private static final int PUBLIC_BASE = 98281;

    protected static final boolean DBG = false;
    protected static final boolean DBG_DETAIL = false;

    public static final int RESULT_UNKNOWN = -1;
    public static final int RESULT_OK = 200;
    public static final int RESULT_SUCCESS = PUBLIC_BASE + 1;
    public static final int RESULT_TIMEOUT = PUBLIC_BASE + 2;
    public static final int RESULT_JSON_EXCEPTION = PUBLIC_BASE + 3;
    public static final int RESULT_INVALID_PARAMETER = PUBLIC_BASE + 4;
    public static final int RESULT_SIGN_TOKEN_FAILED = PUBLIC_BASE + 5;
    public static final int RESULT_COUNTDOWN_LATCH_FAILED = PUBLIC_BASE + 6;    // countdown latch failed
    public static final int RESULT_CREATE_JSON_OBJECT_REQUEST_FAILED = PUBLIC_BASE + 7;

    public static final int RESULT_VOLLEY_TIMEOUT = PUBLIC_BASE + 8;
    public static final int RESULT_VOLLEY_CLIENT_ERROR = PUBLIC_BASE + 9;
    public static final int RESULT_VOLLEY_NO_CONNECTION = PUBLIC_BASE + 10;
    public static final int RESULT_VOLLEY_AUTH_ERROR = PUBLIC_BASE + 11;
    public static final int RESULT_VOLLEY_SERVER_ERROR = PUBLIC_BASE + 12;
    public static final int RESULT_VOLLEY_NETWORK_ERROR = PUBLIC_BASE + 13;
    public static final int RESULT_VOLLEY_PARSE_ERROR = PUBLIC_BASE + 14;

    /**
     * The checks put subclasses before their Volley parents: ClientError extends ServerError and
     * NoConnectionError extends NetworkError, so swapping those checks would report a client error
     * as a server error or a missing connection as a network error. A null error, or any other
     * VolleyError type, gives RESULT_UNKNOWN.
     */
    protected int resultFromVolleyError(VolleyError error) {
        int result = RESULT_UNKNOWN;

        if (error instanceof TimeoutError) {
            result = RESULT_VOLLEY_TIMEOUT;
        } else if (error instanceof ClientError) {
            result = RESULT_VOLLEY_CLIENT_ERROR;
        } else if (error instanceof NoConnectionError) {
            result = RESULT_VOLLEY_NO_CONNECTION;
        } else if (error instanceof AuthFailureError) {
            result = RESULT_VOLLEY_AUTH_ERROR;
        } else if (error instanceof ServerError) {
            result = RESULT_VOLLEY_SERVER_ERROR;
        } else if (error instanceof NetworkError) {
            result = RESULT_VOLLEY_NETWORK_ERROR;
        } else if (error instanceof ParseError) {
            result = RESULT_VOLLEY_PARSE_ERROR;
        }

        return result;
    }

}
