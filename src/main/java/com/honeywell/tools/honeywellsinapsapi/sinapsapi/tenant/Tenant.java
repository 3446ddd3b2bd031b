/*
 * Reads tenant information for this device, and assigns the device to a tenant, over HTTP through
 * Volley. Both operations follow the same path: get a global auth token from AuthApi, build one
 * request, put it on a queue made from the public key, and block on a one-count CountDownLatch for
 * up to 20 seconds until a listener counts it down. Each public static call runs under its own
 * lock and creates a new TenantImpl. The status and JSON fields are therefore shared only between
 * the calling thread and that one request's listeners. A listener sets 98282 on success, or the
 * HTTP status (else a code from resultFromVolleyError) on error; fixed codes cover the early
 * exits.
 */
package com.honeywell.tools.honeywellsinapsapi.sinapsapi.tenant;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.honeywell.tools.honeywellsinapsapi.common.util.OSAbstractors;
import com.honeywell.tools.honeywellsinapsapi.constants.IConstants;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.JsonObjectRequestForSinapsApi;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.SinapsApi;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.authapi.AuthApi;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * This class provides common tenant APIs.
 */
public final class Tenant {
  /**
   * Each operation has its own lock, so a fetch and an association can overlap, but two calls of
   * the same kind wait for each other.
   */
  private static final Object GET_TENANT_INFORMATION_LOCK = new Object();
  private static final Object ASSOCIATE_DEVICE_TO_TENANT_LOCK = new Object();

  private Tenant() {
  }

  /**
   * This method fetches the tenant information of this device.
   *
   * @param bundle : Bundle object which contains all tenant related information.
   * @return Pair of status code and tenant information JSON object.
   */
  public static Pair<Integer, JSONObject> getTenantInformation(Bundle bundle) {
    synchronized (GET_TENANT_INFORMATION_LOCK) {
      // A new instance per call means the status fields never carry a value over from an earlier
      // call.
      return (new TenantImpl()).getTenantInformation(bundle);
    }
  }

  /**
   * This method associates this device to the given tenant.
   *
   * @param apiUrl    - Sinaps API url
   * @param pubKey    - Sinaps API public key
   * @param apiKey    - Sinaps API key
   * @param tenantKey - key that refers to the tenant to associate this device with
   * @return status code
   */
  public static int associateDeviceToTenant(String apiUrl, String pubKey, String apiKey, String tenantKey) {
    synchronized (ASSOCIATE_DEVICE_TO_TENANT_LOCK) {
      return (new TenantImpl()).associateDeviceToTenant(apiUrl, pubKey, apiKey, tenantKey);
    }
  }

  /**
   * Extending SinapsApi supplies makeRequestQueueWithPublicKey and resultFromVolleyError, and the
   * instance itself is passed to OSAbstractors.getSerialNumber.
   */
  private static class TenantImpl extends SinapsApi implements IConstants {
    /**
     * Used here only as the request tag; the request URL is built from API_GLOBAL_ENDPOINT.
     */
    private static final String API_TENANTS_ENDPOINT = "api/tenants/info";
    private static final String API_GLOBAL_ENDPOINT = "api/tenants/v2/devices";

    /**
     * The listeners write these fields on Volley's delivery thread and the caller reads them after
     * await returns; the latch's countDown/await ordering makes the written values visible to the
     * caller.
     */
    private Integer mGetTenantInformationStatusCode;
    private JSONObject mJSONObject;
    private Integer mAssociateTenantStatusCode;

