/*
 * Obtains access tokens from an auth endpoint by POSTing a signed device identity with Volley,
 * then blocks the calling thread until a response listener releases a CountDownLatch or 20 seconds
 * pass. The public static methods each hold one of three locks for the whole call and build a
 * fresh AuthApiImpl, whose fields carry the status code and token from the Volley callbacks back
 * to the waiting thread. Tokens are cached through AuthSharedPrefUtils, and a cached token that
 * passes the validity check is returned without any network call. The FTA flow first gets a tenant
 * token through getAuthToken, then exchanges it for a map holding "systemguid" and "authtoken".
 * Results are (status, value) pairs: RESULT_SUCCESS, an IConstants failure code, an HTTP status,
 * or -1.
 */
package com.honeywell.tools.honeywellsinapsapi.sinapsapi.authapi;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.honeywellsinapsapi.common.util.AuthSharedPrefUtils;
import com.honeywell.tools.honeywellsinapsapi.common.util.CloudKeysUtils;
import com.honeywell.tools.honeywellsinapsapi.common.util.OSAbstractors;
import com.honeywell.tools.honeywellsinapsapi.constants.IConstants;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.JsonObjectRequestForSinapsApi;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.SinapsApi;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Non-instantiable facade; because each lock is held across the blocking network wait, later
 * callers of the same kind wait and then usually find the token the first caller cached.
 */
public final class AuthApi {

    /**
     * Guards both getAuthToken overloads; the FTA flow also takes it while already holding
     * GET_SASTOKEN_FOR_SINAPS_LOCK, so those two are always acquired in that order.
     */
    private static final Object GET_AUTH_TOKEN_LOCK = new Object();
    /**
     * Kept separate so global-token requests never wait behind tenant-token requests.
     */
    private static final Object GET_GLOBAL_AUTH_TOKEN_LOCK = new Object();
    private static final Object GET_SASTOKEN_FOR_SINAPS_LOCK = new Object();

    private AuthApi() {

    }

    /**
     * Returns (status, token); a valid cached token comes back as RESULT_SUCCESS with no request
     * sent.
     */
    public static Pair<Integer, String> getAuthToken(String baseUrl, String sdkPublicKey, String apiKey) {
        synchronized (GET_AUTH_TOKEN_LOCK) {
            return new AuthApiImpl().getAuthToken(baseUrl, sdkPublicKey, apiKey);
        }
    }

    /**
     * Any refreshMethodOptions other than 1 behaves like the three-argument overload; clearing
     * inside the same lock means no other getAuthToken caller can read the old token between the
     * clear and the new fetch.
     */
    public static Pair<Integer, String> getAuthToken(String baseUrl, String sdkPublicKey, String apiKey, int refreshMethodOptions) {
        synchronized (GET_AUTH_TOKEN_LOCK) {
            // option 1 clears the cached token before requesting a new one
            if (refreshMethodOptions == 1) {
                final AuthSharedPrefUtils utils = AuthSharedPrefUtils.get(HoneywellSinapsApi.getApplicationContext());
                if (utils != null) {
                    utils.putAuthToken("");
                }
            }
            return new AuthApiImpl().getAuthToken(baseUrl, sdkPublicKey, apiKey);
        }
    }

    /**
     * Same blocking pattern as getAuthToken, but it reads and writes the separate global token
     * cache.
     */
    public static Pair<Integer, String> getGlobalAuthToken(String baseUrl, String sdkPublicKey, String apiKey) {
        synchronized(GET_GLOBAL_AUTH_TOKEN_LOCK) {
            return new AuthApiImpl().getGlobalAuthToken(baseUrl, sdkPublicKey, apiKey);
        }
    }

    /**
     * On success the map holds "systemguid" and "authtoken"; on failure it holds the single entry
     * "" to "".
     */
    public static Pair<Integer, ArrayMap<String, String>> getAuthTokenForFTA(String baseUrl, String sdkPublicKey, String apiKey, String clientType) {
        synchronized (GET_SASTOKEN_FOR_SINAPS_LOCK) {
            return new AuthApiImpl().getAuthTokenForFTA(baseUrl, sdkPublicKey, apiKey, clientType);
        }
    }

