/*
 * Fetches a device's enrollment status by blocking the caller on an asynchronous Volley GET. The
 * public entry point serializes callers and gives each call a fresh EnrolledStatusImpl. That
 * object gets a bearer token from AuthApi, builds the request for this device's identity, queues
 * it, and waits on a CountDownLatch. A listener counts the latch down after storing the result in
 * mEnrolledStatus. The failure paths handled here (empty URL, empty token, empty signature,
 * timeout, interruption, IllegalStateException) return a new EnrolledStatus instead of null.
 */
package com.honeywell.tools.honeywellsinapsapi.sinapsapi.autoconnect;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.honeywell.tools.honeywellsinapsapi.common.util.CloudKeysUtils;
import com.honeywell.tools.honeywellsinapsapi.common.util.OSAbstractors;
import com.honeywell.tools.honeywellsinapsapi.constants.IConstants;
import com.honeywell.tools.honeywellsinapsapi.models.EnrolledStatus;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.JsonObjectRequestForSinapsApi;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.SinapsApi;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.authapi.AuthApi;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import timber.log.Timber;

public final class AutoConnect {

    /**
     * Held for the whole blocking call, so only one enrolled-status request from this class is in
     * flight at a time. The method is also synchronized on the class, so both locks are taken in
     * the same order on every call.
     */
    private static final Object GET_ENROLLED_STATUS_LOCK = new Object();

    private AutoConnect() {
    }

    /**
     * @param baseUrl   Enrollment server Url
     * @param publicKey Public key used for the request queue
     * @param apiKey    Api key sent in the "apikey" header when not empty
     * @return EnrolledStatus containing the parsed api response, or an empty EnrolledStatus on failure
     */
    public synchronized static EnrolledStatus getEnrolledStatus(String baseUrl, String publicKey, String apiKey) {

        // A new EnrolledStatusImpl per call keeps an earlier call's mEnrolledStatus out of this
        // result.
        synchronized (GET_ENROLLED_STATUS_LOCK) {
            return new EnrolledStatusImpl().getEnrolledStatus(baseUrl, publicKey, apiKey);
        }

    }

    /**
     * Extends SinapsApi for makeRequestQueueWithPublicKey and resultFromVolleyError, and passes
     * itself to OSAbstractors.getSerialNumber and CloudKeysUtils.sign.
     */
    private static class EnrolledStatusImpl extends SinapsApi implements IConstants {
        private static final String API_DEVICES_ENDPOINT = "api/devices";
        private static final String API_DEVICES_ENROLLED_STATUS_ENDPOINT = "enrolledstatus";

        /**
         * One of the listeners writes this on Volley's delivery thread, and the caller reads it
         * after await returns true. The countDown/await pair makes that write visible to the
         * caller.
         */
        private EnrolledStatus mEnrolledStatus;

        /**
         * The steps run in a fixed order: auth token, request build, queue creation, enqueue, then
         * wait. A failure in any step before the enqueue returns before anything is sent.
         */
        EnrolledStatus getEnrolledStatus(String baseUrl, String publicKey, String apiKey) {

            if (TextUtils.isEmpty(baseUrl)) {
                return new EnrolledStatus();
            }

            JsonObjectRequestForSinapsApi request = null;
            RequestQueue requestQueue = null;

            try {
                Pair<String, String> authTokenResult = AuthApi.getAuthToken(baseUrl, publicKey, apiKey);

                // With an empty token there is nothing to put in the Authorization header, so no
                // request is built.
                if (authTokenResult.second.equals("")) {
                    return new EnrolledStatus();
                }

                // A count of one, because exactly one of the two listeners runs and releases the
                // await below.
                CountDownLatch countDownLatch = new CountDownLatch(1);

                request = getEnrolledStatusInner(baseUrl, apiKey, authTokenResult.second, countDownLatch);

                // Null here means signing the device identity produced an empty string.
                if (request == null) {
                    return new EnrolledStatus();
                }

                requestQueue = makeRequestQueueWithPublicKey(publicKey);

                // The request must be queued before awaiting, since only a listener opens the
                // latch.
                requestQueue.add(request);

                // Wait up to 190 seconds for the response
                if (!countDownLatch.await(190L, TimeUnit.SECONDS)) {
                    // On timeout the request is cancelled directly and by its tag, so Volley does
                    // not deliver a late response. A fresh object is returned rather than
                    // mEnrolledStatus.
                    request.cancel();
                    requestQueue.cancelAll(request.getTag());
                    return new EnrolledStatus();
                }


            } catch (IllegalStateException e) {
                // Logged and turned into an empty status, so the exception never reaches the
                // caller.
                Timber.e(e);
                mEnrolledStatus = new EnrolledStatus();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for callers up the stack. Only await throws this, so
                // request and requestQueue are already set here.
                Thread.currentThread().interrupt();
                request.cancel();
                requestQueue.cancelAll(request.getTag());
                mEnrolledStatus = new EnrolledStatus();
            }

            return mEnrolledStatus;
        }