    Pair<Integer, JSONObject> getTenantInformation(Bundle bundle) {
      // Missing keys read as "". Only an empty URL is rejected: it returns 98285 with an empty
      // JSON object before any network call, while the other three values may be empty.
      final String URL = bundle.getString("tenantapiurl", "");
      final String PUB_KEY = bundle.getString("tenantpublickey", "");
      final String API_KEY = bundle.getString("tenantapikey", "");
      final String tenantId = bundle.getString("tenantidkey", "");
      if (TextUtils.isEmpty(URL)) {
        return new Pair<>(98285, new JSONObject());
      }

      // Preset to -1 so that a null request from the builder returns -1.
      mGetTenantInformationStatusCode = -1;
      JsonObjectRequestForSinapsApi jsonObjectRequest = null;
      RequestQueue requestQueue = null;

      try {
        // Get global authentication token
        final Pair<Integer, String> authToken = AuthApi.getGlobalAuthToken(URL, PUB_KEY, API_KEY);
        // Without a token, the auth call's own status code is passed through unchanged.
        if (TextUtils.isEmpty(authToken.second)) {
          mGetTenantInformationStatusCode = authToken.first;
          return new Pair<>(mGetTenantInformationStatusCode, new JSONObject());
        }
        CountDownLatch latch = new CountDownLatch(1);
        jsonObjectRequest = getTenantInformationInner(URL, API_KEY, tenantId, authToken.second, latch);
        if (jsonObjectRequest == null) {
          return new Pair<>(mGetTenantInformationStatusCode, new JSONObject());
        }

        requestQueue = makeRequestQueueWithPublicKey(PUB_KEY);
        requestQueue.add(jsonObjectRequest);
        // The 20-second wait is longer than the request's 15-second retry timeout. On expiry the
        // request and everything else tagged API_TENANTS_ENDPOINT are cancelled, and 98283 is
        // returned instead of any listener value.
        if (!latch.await(20L, TimeUnit.SECONDS)) {
          jsonObjectRequest.cancel();
          requestQueue.cancelAll(jsonObjectRequest.getTag());
          return new Pair<>(98283, new JSONObject());
        }
      } catch (IllegalStateException e) {
        Timber.e(e);
        mJSONObject = new JSONObject();
        mGetTenantInformationStatusCode = 98288;
      } catch (InterruptedException e) {
        // Re-sets the interrupt flag that await cleared, so the caller can still see it, then
        // cancels the request and reports 98287.
        Thread.currentThread().interrupt();
        Timber.e(e);
        jsonObjectRequest.cancel();
        requestQueue.cancelAll(jsonObjectRequest.getTag());
        mJSONObject = new JSONObject();
        mGetTenantInformationStatusCode = 98287;
      }
      // Reached after the latch was released (fields hold the listener's result) or after a caught
      // exception.
      return new Pair<>(mGetTenantInformationStatusCode, mJSONObject);
    }