    /**
     * One instance per call, so the result fields below are written by that call's Volley listener
     * and read only by the thread waiting on its latch.
     */
    private static class AuthApiImpl extends SinapsApi implements IConstants {

        /**
         * Appended to baseUrl with no separator: a baseUrl of "base/" yields "base/api/auth", but
         * "base" yields "baseapi/auth", so baseUrl must end with a slash.
         */
        private static final String API_AUTH_ENDPOINT = "api/auth";

        private String mToken;
        /**
         * -1 marks that no result has arrived yet or that a response lacked "accessToken".
         */
        private Integer mTokenStatusCode;

        private String mGlobalToken;
        private Integer mGlobalTokenStatusCode;

        /**
         * Set to a fresh map by a successful FTA response and otherwise pointed at mEmptyMap;
         * stays null if an FTA call returns before any listener runs.
         */
        private ArrayMap<String, String> mResultMap;
        private Integer mSasTokenStatusCode;
        /**
         * Shared failure value containing one "" to "" entry, so FTA callers never get a null or
         * size-zero map back.
         */
        private ArrayMap<String, String> mEmptyMap;

        AuthApiImpl() {
        }

        /**
         * Order is: validate baseUrl, try the cache, build the request, send, wait on the latch,
         * then persist the result.
         */
        Pair<Integer, String> getAuthToken(String baseUrl, String sdkPublicKey, String apiKey) {
            CountDownLatch countDownLatch;
            RequestQueue requestQueue = null;
            JsonObjectRequestForSinapsApi jsonObjectRequest = null;
            if (TextUtils.isEmpty(baseUrl)) {
                return new Pair<>(RESULT_INVALID_PARAMETER, "");
            }
            // check if we have token in shared preferences
            final AuthSharedPrefUtils utils = AuthSharedPrefUtils.get(HoneywellSinapsApi.getApplicationContext());
            if (utils != null) {
                Timber.d("object not null");
                String authToken = utils.getAuthToken();
                Timber.d("Tenant token loaded");
                // Get from shared preferences
                if (utils.isAuthTokenValid(authToken)) {
                    return new Pair<>(RESULT_SUCCESS, authToken);
                }
            }

            // init
            mToken = "";
            mTokenStatusCode = -1;
            try {
                // Count of 1 because exactly one of the two listeners runs per request and counts
                // it down.
                countDownLatch = new CountDownLatch(1);
                jsonObjectRequest = getAuthTokenInner(baseUrl, apiKey, countDownLatch);
                if (jsonObjectRequest == null) {
                    // getAuthTokenInner already stored the reason, RESULT_SIGN_TOKEN_FAILED or
                    // RESULT_JSON_EXCEPTION, in mTokenStatusCode.
                    return new Pair<>(mTokenStatusCode, "");
                }
                requestQueue = makeRequestQueueWithPublicKey(sdkPublicKey);
                requestQueue.add(jsonObjectRequest);
                // wait for 20 seconds for valid auth token
                if (!countDownLatch.await(20, TimeUnit.SECONDS)) {
                    jsonObjectRequest.cancel();
                    requestQueue.cancelAll(jsonObjectRequest.getTag());
                    return new Pair<>(RESULT_TIMEOUT, "");
                }

            } catch (IllegalStateException ie) {
                Timber.e(ie);
                mToken = "";
                mTokenStatusCode = RESULT_CREATE_JSON_OBJECT_REQUEST_FAILED;
            } catch (InterruptedException ie) {
                // Re-sets the interrupt flag that await cleared, so callers up the stack can still
                // see the interruption.
                Thread.currentThread().interrupt();
                jsonObjectRequest.cancel();
                requestQueue.cancelAll(jsonObjectRequest.getTag());
                mToken = "";
                mTokenStatusCode = RESULT_COUNTDOWN_LATCH_FAILED;
            }
            // Persist auth token in preferences
            if (utils != null) {
                if (utils.isAuthTokenValid(mToken)) {
                    utils.putAuthToken(mToken);
                } else {
                    utils.putAuthToken("");
                }
            }
            // Reading the fields here is safe across threads: a countDown happens-before the await
            // that it releases returns.
            return new Pair<>(mTokenStatusCode, mToken);
        }

