/*
 * Onboards a device to the cloud by sending one JSON request through Volley and blocking the
 * calling thread until a listener reports back or 190 seconds pass. The static entry point takes a
 * lock and hands a request method and a Bundle of tenant, token and registration values to a fresh
 * Onboarding instance. That instance checks the Bundle, turns it into a request body, builds the
 * request with listeners, queues it and waits on a one-count latch. The listeners turn the
 * server's statusCode, or the HTTP failure, into a success flag, a user message and a result code.
 * They store these in instance fields that the waiting thread reads once the latch opens.
 */
package com.honeywell.tools.honeywellsinapsapi.sinapsapi.onboarding.sentience;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.honeywellsinapsapi.common.util.AuthSharedPrefUtils;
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
 * Class for onboarding a device to Sentience
 */
public final class SentienceOnboarding {

    /**
     * Shared by every caller of onBoardDevice, so only one onboarding request runs at a time in
     * the process. Each attempt can block for up to 190 seconds, so a second caller may wait that
     * long before its own request starts.
     */
    private static final Object ONBOARD_DEVICE_LOCK = new Object();

    /**
     * Private so the class is only used through its static method.
     */
    private SentienceOnboarding() {
    }

    /**
     * On board device
     *
     * @param requestMethod       method used for onboarding request
     * @param onBoardingJSONObjectBundle tenant, authentication and registration details
     * @return Pair for onboard device (first item of Pair is onboard result and second
     * items of Pair Pair is Pair of notification string and api status code)
     */
    public static Pair<Boolean, Pair<String, String>> onBoardDevice(int requestMethod
            , final Bundle onBoardingJSONObjectBundle) {
        // The lock is held for the whole blocking call. A new Onboarding is built each time, so
        // the result fields start as null and false and no result carries over from an earlier
        // attempt.
        synchronized (ONBOARD_DEVICE_LOCK) {
            // The result is (success, (message, result code)). A Bundle that is rejected before
            // sending gives (false, ("", "")).
            return new Onboarding().onBoardDevicev2(requestMethod, onBoardingJSONObjectBundle);
        }
    }

