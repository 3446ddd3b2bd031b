/*
 * Turns two Files API calls into blocking calls over asynchronous Volley requests: a GET for a
 * file's download data and a POST that asks for upload data. Each public method takes one shared
 * lock and creates a fresh FilesImpl. That object builds the request, queues it, and waits up to
 * 190 seconds on a one-count CountDownLatch that a listener releases after storing the parsed
 * result in a field. Results carry a status code: 200 after a parsed success, the HTTP status from
 * an error response when one exists, and -1 for other failures. Early returns on bad input or
 * timeout give a new object with no status code set.
 */
package com.honeywell.tools.honeywellsinapsapi.sinapsapi.files;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.honeywell.tools.honeywellsinapsapi.constants.IConstants;
import com.honeywell.tools.honeywellsinapsapi.models.FilesApiv2Data;
import com.honeywell.tools.honeywellsinapsapi.models.FilesUploadApiv3Data;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.JsonObjectRequestForSinapsApi;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.SinapsApi;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import timber.log.Timber;

public final class Files {

    /**
     * Shared by getDownloadUrl and getUploadUrl, so a download lookup and an upload request from
     * this class never run at the same time.
     */
    private static final Object GET_DOWNLOAD_URL_LOCK = new Object();

    private Files() {
    }

    /**
     * @param baseUrl   Enrollment server Url
     * @param publicKey Public key used for the request queue
     * @param apiKey    Api key sent in the "apikey" header when not empty
     * @param token     auth token
     * @param fileId    file id
     * @return FilesApiv2Data containing parsed api response to get from Files API
     */
    public static FilesApiv2Data getDownloadUrl(String baseUrl, String publicKey, String apiKey, String token, String fileId) {

        synchronized (GET_DOWNLOAD_URL_LOCK) {
            // A fresh FilesImpl per call keeps an earlier call's result out of this one.
            return new FilesImpl().getDownloadUrl(baseUrl, publicKey, apiKey, token, fileId);
        }

    }

    /**
     * @param baseUrl    Enrollment server Url
     * @param publicKey  Public key used for the request queue
     * @param apiKey     Api key sent in the "apikey" header when not empty
     * @param token      auth token
     * @param JsonObject JsonObject to send to Files upload api
     * @return FilesUploadApiv3Data containing parsed api response to get from Files API
     */
    public static FilesUploadApiv3Data getUploadUrl(String baseUrl, String publicKey, String apiKey, String token, JSONObject JsonObject) {

        synchronized (GET_DOWNLOAD_URL_LOCK) {
            // Uses the same lock as getDownloadUrl, so uploads wait behind downloads and the
            // reverse.
            return new FilesImpl().getUploadUrl(baseUrl, publicKey, apiKey, token, JsonObject);
        }

    }

    /**
     * Holds the two result fields the listeners fill, and extends SinapsApi for
     * makeRequestQueueWithPublicKey.
     */
    private static class FilesImpl extends SinapsApi implements IConstants {
        private static final String API_FILES_ENDPOINT = "api/v2/files";
        private static final String API_FILES_UPLOAD_ENDPOINT = "api/v3/files/uploadposturl";

        /**
         * A listener writes these on Volley's delivery thread, and the caller reads them after the
         * latch opens. The latch's countDown/await pair makes the write visible.
         */
        private FilesApiv2Data mFilesApiv2Data;
        private FilesUploadApiv3Data mUploadApiv3Data;

        /**
         * No auth call is made here; the caller supplies the token. A missing base URL, token or
         * file id returns before any queue is created.
         */
        FilesApiv2Data getDownloadUrl(String baseUrl, String publicKey, String apiKey, String token, String fileId) {

            if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(token) || TextUtils.isEmpty(fileId)) {
                return new FilesApiv2Data();
            }

            JsonObjectRequestForSinapsApi request = null;
            RequestQueue requestQueue = null;