        /**
         * Builds the request, or returns null after recording the failure in mTokenStatusCode; the
         * listeners write only this instance's tenant-token fields.
         */
        JsonObjectRequestForSinapsApi getAuthTokenInner(String baseUrl, final String apiKey, final CountDownLatch countDownLatch) {
            // The identity is model and serial joined by an underscore, e.g. model "M1" and serial
            // "S9" give "M1_S9"; the same string goes into the x-device-serial header.
            String serialNumber = String.format(Locale.US, "%s_%s", Build.MODEL, OSAbstractors.getSerialNumber(this));
            final String accessTokenSign = new CloudKeysUtils().sign(this, serialNumber);
            // An empty signature is treated as a signing failure, so no request is built.
            if (accessTokenSign.equals("")) {
                mTokenStatusCode = RESULT_SIGN_TOKEN_FAILED;
                return null;
            }
            // request body with the signed device serial
            final JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("grantType", "authorization_code");
                requestBody.put("accessToken", accessTokenSign);
                requestBody.put("clientType", "DEVICEAPP");
            } catch (JSONException je) {
                Timber.e(je);
                mTokenStatusCode = RESULT_JSON_EXCEPTION;
                return null;
            }
            // Dynamic URL
            String url = String.format(Locale.US, "%s%s", baseUrl, API_AUTH_ENDPOINT);
            // create the request
            JsonObjectRequestForSinapsApi.Builder builder = new JsonObjectRequestForSinapsApi.Builder();
            // POST with the given body; the tag lets the timeout path cancel every queued request
            // with this tag.
            builder.addMethod(Request.Method.POST)
                    .addUrl(url)
                    .addRetryTimeout((int) TimeUnit.SECONDS.toMillis(15))
                    .addJSONObject(requestBody)
                    .addTag(API_AUTH_ENDPOINT)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("x-device-serial", serialNumber)

