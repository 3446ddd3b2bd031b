/*
 * Sends a device onboarding request to a cloud REST endpoint and turns the JSON reply into a
 * success flag plus user-facing text. The public static entry takes a Bundle of tenant URL, token,
 * keys and QR-derived values, creates a fresh inner worker under a process-wide lock, and runs its
 * v3 path. Each path builds a Volley JSON request whose success and error listeners write the
 * worker's result fields and then count down a one-shot latch. Meanwhile the calling thread blocks
 * on that latch for up to 190 seconds. After the wait the caller reads those fields, turns empty
 * ones into "", and packs them into nested Pairs of (success, (notification, (status code,
 * message))).
 */
package com.honeywell.tools.honeywellsinapsapi.sinapsapi.onboarding.sentience;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
 * Holds only static state and the private worker class; the private constructor blocks
 * instantiation, so the only public way in is onBoardDevice.
 */
public final class SentienceOnboardingV3
{
    /**
     * One lock object for the whole class, so only one onboarding exchange runs at a time; a
     * second caller waits here until the first has its answer or its 190-second wait has ended.
     */
    private static final Object ONBOARD_DEVICE_LOCK = new Object();

    private SentienceOnboardingV3() {}

    /**
     * Returns (success, (notification, (statusCode, message))); a null bundle or a missing URL,
     * tenant id or token yields (false, ("", ("", ""))). The call blocks the current thread while
     * it waits for the reply, and holds the lock for that whole time.
     */
    public static Pair<Boolean, Pair<String, Pair<String, String>>> onBoardDevice(final Bundle bundle)
    {
        synchronized (ONBOARD_DEVICE_LOCK)
        {
            // A new worker per call means the result fields start as null and false, so values
            // from an earlier onboarding cannot carry over into this one.
            return new Onboarding().onBoardDevicev3(bundle);
        }
    }

    /**
     * Worker for one onboarding exchange. Its four m-fields are the channel from the Volley
     * listeners back to the waiting caller, which reads them once the latch is released or an
     * exception cuts the wait short.
     */
    private static class Onboarding extends SinapsApi implements IConstants, IOnBoarding, IOnBoardingErrors
    {
        /**
         * Endpoint paths are appended to the tenant URL with no separator, so the base URL is
         * expected to end with a slash. Each path is also used as its request's tag.
         */
        private static final String ONBOARDING_ENDPOINT_V1 = "api/deviceonboarding/onboarddevicesv1";
        private static final String ONBOARDING_ENDPOINT_V2 = "api/deviceOnboarding/mobilegateways";
        private static final String ONBOARDING_ENDPOINT_V3 = "api/v3/deviceonboarding/mobilegateways";
        /**
         * True only when the reply's status code maps to one of the success cases; it stays false
         * on timeouts, HTTP errors, parse errors and exceptions.
         */
        private boolean mOnboardingResult;
        /**
         * User-facing text picked from the status code table, or from the kind of failure.
         */
        private String mNotificationString;
        /**
         * Holds the raw statusCode string from the reply, or an exception or Volley message on
         * failure; v2 HTTP errors set it to "-1".
         */
        private String mResultAsString;
        /**
         * Filled only by the v3 listener, with the reply's message field for a few codes; every
         * other outcome leaves it "".
         */
        private String mMessageString;

