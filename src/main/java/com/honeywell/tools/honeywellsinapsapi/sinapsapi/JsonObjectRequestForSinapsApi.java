/*
 * Builds Volley JSON-object requests through a fluent builder that checks its settings before
 * constructing. Callers chain add calls on a Builder and finish with build(), which runs
 * validate(), supplies an empty header map if none was added, creates the request and attaches a
 * retry policy and tag. The request keeps its own copy of the headers and returns it from
 * getHeaders.
 */
package com.honeywell.tools.honeywellsinapsapi.sinapsapi;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.honeywell.tools.honeywellsinapsapi.constants.IConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class JsonObjectRequestForSinapsApi extends JsonObjectRequest
    implements IConstants {

    private Map<String, String> mHeaders;

    private JsonObjectRequestForSinapsApi() {
        super(-1, "", null, null, null);
    }

    /**
     * build() always supplies a non-null headers map, so size() is safe here. With no headers,
     * mHeaders stays null and getHeaders() returns an empty map.
     */
    private JsonObjectRequestForSinapsApi(Init<?> init) {
        super(init.method, init.url, init.jsonObject, init.responseListener, init.errorListener);

        // Copying into a new map means headers added to the builder after build() do not change
        // this request.
        if (init.headers.size() > 0) {
            mHeaders = new HashMap<>(init.headers.size());
            for (Map.Entry<String, String> entry : init.headers.entrySet()) {
                mHeaders.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // When no headers were given, a new empty map is returned on each call.
        return mHeaders != null ? mHeaders : new HashMap<String, String>();
    }

    @SuppressWarnings("unchecked")
    public abstract static class Init<T extends Init<T>> {
        /**
         * Integer.MIN_VALUE marks that no method was chosen, and validate rejects it, so addMethod
         * must be called before build().
         */
        protected int method = Integer.MIN_VALUE;
        protected String url = "";
        /**
         * 160 seconds is 160000 ms, the initial timeout of the retry policy; retryCount 0 means a
         * single attempt with no retries.
         */
        protected int retryTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(160);
        protected int retryCount = 0;
        protected String tag = "";
        protected Map<String, String> headers = null;
        protected JSONObject jsonObject = null;
        protected Response.Listener<JSONObject> responseListener = null;
        protected Response.ErrorListener errorListener = null;

        protected Init() {
        }

        protected abstract T self();

        public final T addMethod(int val) {
            method = val;
            return self();
        }

        public final T addUrl(String val) {
            url = val;
            return self();
        }

        public final T addRetryTimeout(int val) {
            retryTimeoutMillis = val;
            return self();
        }

        public final T addRetryCount(int val) {
            retryCount = val;
            return self();
        }

        public final T addTag(String val) {
            tag = val;
            return self();
        }

        /**
         * The map is created on first use, and a repeated key keeps the last value given.
         */
        public final T addHeader(String key, String value) {
            if (headers == null) {
                headers = new HashMap<>();
            }

            headers.put(key, value);

            return self();
        }

        public final T addHeaders(Map<String, String> val) {
            if (headers == null) {
                headers = new HashMap<>();
            }

            headers.putAll(val);

            return self();
        }

        public final T addJSONObject(JSONObject val) {
            jsonObject = val;
            return self();
        }

        public final T addResponseListener(Response.Listener<JSONObject> val) {
            responseListener = val;
            return self();
        }

        public final T addErrorListener(Response.ErrorListener val) {
            errorListener = val;
            return self();
        }

        /**
         * Returns false at the first rule broken: method set, timeout and retry count not
         * negative, URL not empty, both listeners present, and for POST a JSON body plus at least
         * one header. A null or empty tag is not an error but becomes "", and other methods may
         * have a null body and no headers.
         */
        protected boolean validate() {
            if (method == Integer.MIN_VALUE) {
                return false;
            }

            if (retryTimeoutMillis < 0) {
                return false;
            }

            if (retryCount < 0) {
                return false;
            }

            if (TextUtils.isEmpty(tag)) {
                tag = "";
            }

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (method == Request.Method.POST && jsonObject == null) {
                return false;
            }

            if (method == Request.Method.POST && (headers == null || headers.size() == 0)) {
                return false;
            }

            if (responseListener == null) {
                return false;
            }

            if (errorListener == null) {
                return false;
            }

            return true;
        }

        /**
         * For example, a POST with URL, body and both listeners but no addHeader call fails
         * validate and throws IllegalStateException("Invalid parameter").
         */
        public JsonObjectRequestForSinapsApi build() {
            if (!validate()) {
                throw new IllegalStateException("Invalid parameter");
            }

            if (headers == null) {
                headers = new HashMap<>();
            }

            JsonObjectRequestForSinapsApi request = new JsonObjectRequestForSinapsApi(this);
            // setRetryPolicy returns the request, so setTag is chained onto the same object; the
            // backoff multiplier is Volley's default.
            request
                    .setRetryPolicy(
                            new DefaultRetryPolicy(retryTimeoutMillis, retryCount, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
                    .setTag(tag);

            return request;

        }
    }

    public static final class Builder extends Init<Builder> {
        @Override
        protected Builder self() {
            return this;
        }
    }

}