            try {

                // A count of one, because exactly one listener runs per request and counts it
                // down.
                CountDownLatch countDownLatch = new CountDownLatch(1);

                request = getDownloadUrlInner(baseUrl, apiKey, token, fileId, countDownLatch);

                if (request == null) {
                    return new FilesApiv2Data();
                }

                requestQueue = makeRequestQueueWithPublicKey(publicKey);

                // Queued before the await below. If 190 seconds pass with no listener call, the
                // request is cancelled and a new FilesApiv2Data without a status code is returned.
                requestQueue.add(request);

                // Wait up to 190 seconds for the response
                if (!countDownLatch.await(190L, TimeUnit.SECONDS)) {
                    request.cancel();
                    // Cancelling by tag as well as directly stops Volley from delivering a late
                    // result.
                    requestQueue.cancelAll(request.getTag());
                    return new FilesApiv2Data();
                }


            } catch (IllegalStateException e) {
                Timber.e(e);
                mFilesApiv2Data = new FilesApiv2Data();
                // -1 marks a local failure, kept apart from any real HTTP status.
                mFilesApiv2Data.setStatusCode(-1);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. Only await throws this, so request and requestQueue
                // are non-null here.
                Thread.currentThread().interrupt();
                request.cancel();
                requestQueue.cancelAll(request.getTag());
                mFilesApiv2Data = new FilesApiv2Data();
                mFilesApiv2Data.setStatusCode(-1);
            }

            return mFilesApiv2Data;
        }