        /***
         * Requests device onboarding for given QR code data
         * @param apiUrl URL which will be used to send messages
         * @param publicKey public key used to create the request queue
         * @param tenantApiKey not used
         * @param jwtToken JWT token used as bearer authorization
         * @param registrationDetails request body
         * @return result of operation as pair of boolean and notification, status code and message
         */
        @Deprecated
        Pair<Boolean, Pair<String, Pair<String, String>>> onBoardDevice(final String apiUrl, final String publicKey,
                final String tenantApiKey, final String jwtToken, final JSONObject registrationDetails)
        {
            // v1 path: requires URL, token and body, while publicKey is passed only to the request
            // queue. If any required input is missing, the method returns the all-empty failure
            // tuple without touching the network.
            if (!TextUtils.isEmpty(apiUrl) &&
                    !TextUtils.isEmpty(jwtToken) && registrationDetails != null)
            {
                // Count of one: whichever listener fires counts it down once. The latch also makes
                // that listener's field writes visible to this thread when await returns.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                RequestQueue requestQueue = null;
                JsonObjectRequestForSinapsApi request = null;

                try
                {
                    // The listeners capture this latch and the worker's fields, so they are wired
                    // into the request before it is queued.
                    request = onBoardDeviceInner(apiUrl, jwtToken,
                            registrationDetails, countDownLatch);

                    // With no request there is nothing to send; the method returns the empty
                    // failure tuple straight away.
                    if (request == null)
                    {
                        return new Pair<>(false, new Pair<>("", new Pair<>("", "")));
                    }

                    // create a new RequestQueue
                    requestQueue = makeRequestQueueWithPublicKey(publicKey);
                    // Queuing starts the network call; from here on a listener may write the
                    // fields at any moment from another thread.
                    requestQueue.add(request);

                    // Waits at most 190 seconds; await returns false only when that time runs out,
                    // in which case no listener has counted down and the fields are ignored.
                    if (!countDownLatch.await(190L, TimeUnit.SECONDS))
                    {
                        // Cancelling the request and everything with its tag means a late reply is
                        // dropped by Volley instead of being delivered to listeners after this
                        // method has returned.
                        request.cancel();
                        requestQueue.cancelAll(request.getTag());
                        // A v1 timeout reports status "-3", while v2 and v3 timeouts report "-2".
                        return new Pair<>(false, new Pair<>("Send request timeout. Please wait 5 minutes and rescan.",
                                new Pair<>("-3", "")));
                    }
                }
                catch (IllegalStateException e)
                {
                    // Falls through to the packing below with whatever the fields hold; with no
                    // listener having run they are null and false, so the result is (false, ("",
                    // ("", ""))).
                    Timber.e(e);
                    mOnboardingResult = false;
                }
                catch (InterruptedException e)
                {
                    // Restores the thread's interrupt flag, because catching InterruptedException
                    // clears it and code further up the stack would otherwise never see the
                    // interruption.
                    Thread.currentThread().interrupt();
                    Timber.e(e);
                    request.cancel();
                    requestQueue.cancelAll(request.getTag());
                    mNotificationString = "Interrupt exception. Please wait 5 minutes and rescan.";
                    mResultAsString = e.getMessage();
                    mOnboardingResult = false;
                }

                // Fields still null because no listener ran, or set from a null exception message,
                // become "" here, so the returned Pair never holds a null string.
                if (TextUtils.isEmpty(mNotificationString))
                {
                    mNotificationString = "";
                }

                if (TextUtils.isEmpty(mResultAsString))
                {
                    mResultAsString = "";
                }

                if (TextUtils.isEmpty(mMessageString))
                {
                    mMessageString = "";
                }

                // Example: a reply {"statusCode":"5"} gives (true, ("Device is already onboard.",
                // ("5", ""))), because the v1 listener never sets the message field.
                return new Pair<>(mOnboardingResult, new Pair<>(mNotificationString, new Pair<>(mResultAsString, mMessageString)));
            }

            return new Pair<>(false, new Pair<>("", new Pair<>("", "")));
        }