        JsonObjectRequestForSinapsApi getEnrolledStatusInner(String baseUrl, String apiKey, String AuthToken, final CountDownLatch countDownLatch) {

            // The identity is MODEL_serial: model X1 with serial 123 gives X1_123. The same string
            // is signed and placed in the URL path.
            String deviceUniqueIdentity =
                    String.format(Locale.US, "%s_%s", Build.MODEL, OSAbstractors.getSerialNumber(this));

            String sign = (new CloudKeysUtils()).sign(this, deviceUniqueIdentity);

            // An empty signature stops the build, and the caller gets an empty status.
            if (sign.equals("")) {
                return null;
            }

            // No slash is inserted after baseUrl: 'B/' gives
            // 'B/api/devices/X1_123/enrolledstatus'.
            String apiUrl =
                    String.format(Locale.US, "%s%s/%s/%s", baseUrl, API_DEVICES_ENDPOINT, deviceUniqueIdentity,
                            API_DEVICES_ENROLLED_STATUS_ENDPOINT);

            JsonObjectRequestForSinapsApi.Builder builder = new JsonObjectRequestForSinapsApi.Builder();

            // The tag set here is what cancelAll matches on timeout or interrupt.
            builder.addMethod(Request.Method.GET)
                    .addUrl(apiUrl)
                    .addTag(API_DEVICES_ENROLLED_STATUS_ENDPOINT)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + AuthToken)
                    .addResponseListener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // To get enrolled status
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                // The deserializer is an inner class of EnrolledStatus, so it
                                // needs an enclosing instance, hence the throwaway new
                                // EnrolledStatus().
                                gsonBuilder.registerTypeAdapter(EnrolledStatus.class,
                                        (new EnrolledStatus()).new EnrolledStatusDeserializer());
                                Gson customGson = gsonBuilder.create();
                                mEnrolledStatus = customGson.fromJson(response.toString(), EnrolledStatus.class);

                            } catch (RuntimeException e) {
                                // A parse failure still stores an empty status, so the caller
                                // never reads a stale or missing value.
                                Timber.e(e);
                                mEnrolledStatus = new EnrolledStatus();

                            } finally {
                                // In finally, so the latch opens even when parsing throws, and the
                                // caller does not wait the full timeout.
                                countDownLatch.countDown();
                            }
                        }
                    })
                    .addErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Passes the error to the shared SinapsApi handling; its return value
                            // is not used here.
                            resultFromVolleyError(error);

                            NetworkResponse response = error.networkResponse;

                            if (response != null) {
                                int statusCode = response.statusCode;

                            }

                            // Any HTTP or network error ends in an empty status. The latch is
                            // released after the store, so the caller reads the new object.
                            mEnrolledStatus = new EnrolledStatus();
                            countDownLatch.countDown();

                        }
                    });

            // The apikey header is added only when a key is given.
            if (!TextUtils.isEmpty(apiKey)) {
                builder.addHeader("apikey", apiKey);
            }

            return builder.build();
        }
    }
}