    /**
     * Class used to onboard device to Cloud
     */
    private static class Onboarding extends SinapsApi
            implements IConstants, IOnBoarding, IOnBoardingErrors {

        /**
         * Path of the older onboarding call. It is appended directly to the region prefix and also
         * serves as that request's tag for cancelling it.
         */
        private static final String ONBOARDING_ENDPOINT_V1 =
                "api/deviceonboarding/onboarddevicesv1";

        /**
         * Path of the current call. POST requests get the tenant token id appended after a slash;
         * other methods use the path as is.
         */
        private static final String ONBOARDING_ENDPOINT_V2 =
                "api/deviceOnboarding/mobilegateways";

        /**
         * User-facing message set by a listener or by the exception handlers. It is null until one
         * of them runs and is replaced by "" before returning.
         */
        private String mNotificationString;
        /**
         * Server statusCode as text, an exception or Volley message, or "-1" for a v2 HTTP
         * failure.
         */
        private String mResultAsString;
        /**
         * Success flag written by the listeners. It stays false if no listener runs, such as after
         * an IllegalStateException.
         */
        private boolean mOnboardingResult;

        Onboarding() {
        }

        /**
         * Older form that takes its inputs as separate arguments and posts to the v1 endpoint. A
         * blank region or token, or a null body, returns (false, ("", "")) without any network
         * call. Its timeout code is "-3", where the Bundle-based form uses "-2".
         */
        @Deprecated
        Pair<Boolean, Pair<String, String>> onBoardDevice(String shortRegion, String tenantPublicKey,
                                                          String tenantId, String jwToken, JSONObject onBoardingJSONObject) {
            if (TextUtils.isEmpty(shortRegion) || TextUtils.isEmpty(jwToken) || onBoardingJSONObject == null) {
                return new Pair<>(false, new Pair<>("", ""));
            }
            //Initialize
            JsonObjectRequestForSinapsApi jsonObjectRequest = null;
            CountDownLatch countDownLatch;
            RequestQueue requestQueue = null;

            try {
                // One count is enough because whichever listener fires releases it once: the
                // response listener counts down in finally and the error listener at its end.
                countDownLatch = new CountDownLatch(1);
                jsonObjectRequest = onBoardDeviceInner(shortRegion, jwToken,
                        onBoardingJSONObject, countDownLatch);
                if (jsonObjectRequest == null) {
                    return new Pair<>(false, new Pair<>("", ""));
                }
                // The queue is made with the tenant public key only after the request is built, so
                // a failed build returns before any queue exists.
                requestQueue = makeRequestQueueWithPublicKey(tenantPublicKey);
                requestQueue.add(jsonObjectRequest);
                // Waits at most 190 seconds. CountDownLatch makes field writes done by a listener
                // before countDown visible here after await returns true.
                if (!countDownLatch.await(190L, TimeUnit.SECONDS)) {
                    // On timeout the request is cancelled both directly and by its tag so Volley
                    // does not deliver a late reply. The fields are then ignored in favour of a
                    // fixed timeout message.
                    jsonObjectRequest.cancel();
                    requestQueue.cancelAll(jsonObjectRequest.getTag());
                    return new Pair<>(false, new Pair<>(
                            "Send request timeout. Please wait 5 minutes and rescan.",
                            "-3"));
                }
            } catch (IllegalStateException e) {
                // The message and code stay null or keep whatever a listener already wrote; they
                // become "" below.
                Timber.e(e);
                mOnboardingResult = false;
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers further up still see it. The request and
                // queue are non-null here because await, the only call that throws this, runs
                // after both are assigned.
                Thread.currentThread().interrupt();
                Timber.e(e);
                jsonObjectRequest.cancel();
                requestQueue.cancelAll(jsonObjectRequest.getTag());
                mNotificationString = "Interrupt exception. Please wait 5 minutes and rescan.";
                mResultAsString = e.getMessage();
                mOnboardingResult = false;
            }
            // Null or empty values are normalised to "" so neither string in the returned Pair is
            // null.
            if (TextUtils.isEmpty(mNotificationString)) {
                mNotificationString = "";
            }
            if (TextUtils.isEmpty(mResultAsString)) {
                mResultAsString = "";
            }
            return new Pair<>(mOnboardingResult, new Pair<>(mNotificationString, mResultAsString));
        }

        JsonObjectRequestForSinapsApi onBoardDeviceInner(String shortRegion, String JWToken,
                                                         JSONObject onBoardingJSONObject,
                                                         final CountDownLatch countDownLatch) {
            JsonObjectRequestForSinapsApi.Builder jsonObjBuilder;
            String endPoint;
            endPoint = String.format(Locale.US, "%s%s", shortRegion, ONBOARDING_ENDPOINT_V1);
            jsonObjBuilder = new JsonObjectRequestForSinapsApi.Builder();
            jsonObjBuilder.addMethod(Request.Method.POST)
                    .addUrl(endPoint)
                    .addJSONObject(onBoardingJSONObject)
                    .addTag(ONBOARDING_ENDPOINT_V1)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + JWToken)
                    .addResponseListener(new Response.Listener<JSONObject>() {
                        @SuppressLint("LogNotTimber")
                        @Override
                        public void onResponse(JSONObject response) {

                            Timber.d("onResponse");

                            try {
                                Timber.d("description is: %s",
                                        response.has("description") ? response.getString("description") : "");
                                // Reset before reading so a reply without statusCode leaves ""
                                // rather than null.
                                mResultAsString = "";
                                if (response.has("statusCode")) {
                                    mResultAsString = response.getString("statusCode");
                                }
                                Timber.d("mResultAsString is: %s", mResultAsString);
                                // A missing or empty statusCode is reported as a malformed reply
                                // rather than mapped to a failure code.
                                if (!TextUtils.isEmpty(mResultAsString)) {
                                    // Maps the v1 status code to a message and a flag. Only "2",
                                    // "5", "16" and "17" count as success, and any code not listed
                                    // becomes "Unknown error.". For example, a reply with
                                    // statusCode "5" makes the caller return (true, ("Device is
                                    // already onboard.", "5")).
                                    switch (mResultAsString) {
                                        case "1":
                                            mNotificationString = "Registration success, provisioning failed.";
                                            mOnboardingResult = false;
                                            break;
                                        case "2":
                                            mNotificationString = "Device onboard successfully.";
                                            mOnboardingResult = true;
                                            break;
                                        case "3":
                                        case "-1":
                                        case "4":
                                            mNotificationString = "Device onboarding failed.";
                                            mOnboardingResult = false;
                                            break;
                                        case "5":
                                            mNotificationString = "Device is already onboard.";
                                            mOnboardingResult = true;
                                            break;
                                        case "0":
                                            mNotificationString = "QR code is invalid. Please contact your administrator.";
                                            mOnboardingResult = false;
                                            break;
                                        case "6":
                                            mNotificationString = "QR code expired. Please contact your administrator.";
                                            mOnboardingResult = false;
                                            break;
                                        case "15":
                                            mNotificationString = "Key mismatch. Please contact your administrator.";
                                            mOnboardingResult = false;
                                            break;
                                        case "19":
                                            mNotificationString = "License limit reached.";
                                            mOnboardingResult = false;
                                            break;
                                        case "20":
                                            mNotificationString = "Invalid license.";
                                            mOnboardingResult = false;
                                            break;
                                        case "16":
                                            mNotificationString = "Successfully created.";
                                            mOnboardingResult = true;
                                            break;
                                        case "17":
                                            mNotificationString = "Moved to new site.";
                                            mOnboardingResult = true;
                                            break;
                                        case "11":
                                            mNotificationString = "Invalid role. Please contact your administrator.";
                                            mOnboardingResult = false;
                                            break;
                                        case "12":
                                            mNotificationString = "Temporary role expired.";
                                            mOnboardingResult = false;
                                            break;
                                        case "13":
                                            mNotificationString = "Temporary role - reached device limit.";
                                            mOnboardingResult = false;
                                            break;
                                        case "18":
                                            mNotificationString = "Not allowed to move device from site to site.";
                                            mOnboardingResult = false;
                                            break;
                                        case "8":
                                            mNotificationString = "Request failed.";
                                            mOnboardingResult = false;
                                            break;
                                        case "10":
                                            mNotificationString = "Unknown status.";
                                            mOnboardingResult = false;
                                            break;
                                        case "9":
                                            mNotificationString = "Cloud database registration failed.";
                                            mOnboardingResult = false;
                                            break;
                                        default:
                                            mNotificationString = "Unknown error.";
                                            mOnboardingResult = false;
                                            break;
                                    }
                                } else {
                                    mNotificationString = "JSON response has invalid format.";
                                    mOnboardingResult = false;
                                }
                            } catch (JSONException e) {
                                Timber.e(e);
                                // A JSON read failure replaces the result code with the exception
                                // message.
                                mNotificationString = "JSON handling error.";
                                mResultAsString = e.getMessage();
                                mOnboardingResult = false;
                            } finally {
                                // Counting down in finally releases the waiting thread even if
                                // reading the reply throws, so it does not sit out the full 190
                                // seconds.
                                countDownLatch.countDown();

                            }
                        }
                    })
                    .addErrorListener(new Response.ErrorListener() {
                        @SuppressLint("LogNotTimber")
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            NetworkResponse networkResponse = error.networkResponse;
                            // -1 is used when the error carries no network response.
                            int statusCode = networkResponse != null ?
                                    networkResponse.statusCode :
                                    -1;
                            // For example, an HTTP 500 produces "HTTP error during request, please
                            // rescan or contact administrator.-500", while the result code holds
                            // Volley's message or "".
                            mNotificationString =
                                    String.format(Locale.US, "%s-%d",
                                            "HTTP error during request, please rescan or contact administrator.",
                                            statusCode);
                            mResultAsString = error.getMessage();
                            if (TextUtils.isEmpty(mResultAsString)) {
                                mResultAsString = "";
                            }
                            mOnboardingResult = false;
                            Timber.d("Volley statusCode " + statusCode);
                            Timber.d("Volley error " + mResultAsString);
                            countDownLatch.countDown();
                        }
                    });
            return jsonObjBuilder.build();
        }

        /**
         * Bundle-based form used by onBoardDevice, with the same wait, timeout and exception
         * handling as the older form. The differences: the caller chooses the request method, the
         * timeout code is "-2", and a null Bundle or one rejected by onBoardv2DeviceInner returns
         * (false, ("", "")) without sending.
         */
        Pair<Boolean, Pair<String, String>> onBoardDevicev2(int requestMethod, Bundle onBoardingJSONObjectBundle) {
            if (onBoardingJSONObjectBundle == null) {
                return new Pair<>(false, new Pair<>("", ""));
            }
            JsonObjectRequestForSinapsApi jsonObjectRequest = null;
            CountDownLatch countDownLatch;
            RequestQueue requestQueue = null;

            try {
                countDownLatch = new CountDownLatch(1);
                jsonObjectRequest = onBoardv2DeviceInner(requestMethod, onBoardingJSONObjectBundle, countDownLatch);
                if (jsonObjectRequest == null) {
                    return new Pair<>(false, new Pair<>("", ""));
                }
                // The tenant public key defaults to "" when the Bundle lacks it.
                requestQueue = makeRequestQueueWithPublicKey(onBoardingJSONObjectBundle.getString("tenantpublickey", ""));
                // From here the reply comes back through the listeners while this thread blocks on
                // the latch.
                requestQueue.add(jsonObjectRequest);
                // Same 190-second bound as the older form. When it runs out, the pending request
                // is cancelled and the fields are not read.
                if (!countDownLatch.await(190L, TimeUnit.SECONDS)) {
                    jsonObjectRequest.cancel();
                    requestQueue.cancelAll(jsonObjectRequest.getTag());
                    return new Pair<>(false, new Pair<>(
                            "Send request timeout. Please wait 5 minutes and rescan.",
                            "-2"));
                }
            } catch (IllegalStateException e) {
                Timber.e(e);
                mOnboardingResult = false;
            } catch (InterruptedException e) {
                // As in the older form, the request and queue are already assigned whenever await
                // is interrupted.
                Thread.currentThread().interrupt();
                Timber.e(e);
                jsonObjectRequest.cancel();
                requestQueue.cancelAll(jsonObjectRequest.getTag());
                mNotificationString = "Interrupt exception. Please wait 5 minutes and rescan.";
                mResultAsString = e.getMessage();
                mOnboardingResult = false;
            }
            if (TextUtils.isEmpty(mNotificationString)) {
                mNotificationString = "";
            }
            if (TextUtils.isEmpty(mResultAsString)) {
                mResultAsString = "";
            }
            return new Pair<>(mOnboardingResult, new Pair<>(mNotificationString, mResultAsString));
        }

        /**
         * Reads the URL prefix, tenant token id and JWT from the Bundle and returns null if any of
         * them is empty, or if the body built from the Bundle is empty. The API key is optional.
         */
        JsonObjectRequestForSinapsApi onBoardv2DeviceInner(int requestMethod, Bundle onBoardingJSONObjectBundle, final CountDownLatch countDownLatch) {
            final String shortRegion = onBoardingJSONObjectBundle.getString("tenantapiurl", "");
            final String apiKey = onBoardingJSONObjectBundle.getString("tenantapikey", "");
            final String tenantTokenId = onBoardingJSONObjectBundle.getString("tenantidkey", "");
            final String jwToken = onBoardingJSONObjectBundle.getString("jwtoken", "");
            if (TextUtils.isEmpty(shortRegion) || TextUtils.isEmpty(tenantTokenId) ||
                    TextUtils.isEmpty(jwToken)) {
                return null;
            }
            // An empty object only comes back when building the body threw, because a successful
            // build always holds RegistrationDetails.
            JSONObject onBoardingJSONObject = makeJsonObjectFromBundle(onBoardingJSONObjectBundle);
            if (onBoardingJSONObject.length() == 0) {
                return null;
            }
            //Clear any stored FTA token
            AuthSharedPrefUtils authSharedPrefUtils = AuthSharedPrefUtils.get(HoneywellSinapsApi.getApplicationContext());
            // This runs only after the Bundle has passed its checks and before anything is sent,
            // so even a failed or timed-out attempt leaves the token cleared.
            String fTOAuthToken = authSharedPrefUtils.getFTAToken();
            if (!TextUtils.isEmpty(fTOAuthToken)) {
                authSharedPrefUtils.putFTAToken("");
            }
            String endPoint = String.format(Locale.US, "%s%s", shortRegion, ONBOARDING_ENDPOINT_V2);
            if (requestMethod == Request.Method.POST) {
                endPoint = String.format(Locale.US, "%s/%s", endPoint, tenantTokenId);
            }

            JsonObjectRequestForSinapsApi.Builder jsonObjBuilder;
            jsonObjBuilder = new JsonObjectRequestForSinapsApi.Builder();
            jsonObjBuilder.addMethod(requestMethod)
                    .addUrl(endPoint)
                    .addJSONObject(onBoardingJSONObject)
                    .addTag(ONBOARDING_ENDPOINT_V2)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + jwToken)
                    .addResponseListener(new Response.Listener<JSONObject>() {
                        @SuppressLint("LogNotTimber")
                        @Override
                        public void onResponse(JSONObject response) {

                            Timber.d("onResponse");

                            try {
                                Timber.d("description is: %s",
                                        response.has("description") ? response.getString("description") : "");
                                // Reset first so a reply without statusCode leaves "" and falls to
                                // the invalid-format branch.
                                mResultAsString = "";
                                if (response.has("statusCode")) {
                                    mResultAsString = response.getString("statusCode");
                                }
                                Timber.d("mResultAsString is: %s", mResultAsString);
                                if (!TextUtils.isEmpty(mResultAsString)) {
                                    // In the v2 codes only "1" means success. "0", "2", "3", "4",
                                    // "5" and "6" map to specific failures, and anything else
                                    // becomes "Unknown error.".
                                    switch (mResultAsString) {
                                        case "2":
                                            mNotificationString = "Invalid token or role.";
                                            mOnboardingResult = false;
                                            break;
                                        case "3":
                                            mNotificationString = "Key mismatch. Please contact your administrator.";
                                            mOnboardingResult = false;
                                            break;
                                        case "5":
                                            mNotificationString = "License limit reached.";
                                            mOnboardingResult = false;
                                            break;
                                        case "6":
                                            mNotificationString = "Invalid license.";
                                            mOnboardingResult = false;
                                            break;
                                        case "1":
                                            mNotificationString = "Device onboard successfully.";
                                            mOnboardingResult = true;
                                            break;
                                        case "4":
                                            mNotificationString = "Device is not registered.";
                                            mOnboardingResult = false;
                                            break;
                                        case "0":
                                            mNotificationString = "Internal error.";
                                            mOnboardingResult = false;
                                            break;
                                        default:
                                            mNotificationString = "Unknown error.";
                                            mOnboardingResult = false;
                                            break;
                                    }
                                } else {
                                    mNotificationString = "JSON response has invalid format.";
                                    mOnboardingResult = false;
                                }
                            } catch (JSONException e) {
                                Timber.e(e);
                                mNotificationString = "JSON handling error.";
                                mResultAsString = e.getMessage();
                                mOnboardingResult = false;
                            } finally {
                                // Released in finally so a failed JSON read still wakes the
                                // caller.
                                countDownLatch.countDown();

                            }
                        }
                    }).addErrorListener(new Response.ErrorListener() {

                @SuppressLint("LogNotTimber")
                @Override
                public void onErrorResponse(VolleyError error) {

                    NetworkResponse networkResponse = error.networkResponse;
                    int statusCode = networkResponse != null ?
                            networkResponse.statusCode : -1;
                    // Unlike v1, the result code is fixed at "-1" and the detail goes into the
                    // message. For example, a 403 with no Volley message gives "HTTP error during
                    // request, please rescan or contact administrator./403".
                    mResultAsString = "-1";
                    String networkError = error.getMessage();
                    if(TextUtils.isEmpty(networkError)){
                        networkError = "HTTP error during request, please rescan or contact administrator.";
                    }
                    mNotificationString =
                            String.format(Locale.US, "%s/%d",
                                    networkError,
                                    statusCode);
                    mOnboardingResult = false;
                    Timber.d("Volley error " + mNotificationString);
                    countDownLatch.countDown();
                }
            });
            // The apikey header is sent only when the Bundle supplies a non-empty value.
            if (!TextUtils.isEmpty(apiKey)) {
                jsonObjBuilder.addHeader("apikey", apiKey);
            }
            return jsonObjBuilder.build();
        }

        /**
         * Builds the request body: RegistrationDetails from systemid, publickey and ownershipcode,
         * plus TokenId and QRCodeHash at the top level. With org.json, putting a null value
         * removes the key, so Bundle entries that are absent are left out of the body.
         */
        JSONObject makeJsonObjectFromBundle(Bundle onBoardingJSONObjectBundle) {
            JSONObject onboardObject = new JSONObject();
            try {
                JSONObject registrationDetails = new JSONObject();
                registrationDetails.put("systemId", onBoardingJSONObjectBundle.getString("systemid"));
                registrationDetails.put("publicKey", onBoardingJSONObjectBundle.getString("publickey"));
                registrationDetails.put("ownershipCode", onBoardingJSONObjectBundle.getString("ownershipcode"));
                onboardObject.put("RegistrationDetails", registrationDetails);
                onboardObject.put("TokenId", onBoardingJSONObjectBundle.getString("tokenid"));
                onboardObject.put("QRCodeHash", onBoardingJSONObjectBundle.getString("qrcodehash"));
            } catch (JSONException e) {
                Timber.e(e);
                // Any JSONException yields an empty object, which onBoardv2DeviceInner treats as a
                // reason to return null.
                return new JSONObject();
            }
            return onboardObject;
        }
    }
}