        private JsonObjectRequestForSinapsApi getDownloadUrlInner(String baseUrl, String apiKey, String token, String fileId, final CountDownLatch countDownLatch) {

            // No slash is inserted after baseUrl: 'B/' with fileId 'f1' gives 'B/api/v2/files/f1'.
            String apiUrl = String.format(Locale.US, "%s%s/%s", baseUrl, API_FILES_ENDPOINT, fileId);

            JsonObjectRequestForSinapsApi.Builder builder = new JsonObjectRequestForSinapsApi.Builder();

            // The tag is the endpoint path, which cancelAll uses to cancel on timeout or
            // interrupt.
            builder.addMethod(Request.Method.GET)
                    .addUrl(apiUrl)
                    .addTag(API_FILES_ENDPOINT)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + token)
                    .addResponseListener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // To get download url
                                GsonBuilder customGsonBuilder = new GsonBuilder();
                                // The deserializer is an inner class of FilesApiv2Data, so it
                                // needs the throwaway enclosing instance.
                                customGsonBuilder.registerTypeAdapter(
                                        FilesApiv2Data.class,
                                        (new FilesApiv2Data()).new FilesApiv2DataDeserializer()
                                );
                                Gson gsonResponse = customGsonBuilder.create();
                                mFilesApiv2Data = gsonResponse.fromJson(response.toString(), FilesApiv2Data.class);
                                // The success listener gets only the JSON body, not the HTTP code,
                                // so a parsed success is stamped 200 whatever the server sent.
                                mFilesApiv2Data.setStatusCode(200);

                            } catch (RuntimeException e) {
                                // A parse failure becomes a -1 result, and finally releases the
                                // latch in both cases.
                                Timber.e(e);
                                mFilesApiv2Data = new FilesApiv2Data();
                                mFilesApiv2Data.setStatusCode(-1);
                            } finally {
                                countDownLatch.countDown();
                            }
                        }
                    })
                    .addErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The default -1 covers errors that carry no network response.
                            // Otherwise the server's code is kept, so a 404 reply yields
                            // statusCode 404.
                            int statusCode = -1;

                            NetworkResponse response = error.networkResponse;

                            if (response != null) {
                                statusCode = response.statusCode;
                            }

                            mFilesApiv2Data = new FilesApiv2Data();
                            mFilesApiv2Data.setStatusCode(statusCode);
                            // Counted down after the store, so the waiting caller sees the new
                            // object.
                            countDownLatch.countDown();
                        }
                    });

            // The apikey header is sent only when a key is given.
            if (!TextUtils.isEmpty(apiKey)) {
                builder.addHeader("apikey", apiKey);
            }

            return builder.build();
        }

        /**
         * Same flow as getDownloadUrl, but there is no id check. jsonObject is passed unchanged as
         * the POST body, and the result goes to mUploadApiv3Data.
         */
        FilesUploadApiv3Data getUploadUrl(String baseUrl, String publicKey, String apiKey, String token, JSONObject jsonObject) {

            if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(token)) {
                return new FilesUploadApiv3Data();
            }

            JsonObjectRequestForSinapsApi request = null;
            RequestQueue requestQueue = null;

            try {

                CountDownLatch countDownLatch = new CountDownLatch(1);

                request = getUploadUrlInner(baseUrl, apiKey, token, jsonObject, countDownLatch);

                if (request == null) {
                    return new FilesUploadApiv3Data();
                }

                requestQueue = makeRequestQueueWithPublicKey(publicKey);

                // Queued before awaiting. On timeout the request is cancelled and a new
                // FilesUploadApiv3Data without a status code is returned.
                requestQueue.add(request);

                // Wait up to 190 seconds for the response
                if (!countDownLatch.await(190L, TimeUnit.SECONDS)) {
                    request.cancel();
                    requestQueue.cancelAll(request.getTag());
                    return new FilesUploadApiv3Data();
                }


            } catch (IllegalStateException e) {
                Timber.e(e);
                mUploadApiv3Data = new FilesUploadApiv3Data();
                // -1 marks this local failure, as in getDownloadUrl.
                mUploadApiv3Data.setStatusCode(-1);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. request and requestQueue are already set, because
                // only await throws here.
                Thread.currentThread().interrupt();
                request.cancel();
                requestQueue.cancelAll(request.getTag());
                mUploadApiv3Data = new FilesUploadApiv3Data();
                mUploadApiv3Data.setStatusCode(-1);
            }

            return mUploadApiv3Data;
        }

        /**
         * @param token Api auth token
         * @param jsonObject Json object for Files Upload Api
         */
        private JsonObjectRequestForSinapsApi getUploadUrlInner(String baseUrl, String apiKey, String token, JSONObject jsonObject, final CountDownLatch countDownLatch) {

            // No path segment is added: baseUrl 'B/' gives 'B/api/v3/files/uploadposturl'.
            String apiUrl = String.format(Locale.US, "%s%s", baseUrl, API_FILES_UPLOAD_ENDPOINT);

            JsonObjectRequestForSinapsApi.Builder builder = new JsonObjectRequestForSinapsApi.Builder();

            // POST with the caller's JSON body. The tag is the upload endpoint path, used by
            // cancelAll.
            builder.addMethod(Request.Method.POST)
                    .addUrl(apiUrl)
                    .addJSONObject(jsonObject)
                    .addTag(API_FILES_UPLOAD_ENDPOINT)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + token)
                    .addResponseListener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // To get upload url
                                GsonBuilder customGsonBuilder = new GsonBuilder();
                                // The inner-class deserializer needs an enclosing
                                // FilesUploadApiv3Data, hence the throwaway instance.
                                customGsonBuilder.registerTypeAdapter(
                                        FilesUploadApiv3Data.class,
                                        (new FilesUploadApiv3Data()).new FilesUploadApiv3DataDeserializer()
                                );
                                Gson gsonResponse = customGsonBuilder.create();
                                mUploadApiv3Data = gsonResponse.fromJson(response.toString(), FilesUploadApiv3Data.class);
                                // As with downloads, a parsed success is stamped 200 because the
                                // listener never sees the real code.
                                mUploadApiv3Data.setStatusCode(200);

                            } catch (RuntimeException e) {
                                // A parse failure yields -1, and the latch still opens in finally.
                                Timber.e(e);
                                mUploadApiv3Data = new FilesUploadApiv3Data();
                                mUploadApiv3Data.setStatusCode(-1);
                            } finally {
                                countDownLatch.countDown();
                            }
                        }
                    })
                    .addErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // -1 unless the error carries a network response, in which case the
                            // server's status code is kept.
                            int statusCode = -1;

                            NetworkResponse response = error.networkResponse;

                            if (response != null) {
                                statusCode = response.statusCode;
                            }

                            mUploadApiv3Data = new FilesUploadApiv3Data();
                            mUploadApiv3Data.setStatusCode(statusCode);
                            // Released only after the new result is stored, so the caller never
                            // reads the previous field value.
                            countDownLatch.countDown();
                        }
                    });

            // Adds the apikey header only for a non-empty key.
            if (!TextUtils.isEmpty(apiKey)) {
                builder.addHeader("apikey", apiKey);
            }

            return builder.build();
        }
    }
}