                    .addResponseListener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Fields are reset first so a response without "accessToken" ends as
                            // status -1 with an empty token.
                            Timber.d("onResponse");
                            try {
                                mToken = "";
                                mTokenStatusCode = -1;
                                if (response.has("accessToken")) {
                                    mTokenStatusCode = RESULT_SUCCESS;
                                    mToken = response.getString("accessToken");
                                }
                            } catch (JSONException je) {
                                Timber.e(je);
                                mToken = "";
                                mTokenStatusCode = RESULT_JSON_EXCEPTION;
                            } finally {
                                // In finally so the latch is released even if reading the token
                                // throws, sparing the caller the full 20-second wait.
                                countDownLatch.countDown();
                            }
                        }
                    })
                    .addErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Status becomes the HTTP code when the server replied, e.g. 401, or
                            // stays -1 when there was no response at all.
                            Timber.e(error, "VolleyError");
                            mTokenStatusCode = -1;
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null) {
                                mTokenStatusCode = networkResponse.statusCode;
                            }
                            mToken = "";
                            countDownLatch.countDown();
                        }
                    });
            // add api key
            if (!TextUtils.isEmpty(apiKey)) {
                // The apikey header is optional here, unlike the FTA request, which always sends
                // it.
                builder.addHeader("apikey", apiKey);
            }

            return builder.build();
        }

        /**
         * Same flow as getAuthToken, but it uses the global token cache and the "GDEVICEAPP"
         * client type.
         */
        Pair<Integer, String> getGlobalAuthToken(String baseUrl, String sdkPublicKey, String apiKey) {
            CountDownLatch countDownLatch;
            RequestQueue requestQueue = null;
            JsonObjectRequestForSinapsApi jsonObjectRequest = null;
            if (TextUtils.isEmpty(baseUrl)) {
                return new Pair<>(RESULT_INVALID_PARAMETER, "");
            }
            // check if we have token in shared preferences
            final AuthSharedPrefUtils utils = AuthSharedPrefUtils.get(HoneywellSinapsApi.getApplicationContext());
            if (utils != null) {
                Timber.d("object not null");
                String authToken = utils.getGlobalAuthToken();
                // Get from shared preferences
                if (utils.isAuthTokenValid(authToken)) {
                    return new Pair<>(RESULT_SUCCESS, authToken);
                }
            }

            // init
            mGlobalToken = "";
            mGlobalTokenStatusCode = -1;

            try {
                countDownLatch = new CountDownLatch(1);
                jsonObjectRequest = getGlobalAuthTokenInner(baseUrl, apiKey, countDownLatch);
                if (jsonObjectRequest == null) {
                    return new Pair<>(mGlobalTokenStatusCode, "");
                }
                requestQueue = makeRequestQueueWithPublicKey(sdkPublicKey);
                requestQueue.add(jsonObjectRequest);
                // wait for 20 seconds for valid auth token
                if (!countDownLatch.await(20, TimeUnit.SECONDS)) {
                    jsonObjectRequest.cancel();
                    requestQueue.cancelAll(jsonObjectRequest.getTag());
                    return new Pair<>(RESULT_TIMEOUT, "");
                }

            } catch (IllegalStateException ie) {
                Timber.e(ie);
                mGlobalToken = "";
                mGlobalTokenStatusCode = RESULT_CREATE_JSON_OBJECT_REQUEST_FAILED;
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                jsonObjectRequest.cancel();
                requestQueue.cancelAll(jsonObjectRequest.getTag());
                mGlobalToken = "";
                mGlobalTokenStatusCode = RESULT_COUNTDOWN_LATCH_FAILED;
            }
            // Persist auth token in preferences
            if (utils != null) {
                // Unlike getAuthToken, the value is saved without a validity check, so a failed
                // fetch stores "".
                utils.putGlobalAuthToken(mGlobalToken);
            }
            return new Pair<>(mGlobalTokenStatusCode, mGlobalToken);
        }

        /**
         * Identical to getAuthTokenInner except for the clientType value and the fields its
         * listeners write.
         */
        JsonObjectRequestForSinapsApi getGlobalAuthTokenInner(String baseUrl, final String apiKey, final CountDownLatch countDownLatch) {
            String serialNumber = String.format(Locale.US, "%s_%s", Build.MODEL, OSAbstractors.getSerialNumber(this));
            final String accessTokenSign = new CloudKeysUtils().sign(this, serialNumber);
            if (accessTokenSign.equals("")) {
                mGlobalTokenStatusCode = RESULT_SIGN_TOKEN_FAILED;
                return null;
            }
            // request body with the signed device serial
            final JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("grantType", "authorization_code");
                requestBody.put("accessToken", accessTokenSign);
                requestBody.put("clientType", "GDEVICEAPP");
            } catch (JSONException je) {
                Timber.e(je);
                mGlobalTokenStatusCode = RESULT_JSON_EXCEPTION;
                return null;
            }
            // Dynamic URL
            String url = String.format(Locale.US, "%s%s", baseUrl, API_AUTH_ENDPOINT);
            // create the request
            JsonObjectRequestForSinapsApi.Builder builder = new JsonObjectRequestForSinapsApi.Builder();
            builder.addMethod(Request.Method.POST)
                    .addUrl(url)
                    .addRetryTimeout((int) TimeUnit.SECONDS.toMillis(15))
                    .addJSONObject(requestBody)
                    .addTag(API_AUTH_ENDPOINT)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("x-device-serial", serialNumber)

                    .addResponseListener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                mGlobalToken = "";
                                mGlobalTokenStatusCode = -1;
                                if (response.has("accessToken")) {
                                    mGlobalTokenStatusCode = RESULT_SUCCESS;
                                    mGlobalToken = response.getString("accessToken");
                                }
                            } catch (JSONException je) {
                                Timber.e(je);
                                mGlobalToken = "";
                                mGlobalTokenStatusCode = RESULT_JSON_EXCEPTION;
                            } finally {
                                countDownLatch.countDown();
                            }
                        }
                    })
                    .addErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Timber.e(error, "VolleyError");
                            mGlobalTokenStatusCode = -1;
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null) {
                                mGlobalTokenStatusCode = networkResponse.statusCode;
                            }
                            mGlobalToken = "";
                            countDownLatch.countDown();
                        }
                    });
            // add api key
            if (!TextUtils.isEmpty(apiKey)) {
                builder.addHeader("apikey", apiKey);
            }

            return builder.build();
        }

        /**
         * Needs a tenant token first, so each call can make up to two network requests, each
         * waiting up to 20 seconds.
         */
        Pair<Integer, ArrayMap<String, String>> getAuthTokenForFTA(String baseUrl, String sdkPublicKey, String apiKey, String strClientType) {
            CountDownLatch countDownLatch;
            RequestQueue requestQueue = null;
            JsonObjectRequestForSinapsApi jsonObjectRequest = null;

            // init
            mSasTokenStatusCode = -1;
            // Built before validation so the invalid-parameter return already has the one-entry
            // failure map.
            mEmptyMap = new ArrayMap<>();
            mEmptyMap.put("", "");
            // Unlike the other flows, all four arguments are required, so the apikey header below
            // is never empty.
            if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(sdkPublicKey) || TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(strClientType)) {
                return new Pair<>(RESULT_INVALID_PARAMETER, mEmptyMap);
            }
            // check if we have token in shared preferences
            final Gson objGson = new Gson();
            final AuthSharedPrefUtils utils = AuthSharedPrefUtils.get(HoneywellSinapsApi.getApplicationContext());
            if (utils != null) {
                Timber.d("object not null");
                // The cache holds the result map serialized by Gson, the same form written on
                // success below.
                String strData = utils.getFTAToken();
                // Get from shared preferences
                if (!TextUtils.isEmpty(strData)) {
                    final TypeToken<ArrayMap<String, String>> token = new TypeToken<ArrayMap<String, String>>() {
                    };
                    final ArrayMap<String, String> objMap = objGson.fromJson(strData, token.getType());
                    final String strAuthToken = objMap.get("authtoken");
                    // The whole cached map is returned only when its "authtoken" entry is
                    // non-empty and passes isFTATokenValid.
                    if (!TextUtils.isEmpty(strAuthToken) && utils.isFTATokenValid(strAuthToken)) {
                        return new Pair<>(RESULT_SUCCESS, objMap);
                    }
                }
            }

            try {
                // Goes through the locked public method, so the tenant token may come from its
                // cache and is cached by it when fetched.
                final Pair<Integer, String> objPair = AuthApi.getAuthToken(baseUrl, sdkPublicKey, apiKey);
                if (objPair.second.equals("")) {
                    // The tenant failure code, e.g. RESULT_TIMEOUT or an HTTP status, is passed
                    // straight back to the FTA caller.
                    mSasTokenStatusCode = objPair.first;
                    return new Pair<>(mSasTokenStatusCode, mEmptyMap);
                }
                countDownLatch = new CountDownLatch(1);
                jsonObjectRequest = getAuthTokenForFTAInner(baseUrl, apiKey, objPair.second, strClientType, countDownLatch);
                if (jsonObjectRequest == null) {
                    // Only a JSON body failure returns null here; mSasTokenStatusCode then holds
                    // RESULT_JSON_EXCEPTION.
                    return new Pair<>(mSasTokenStatusCode, mEmptyMap);
                }
                requestQueue = makeRequestQueueWithPublicKey(sdkPublicKey);
                requestQueue.add(jsonObjectRequest);
                // wait for 20 seconds for valid auth token
                if (!countDownLatch.await(20, TimeUnit.SECONDS)) {
                    jsonObjectRequest.cancel();
                    requestQueue.cancelAll(jsonObjectRequest.getTag());
                    return new Pair<>(RESULT_TIMEOUT, mEmptyMap);
                }
            } catch (IllegalStateException ie) {
                Timber.e(ie);
                mResultMap = mEmptyMap;
                mSasTokenStatusCode = RESULT_CREATE_JSON_OBJECT_REQUEST_FAILED;
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                jsonObjectRequest.cancel();
                requestQueue.cancelAll(jsonObjectRequest.getTag());
                mResultMap = mEmptyMap;
                mSasTokenStatusCode = RESULT_COUNTDOWN_LATCH_FAILED;
            }
            // Persist auth token in preferences
            if (utils != null && mSasTokenStatusCode == RESULT_SUCCESS) {
                utils.putFTAToken(objGson.toJson(mResultMap));
            }
            return new Pair<>(mSasTokenStatusCode, mResultMap);
        }

        /**
         * The body carries the tenant access token, not a device signature, along with the
         * caller's client type.
         */
        JsonObjectRequestForSinapsApi getAuthTokenForFTAInner(String baseUrl, final String apiKey, final String strAccessToken,
                                                              final String strClientType, final CountDownLatch countDownLatch) {
            // request body with the tenant access token
            final JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("grantType", "authorization_code");
                requestBody.put("accessToken", strAccessToken);
                requestBody.put("clientType", strClientType);
            } catch (JSONException je) {
                Timber.e(je);
                mSasTokenStatusCode = RESULT_JSON_EXCEPTION;
                return null;
            }
            // Dynamic URL
            String url = String.format(Locale.US, "%s%s", baseUrl, API_AUTH_ENDPOINT);
            String serialNumber = String.format(Locale.US, "%s_%s", Build.MODEL, OSAbstractors.getSerialNumber(this));
            // create the request
            final JsonObjectRequestForSinapsApi.Builder builder = new JsonObjectRequestForSinapsApi.Builder();
            return builder.addMethod(Request.Method.POST)
                    .addUrl(url)
                    .addRetryTimeout((int) TimeUnit.SECONDS.toMillis(15))
                    .addJSONObject(requestBody)
                    .addTag(API_AUTH_ENDPOINT)
                    .addHeader("apikey", apiKey)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("x-device-serial", serialNumber)
                    .addResponseListener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                mResultMap = mEmptyMap;
                                mSasTokenStatusCode = -1;
                                // Both keys are required; "userName" is stored as "systemguid" and
                                // "accessToken" as "authtoken", the key checked on cache reads.
                                if (response.has("userName") && response.has("accessToken")) {
                                    mSasTokenStatusCode = RESULT_SUCCESS;
                                    mResultMap = new ArrayMap<>();
                                    mResultMap.put("systemguid", response.getString("userName"));
                                    mResultMap.put("authtoken", response.getString("accessToken"));
                                }
                            } catch (JSONException je) {
                                Timber.e(je);
                                mResultMap = mEmptyMap;
                                mSasTokenStatusCode = RESULT_JSON_EXCEPTION;
                            } finally {
                                countDownLatch.countDown();
                            }
                        }
                    })
                    .addErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Timber.e(error, "VolleyError");
                            // resultFromVolleyError from SinapsApi supplies the code when the
                            // error has no network response; an HTTP status replaces it when there
                            // is one.
                            mSasTokenStatusCode = resultFromVolleyError(error);
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null) {
                                mSasTokenStatusCode = networkResponse.statusCode;
                            }
                            mResultMap = mEmptyMap;
                            countDownLatch.countDown();
                        }
                    })
                    .build();
        }
    }
}