    private JsonObjectRequestForSinapsApi getTenantInformationInner(String URL, String API_KEY, String tenantId, String TOKEN, final CountDownLatch latch) {
      // For model M and serial S the id is "M_S". The base URL is joined with no separator, so it
      // must end in "/": "X/" gives "X/api/tenants/v2/devices/M_S".
      String deviceIdWithModel = String.format(Locale.US, "%s_%s", Build.MODEL, OSAbstractors.getSerialNumber(this));
      String url = String.format(Locale.US, "%s%s/%s", URL, API_GLOBAL_ENDPOINT, deviceIdWithModel);
      JsonObjectRequestForSinapsApi.Builder builder = new JsonObjectRequestForSinapsApi.Builder();
      builder.addMethod(Request.Method.GET)
          .addUrl(url)
          .addRetryTimeout((int) TimeUnit.SECONDS.toMillis(15))
          .addTag(API_TENANTS_ENDPOINT)
          .addHeader("Content-Type", "application/json")
          .addHeader("Authorization", "Bearer " + TOKEN)
          .addResponseListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              // Success keeps the response body as the tenant information.
              mJSONObject = response;
              mGetTenantInformationStatusCode = 98282;
              latch.countDown();
            }
          })
          .addErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              // The fallback code from resultFromVolleyError is replaced by the HTTP status when
              // the server answered, for example 404. In either case the JSON becomes an empty
              // object.
              mGetTenantInformationStatusCode = resultFromVolleyError(error);
              NetworkResponse response = error.networkResponse;
              if (response != null) {
                mGetTenantInformationStatusCode = response.statusCode;
              }
              mJSONObject = new JSONObject();
              latch.countDown();
            }
          });
      // The apikey header is sent only when a key was given.
      if (!TextUtils.isEmpty(API_KEY)) {
        builder.addHeader("apikey", API_KEY);
      }
      return builder.build();
    }

    private int associateDeviceToTenant(String apiUrl, String pubKey, String apiKey, String tenantKey) {
      // Both the URL and the tenant key must be non-empty, otherwise 98285 is returned; pubKey and
      // apiKey may be empty.
      if (TextUtils.isEmpty(apiUrl) || TextUtils.isEmpty(tenantKey)) {
        return 98285;
      }

      mAssociateTenantStatusCode = -1;
      JsonObjectRequestForSinapsApi jsonObjectRequest = null;
      RequestQueue requestQueue = null;

      try {
        // Get global authentication token
        final Pair<Integer, String> authToken = AuthApi.getGlobalAuthToken(apiUrl, pubKey, apiKey);
        final String TOKEN = authToken.second;
        if (TextUtils.isEmpty(TOKEN)) {
          return authToken.first;
        }
        CountDownLatch latch = new CountDownLatch(1);
        jsonObjectRequest = associateDeviceToTenantInner(apiUrl, apiKey, tenantKey, TOKEN, latch);
        if (jsonObjectRequest == null) {
          // The builder gave no request, so the -1 preset above is returned.
          return mAssociateTenantStatusCode;
        }

        requestQueue = makeRequestQueueWithPublicKey(pubKey);
        requestQueue.add(jsonObjectRequest);
        // Same 20-second limit and cancel-by-tag as the fetch, returning 98283. No retry timeout
        // is set on this request.
        if (!latch.await(20L, TimeUnit.SECONDS)) {
          jsonObjectRequest.cancel();
          requestQueue.cancelAll(jsonObjectRequest.getTag());
          return 98283;
        }
      } catch (IllegalStateException e) {
        Timber.e(e);
        mAssociateTenantStatusCode = 98288;
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        // Restores the interrupt flag, cancels the pending PUT and reports 98287.
        jsonObjectRequest.cancel();
        requestQueue.cancelAll(jsonObjectRequest.getTag());
        mAssociateTenantStatusCode = 98287;
      }
      return mAssociateTenantStatusCode;
    }

    private JsonObjectRequestForSinapsApi associateDeviceToTenantInner(String apiUrl, String apiKey, String tenantKey, String TOKEN, final CountDownLatch latch) {
      // This local shadows the class constant and serves as both URL path and tag.
      final String API_TENANTS_ENDPOINT = "api/tenants";

      final String DEVICE_ID = OSAbstractors.getSerialNumber(this);
      String deviceIdWithModel = String.format(Locale.US, "%s_%s", Build.MODEL, DEVICE_ID);

      // With base "X/", tenant key T, model M and serial S this becomes
      // "X/api/tenants/T/devices/M_S".
      String url = String.format(Locale.US, "%s%s/%s/%s/%s", apiUrl, API_TENANTS_ENDPOINT, tenantKey, "devices", deviceIdWithModel);

      JsonObjectRequestForSinapsApi.Builder builder = new JsonObjectRequestForSinapsApi.Builder();
      builder.addMethod(Request.Method.PUT)
          .addUrl(url)
          .addTag(API_TENANTS_ENDPOINT)
          .addHeader("Content-Type", "application/json")
          .addHeader("Authorization", "Bearer " + TOKEN)
          .addResponseListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
              // The response body is ignored; success is shown only by status 98282.
              mAssociateTenantStatusCode = 98282;
              latch.countDown();
            }
          })
          .addErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              // As in the fetch: the HTTP status, when present, replaces the code derived from the
              // error.
              mAssociateTenantStatusCode = resultFromVolleyError(error);
              NetworkResponse response = error.networkResponse;
              if (response != null) {
                mAssociateTenantStatusCode = response.statusCode;
              }
              latch.countDown();
            }
          });
      if (!TextUtils.isEmpty(apiKey)) {
        builder.addHeader("apikey", apiKey);
      }
      return builder.build();
    }
  }
}