        /***
         * Sets a JsonObjectRequestForSinapsApi request
         */
        JsonObjectRequestForSinapsApi onBoardDeviceInner(final String apiUrl, final String jwtToken,
                                                                                 final JSONObject registrationDetails,
                                                                                 final CountDownLatch countDownLatch)
        {
            // Joins the base URL and the v1 path with no separator, and sends registrationDetails
            // unchanged as the JSON body.
            final String url = String.format(Locale.US, "%s%s", apiUrl, ONBOARDING_ENDPOINT_V1);
            return new JsonObjectRequestForSinapsApi.Builder()
                    .addMethod(Request.Method.POST)
                    .addUrl(url)
                    .addJSONObject(registrationDetails)
                    .addTag(ONBOARDING_ENDPOINT_V1)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer "
                            + jwtToken)
                    .addResponseListener(new Response.Listener<JSONObject>()
                    {
                        @SuppressLint("LogNotTimber")
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            Timber.d("onResponse");
                            try
                            {
                                // description is read only for the debug log below; it has no
                                // effect on the result.
                                String description = "";

                                if (response.has("description"))
                                {
                                    description = response.getString("description");
                                }

                                Timber.d("description is: " + description);

                                // Cleared first so that a reply without statusCode reaches the
                                // invalid-format branch instead of keeping an older value.
                                mResultAsString = "";

                                if (response.has("statusCode"))
                                {
                                    // org.json's getString also turns a numeric value into text,
                                    // so a reply with 2 or with "2" both give "2".
                                    mResultAsString = response.getString("statusCode");
                                }

                                Timber.d("mResultAsString is: " + mResultAsString);

                                if (!TextUtils.isEmpty(mResultAsString))
                                {
                                    // v1 code table: "2", "5", "16" and "17" count as success, and
                                    // every other code, listed or not, is a failure with its own
                                    // notification.
                                    switch (mResultAsString)
                                    {
                                        case "0":
                                            mNotificationString = "QR code is invalid. Please contact your administrator.";
                                            mOnboardingResult = false;
                                            break;

                                        case "1":
                                            mNotificationString = "Registration success, provisioning failed.";
                                            mOnboardingResult = false;
                                            break;

                                        case "2":
                                            mNotificationString = "Device onboard successfully.";
                                            mOnboardingResult = true;
                                            break;

                                        // Codes "-1", "3" and "4" share one generic failure text.
                                        case "-1":
                                        case "4":
                                        case "3":
                                            mNotificationString = "Device onboarding failed.";
                                            mOnboardingResult = false;
                                            break;

                                        case "5":
                                            mNotificationString = "Device is already onboard.";
                                            mOnboardingResult = true;
                                            break;

                                        case "6":
                                            mNotificationString = "QR code expired. Please contact your administrator.";
                                            mOnboardingResult = false;
                                            break;

                                        case "8":
                                            mNotificationString = "Request failed.";
                                            mOnboardingResult = false;
                                            break;

                                        case "9":
                                            mNotificationString = "Cloud database registration failed.";
                                            mOnboardingResult = false;
                                            break;

                                        case "10":
                                            mNotificationString = "Unknown status.";
                                            mOnboardingResult = false;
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

                                        case "15":
                                            mNotificationString = "Key mismatch. Please contact your administrator.";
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

                                        case "18":
                                            mNotificationString = "Not allowed to move device from site to site.";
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

                                        // Any code not in the table, such as "7" or "14", fails
                                        // here, and the raw code stays in mResultAsString for the
                                        // caller.
                                        default:
                                            mNotificationString = "Unknown error.";
                                            mOnboardingResult = false;
                                            break;
                                    }
                                }
                                else
                                {
                                    // Reached when statusCode is missing from the reply or is an
                                    // empty string.
                                    mNotificationString = "JSON response has invalid format.";
                                    mOnboardingResult = false;
                                }

                            }
                            catch (final JSONException e)
                            {
                                Timber.e(e);
                                // The exception text replaces the status code, so the caller sees
                                // why parsing failed instead of a code.
                                mNotificationString = "JSON handling error.";
                                mResultAsString = e.getMessage();
                                mOnboardingResult = false;
                            }
                            finally
                            {
                                // Counting down in finally releases the caller on every exit from
                                // this listener; if it were skipped, the caller would wait out the
                                // full 190 seconds.
                                countDownLatch.countDown();
                            }
                        }
                    })
                    .addErrorListener(new Response.ErrorListener()
                    {
                        @SuppressLint("LogNotTimber")
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // -1 stands in when Volley has no HTTP response at all, for example
                            // when the connection fails.
                            int statusCode = -1;

                            if (error.networkResponse != null)
                            {
                                statusCode = error.networkResponse.statusCode;
                            }

                            // Example: a 401 reply gives "HTTP error during request, please rescan
                            // or contact administrator.-401"; with no response the suffix is "-1".
                            mNotificationString =
                                    String.format(Locale.US, "%s-%d",
                                            "HTTP error during request, please rescan or contact administrator.", statusCode);

                            // On HTTP errors the status slot carries Volley's message text, or ""
                            // if it has none, instead of a numeric code.
                            mResultAsString = error.getMessage();

                            if (TextUtils.isEmpty(mResultAsString))
                            {
                                mResultAsString = "";
                            }

                            mOnboardingResult = false;
                            Timber.d("Volley statusCode " + statusCode);
                            Timber.d("Volley error " + mResultAsString);
                            // Released only after every field is written, so the caller never
                            // reads a half-filled result.
                            countDownLatch.countDown();
                        }
                    }).build();
        }

        /***
         * Requests device onboarding for given QR code data
         *
         */
        Pair<Boolean, Pair<String, String>> onBoardDevicev2(int method,
                                                            final Bundle bundle)
        {
            // v2 path: method is a Volley Request.Method constant, and the result is (success,
            // (notification, statusCode)) with no message slot. A null bundle gives (false, ("",
            // "")).
            if (bundle == null)
            {
                return new Pair<>(false, new Pair<>("", ""));
            }

            final CountDownLatch countDownLatch = new CountDownLatch(1);
            RequestQueue requestQueue = null;
            JsonObjectRequestForSinapsApi request = null;

            try
            {
                // Null comes back when the bundle lacks URL, tenant id or token, or when the body
                // cannot be built.
                request = onBoardv2DeviceInner(method, bundle, countDownLatch);

                if (request == null)
                {
                    return new Pair<>(false, new Pair<>("", ""));
                }

                // create a new RequestQueue
                requestQueue = makeRequestQueueWithPublicKey(bundle.getString("tenantpublickey", ""));
                requestQueue.add(request);

                // Same 190-second bound as v1; on timeout the request is cancelled and status "-2"
                // is returned.
                if (!countDownLatch.await(190L, TimeUnit.SECONDS))
                {
                    request.cancel();
                    requestQueue.cancelAll(request.getTag());
                    return new Pair<>(false, new Pair<>("Send request timeout. Please wait 5 minutes and rescan.", "-2"));
                }
            }
            catch (IllegalStateException e)
            {
                Timber.e(e);
                mOnboardingResult = false;
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag, as in v1, before recording the interruption in the
                // result fields.
                Thread.currentThread().interrupt();
                Timber.e(e);
                request.cancel();
                requestQueue.cancelAll(request.getTag());
                mNotificationString = "Interrupt exception. Please wait 5 minutes and rescan.";
                mResultAsString = e.getMessage();
                mOnboardingResult = false;
            }

            // Normalises null fields to "" as v1 does; this path has no message field to clean up.
            if (TextUtils.isEmpty(mNotificationString))
            {
                mNotificationString = "";
            }

            if (TextUtils.isEmpty(mResultAsString))
            {
                mResultAsString = "";
            }

            // Example: a reply {"statusCode":"1"} gives (true, ("Device onboard successfully.",
            // "1")).
            return new Pair<>(mOnboardingResult, new Pair<>(mNotificationString, mResultAsString));
        }

        /***
         * Sets a JsonObjectRequestForSinapsApi request
         */
        JsonObjectRequestForSinapsApi onBoardv2DeviceInner(int method,
                                                                         final Bundle bundle,
                                                                         final CountDownLatch countDownLatch)
        {
            // Every setting is read with a "" default, so a missing key is handled the same way as
            // an empty value.
            final String apiUrl = bundle.getString("tenantapiurl", "");
            final String apiKey = bundle.getString("tenantapikey", "");
            final String tenantId = bundle.getString("tenantidkey", "");
            final String jwToken = bundle.getString("jwtoken", "");

            // URL, tenant id and token are required, and null is returned without any of them;
            // apiKey is optional.
            if (!TextUtils.isEmpty(apiUrl) && !TextUtils.isEmpty(tenantId) && !TextUtils.isEmpty(jwToken))
            {
                // A length of 0 signals that building the body failed, because a successful build
                // always contains RegistrationDetails.
                JSONObject jsonObject = makeJsonObjectFromBundle(bundle);
                if (jsonObject.length() == 0)
                {
                    return null;
                }

                String url = String.format(Locale.US, "%s%s", apiUrl, ONBOARDING_ENDPOINT_V2);
                // Only POST gets the tenant id as an extra path segment; tenant "t1" gives
                // .../mobilegateways/t1, while other methods use the bare collection path.
                if (method == Request.Method.POST)
                {
                    url = String.format(Locale.US, "%s/%s", url, tenantId);
                }

                JsonObjectRequestForSinapsApi.Builder builder = new JsonObjectRequestForSinapsApi.Builder();

                // The builder is kept in a variable so the optional apikey header can still be
                // added after the listeners and before build.
                builder.addMethod(method)
                        .addUrl(url)
                        .addJSONObject(jsonObject)
                        .addTag(ONBOARDING_ENDPOINT_V2)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Bearer "
                            + jwToken)
                        .addResponseListener(new Response.Listener<JSONObject>()
                        {
                            @SuppressLint("LogNotTimber")
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                Timber.d("onResponse");
                                try
                                {
                                    String description = "";

                                    if (response.has("description"))
                                    {
                                        description = response.getString("description");
                                    }

                                    Timber.d("description is: " + description);

                                    // Cleared first, as in v1, so a reply with no statusCode
                                    // reaches the invalid-format branch.
                                    mResultAsString = "";

                                    if (response.has("statusCode"))
                                    {
                                        mResultAsString = response.getString("statusCode");
                                    }

                                    Timber.d("mResultAsString is: " + mResultAsString);

                                    if (!TextUtils.isEmpty(mResultAsString))
                                    {
                                        // v2 has its own code table: only "1" is success, and the
                                        // same numbers mean different things than in v1; for
                                        // example, "2" is a token or role failure here.
                                        switch (mResultAsString)
                                        {
                                            case "1":
                                                mNotificationString = "Device onboard successfully.";
                                                mOnboardingResult = true;
                                                break;

                                            case "0":
                                                mNotificationString = "Internal error.";
                                                mOnboardingResult = false;
                                                break;

                                            case "2":
                                                mNotificationString = "Invalid token or role.";
                                                mOnboardingResult = false;
                                                break;

                                            case "3":
                                                mNotificationString = "Key mismatch. Please contact your administrator.";
                                                mOnboardingResult = false;
                                                break;

                                            case "4":
                                                mNotificationString = "Device is not registered.";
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

                                            default:
                                                mNotificationString = "Unknown error.";
                                                mOnboardingResult = false;
                                                break;
                                        }
                                    }
                                    else
                                    {
                                        mNotificationString = "JSON response has invalid format.";
                                        mOnboardingResult = false;
                                    }

                                }
                                catch (final JSONException e)
                                {
                                    Timber.e(e);
                                    mNotificationString = "JSON handling error.";
                                    mResultAsString = e.getMessage();
                                    mOnboardingResult = false;
                                }
                                finally
                                {
                                    countDownLatch.countDown();
                                }
                            }
                        })
                        .addErrorListener(new Response.ErrorListener()
                        {
                            @SuppressLint("LogNotTimber")
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                int statusCode = -1;
                                String description;
                                if (error.networkResponse != null)
                                {
                                    statusCode = error.networkResponse.statusCode;
                                }

                                // v2 always reports status "-1" for HTTP errors, whatever the HTTP
                                // code; that code appears only in the notification text.
                                mResultAsString = "-1";
                                description = error.getMessage();
                                if (TextUtils.isEmpty(description))
                                {
                                    description = "HTTP error during request, please rescan or contact administrator.";
                                }

                                // Example: no error message and a 403 reply give "HTTP error
                                // during request, please rescan or contact administrator./403";
                                // with no response the suffix is "/-1".
                                mNotificationString = String.format(Locale.US, "%s/%d", description, statusCode);

                                mOnboardingResult = false;
                                Timber.d("Volley error " + mNotificationString);
                                countDownLatch.countDown();
                            }
                        });

                // Added only when the bundle holds a non-empty key, as an extra header alongside
                // the bearer token.
                if (!TextUtils.isEmpty(apiKey))
                {
                    builder.addHeader("apikey", apiKey);
                }

                return builder.build();
            }

            return null;
        }

        /**
         * v3 path, the one the public entry uses: same wait-and-pack flow as v1, but the settings
         * come from the bundle and a fourth slot carries the server's message text.
         */
        Pair<Boolean, Pair<String, Pair<String, String>>> onBoardDevicev3(final Bundle bundle)
        {
            if (bundle == null)
            {
                return new Pair<>(false, new Pair<>("", new Pair<>("", "")));
            }

            // Fresh latch per call, counted down by whichever v3 listener fires.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            RequestQueue requestQueue = null;
            JsonObjectRequestForSinapsApi request = null;

            try
            {
                // Null comes back when URL, tenant id or token is empty, or when the body cannot
                // be built.
                request = onBoardV3DeviceInner(bundle, countDownLatch);

                if (request == null)
                {
                    return new Pair<>(false, new Pair<>("", new Pair<>("", "")));
                }

                // create a new RequestQueue
                requestQueue = makeRequestQueueWithPublicKey(bundle.getString("tenantpublickey", ""));
                // The queue just above is built from the bundle's tenantpublickey, "" if absent;
                // adding the request starts the network call.
                requestQueue.add(request);

                // A timeout returns status "-2" with an empty message, and the result fields are
                // left unread.
                if (!countDownLatch.await(190L, TimeUnit.SECONDS))
                {
                    request.cancel();
                    requestQueue.cancelAll(request.getTag());
                    return new Pair<>(false, new Pair<>("Send request timeout. Please wait 5 minutes and rescan.",
                            new Pair<>("-2", "")));
                }
            }
            catch (IllegalStateException e)
            {
                Timber.e(e);
                mOnboardingResult = false;
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag, as in v1, then records the interruption in the
                // result fields.
                Thread.currentThread().interrupt();
                Timber.e(e);
                request.cancel();
                requestQueue.cancelAll(request.getTag());
                mNotificationString = "Interrupt exception. Please wait 5 minutes and rescan.";
                mResultAsString = e.getMessage();
                mOnboardingResult = false;
            }

            // Null fields, for example after an IllegalStateException or a null exception message,
            // become "" before packing.
            if (TextUtils.isEmpty(mNotificationString))
            {
                mNotificationString = "";
            }

            if (TextUtils.isEmpty(mResultAsString))
            {
                mResultAsString = "";
            }

            if (TextUtils.isEmpty(mMessageString))
            {
                mMessageString = "";
            }

            // Example: a reply {"statusCode":"150","message":"m"} gives (true, ("Device onboard
            // successfully.", ("150", "m"))).
            return new Pair<>(mOnboardingResult, new Pair<>(mNotificationString, new Pair<>(mResultAsString, mMessageString)));
        }

        /**
         * Builds the v3 POST from the bundle settings. Null comes back if URL, tenant id or token
         * is empty, or if the body fails to build.
         */
        JsonObjectRequestForSinapsApi onBoardV3DeviceInner(final Bundle bundle,
                                                                                   final CountDownLatch countDownLatch)
        {
            final String apiUrl = bundle.getString("tenantapiurl", "");
            final String apiKey = bundle.getString("tenantapikey", "");
            final String tenantId = bundle.getString("tenantidkey", "");
            final String jwToken = bundle.getString("jwtoken", "");

            if (!TextUtils.isEmpty(apiUrl) && !TextUtils.isEmpty(tenantId) && !TextUtils.isEmpty(jwToken))
            {
                JSONObject jsonObject = makeJsonObjectFromBundle(bundle);
                if (jsonObject.length() == 0)
                {
                    return null;
                }

                // Unlike a v2 POST, the URL carries no tenant id; tenantId is only checked to be
                // non-empty.
                String url = String.format(Locale.US, "%s%s", apiUrl, ONBOARDING_ENDPOINT_V3);
                // The tag is the endpoint path, which lets the timeout and interrupt paths cancel
                // by tag.
                JsonObjectRequestForSinapsApi request = new JsonObjectRequestForSinapsApi.Builder()
                        .addMethod(Request.Method.POST)
                        .addUrl(url)
                        .addJSONObject(jsonObject)
                        .addTag(ONBOARDING_ENDPOINT_V3)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Bearer "
                                + jwToken)
                        .addResponseListener(new Response.Listener<JSONObject>()
                        {
                            @SuppressLint("LogNotTimber")
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                Timber.d("onResponse");

                                try
                                {
                                    // The reply's message is passed on only for codes "0", "2",
                                    // "102" and "150"; every other code returns an empty message.
                                    String message = "";
                                    if (response.has("message"))
                                    {
                                        message = response.getString("message");
                                    }

                                    Timber.d("message is: " + message);

                                    // Both cleared first, so a code that does not copy the
                                    // message, or a missing statusCode, returns "" for them.
                                    mMessageString = "";
                                    mResultAsString = "";

                                    if (response.has("statusCode"))
                                    {
                                        mResultAsString = response.getString("statusCode");
                                    }

                                    Timber.d("mResultAsString is: " + mResultAsString);

                                    if (!TextUtils.isEmpty(mResultAsString))
                                    {
                                        // v3 code table: "0", "2", "3", "57" and "150" are
                                        // success, and every other code, listed or not, is a
                                        // failure.
                                        switch (mResultAsString)
                                        {
                                            case "54":
                                                mNotificationString = "QR code is invalid. Please contact your administrator.";
                                                mOnboardingResult = false;
                                                break;

                                            case "1":
                                                mNotificationString = "Registration success, provisioning failed.";
                                                mOnboardingResult = false;
                                                break;

                                            case "0":
                                            case "2":
                                                mNotificationString = "Device onboard successfully.";
                                                mOnboardingResult = true;
                                                mMessageString = message;
                                                break;

                                            case "50":
                                            case "56":
                                            case "53":
                                            case "55":
                                                mNotificationString = "Device onboarding failed.";
                                                mOnboardingResult = false;
                                                break;

                                            case "57":
                                                mNotificationString = "Device is already onboard.";
                                                mOnboardingResult = true;
                                                break;

                                            case "58":
                                                mNotificationString = "QR code expired. Please contact your administrator.";
                                                mOnboardingResult = false;
                                                break;

                                            case "59":
                                                mNotificationString = "Request failed.";
                                                mOnboardingResult = false;
                                                break;

                                            case "60":
                                                mNotificationString = "Cloud database registration failed.";
                                                mOnboardingResult = false;
                                                break;

                                            case "61":
                                                mNotificationString = "Unknown status.";
                                                mOnboardingResult = false;
                                                break;

                                            case "51":
                                                mNotificationString = "Invalid role or token. Please contact your administrator.";
                                                mOnboardingResult = false;
                                                break;

                                            case "100":
                                                mNotificationString = "Invalid role. Please contact your administrator.";
                                                mOnboardingResult = false;
                                                break;

                                            case "101":
                                                mNotificationString = "Temporary role expired.";
                                                mOnboardingResult = false;
                                                break;

                                            // "102" is a failure that still passes the server's
                                            // message on, so the caller gets that detail next to
                                            // the generic text.
                                            case "102":
                                                mNotificationString = "Temporary role - reached device limit.";
                                                mOnboardingResult = false;
                                                mMessageString = message;
                                                break;

                                            case "52":
                                                mNotificationString = "Key mismatch. Please contact your administrator.";
                                                mOnboardingResult = false;
                                                break;

                                            case "3":
                                                mNotificationString = "Moved to new site.";
                                                mOnboardingResult = true;
                                                break;

                                            case "103":
                                                mNotificationString = "Not allowed to move device from site to site.";
                                                mOnboardingResult = false;
                                                break;

                                            case "150":
                                                mNotificationString = "Device onboard successfully.";
                                                mOnboardingResult = true;
                                                mMessageString = message;
                                                break;

                                            case "151":
                                                mNotificationString = "Invalid license.";
                                                mOnboardingResult = false;
                                                break;

                                            // Unlisted codes, such as "4", fail here with their
                                            // raw value kept in mResultAsString.
                                            default:
                                                mNotificationString = "Unknown error.";
                                                mOnboardingResult = false;
                                                break;
                                        }
                                    }
                                    else
                                    {
                                        mNotificationString = "JSON response has invalid format.";
                                        mOnboardingResult = false;
                                    }
                                }
                                catch (final JSONException e)
                                {
                                    Timber.e(e);
                                    mNotificationString = "JSON handling error.";
                                    // The exception text replaces the status code; mMessageString
                                    // keeps the "" set above.
                                    mResultAsString = e.getMessage();
                                    mOnboardingResult = false;
                                }
                                finally
                                {
                                    // finally releases the caller on every exit from this
                                    // listener, as in v1.
                                    countDownLatch.countDown();
                                }
                            }
                        })
                        .addErrorListener(new Response.ErrorListener()
                        {
                            @SuppressLint("LogNotTimber")
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                int statusCode = -1;

                                if (error.networkResponse != null)
                                {
                                    statusCode = error.networkResponse.statusCode;
                                }

                                mNotificationString =
                                        String.format(Locale.US, "%s-%d",
                                                "HTTP error during request, please rescan or contact administrator.", statusCode);

                                // As in v1, the status slot holds Volley's message or "", and the
                                // HTTP code appears only in the notification.
                                mResultAsString = error.getMessage();

                                if (TextUtils.isEmpty(mResultAsString))
                                {
                                    mResultAsString = "";
                                }

                                // Cleared so that an error reply returns an empty message slot.
                                mMessageString = "";
                                mOnboardingResult = false;
                                Timber.d("Volley statusCode " + statusCode);
                                Timber.d("Volley error " + mResultAsString);
                                countDownLatch.countDown();
                            }
                        }).build();

                return request;
            }

            return null;
        }

        /**
         * Builds the onboarding body: a RegistrationDetails object with systemId, publicKey and
         * ownershipCode, plus TokenId and QRCodeHash at the top level. A missing bundle key gives
         * null, and org.json's put with a null value leaves that key out instead of writing JSON
         * null.
         */
        JSONObject makeJsonObjectFromBundle(final Bundle bundle)
        {
            JSONObject registrationDetails = new JSONObject();
            try
            {
                registrationDetails.put("systemId", bundle.getString("systemid"));
                registrationDetails.put("publicKey", bundle.getString("publickey"));
                registrationDetails.put("ownershipCode", bundle.getString("ownershipcode"));
            }
            catch (final JSONException e)
            {
                // An empty object is the failure signal that callers test with length() == 0.
                Timber.e(e);
                return new JSONObject();
            }

            JSONObject onboardObject = new JSONObject();
            try
            {
                // Once this put succeeds the result has at least one key, so a non-empty object
                // always means the build succeeded.
                onboardObject.put("RegistrationDetails", registrationDetails);
                onboardObject.put("TokenId", bundle.getString("tokenid"));
                onboardObject.put("QRCodeHash", bundle.getString("qrcodehash"));
            }
            catch (final JSONException e)
            {
                Timber.e(e);
                // Returns an empty object here as well, so callers treat a failure at either stage
                // the same way.
                return new JSONObject();
            }

            return onboardObject;
        }
    }
}
