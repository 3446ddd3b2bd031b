/*
 * Builds and opens an HttpURLConnection from a URL, a request method, headers, a timeout and an
 * optional string body. Callers chain the setters, each of which returns the builder, and then
 * call build. build opens the connection, checks the method against the body, applies the method,
 * timeouts and headers, and writes the body as UTF-8 before returning the connection. Fields stay
 * set after build, including the method defaulted to GET and the URL parsed from the string, so a
 * second build reuses them.
 */
package com.honeywell.tools.ssclient.dropbox.http;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.internal.http.HttpMethod;
import timber.log.Timber;

public class HttpURLConnectionBuilder implements IConstants {

    /**
     * Used for both the connect and the read timeout unless setTimeout is called; 120000 ms is two
     * minutes.
     */
    private static final int DEFAULT_TIMEOUT = 120000; // 2 mins
    private final String mUrlString;
    /**
     * Header names are HashMap keys, so setting a name again replaces the earlier value, including
     * the User-Agent and Cache-Control values the constructors set; names that differ only in case
     * are kept as separate entries.
     */
    private final Map<String, String> mHeaders;
    private String mRequestMethod;
    private int mTimeout = DEFAULT_TIMEOUT;
    private String mRequestBody;
    /**
     * Stays null for the String constructor until build parses mUrlString into it.
     */
    private URL mURL = null;

    public static final String DEFAULT_CHARSET = StandardCharsets.UTF_8.name();

    /**
     * Create a builder for an {@link HttpURLConnection} with the specified URL and configuration.
     *
     * @param urlString The URL to open.
     */
    public HttpURLConnectionBuilder(String urlString) {
        mUrlString = urlString;
        mHeaders = new HashMap<>();
        mHeaders.put("User-Agent", "Mozilla/5.0");
        mHeaders.put("Cache-Control", "public, max-age=5184000");
    }

    /**
     * Create a builder for an {@link HttpURLConnection} with the specified URL and configuration.
     *
     * @param url The URL to open.
     */
    public HttpURLConnectionBuilder(URL url) {
        mURL = url;
        // Left empty because build uses mURL whenever it is non-null.
        mUrlString = "";
        mHeaders = new HashMap<>();
        mHeaders.put("User-Agent", "Mozilla/5.0");
        mHeaders.put("Cache-Control", "public, max-age=5184000");
    }

    public HttpURLConnectionBuilder get() {
        this.mRequestMethod = "GET";
        return this;
    }

    public HttpURLConnectionBuilder head() {
        this.mRequestMethod = "HEAD";
        return this;
    }

    public HttpURLConnectionBuilder post() {
        this.mRequestMethod = "POST";
        return this;
    }

    public HttpURLConnectionBuilder delete() {
        this.mRequestMethod = "DELETE";
        return this;
    }

    public HttpURLConnectionBuilder put() {
        this.mRequestMethod = "PUT";
        return this;
    }

    public HttpURLConnectionBuilder patch() {
        this.mRequestMethod = "PATCH";
        return this;
    }

    public HttpURLConnectionBuilder setRequestBody(String requestBody) {
        this.mRequestBody = requestBody;
        return this;
    }

    /**
     * Sets the timeout.
     *
     * @param timeout Timeout in milliseconds. If 0, timeout is infinity.
     */
    public HttpURLConnectionBuilder setTimeout(int timeout) {
        // Negative values are clamped, so setTimeout(-5) stores 0, which gives no time limit for
        // connect or read.
        this.mTimeout = timeout < 0 ? 0 : timeout;
        return this;
    }

    public HttpURLConnectionBuilder setRange(final int range) {
        // For range 1024 this writes the header value bytes=1024-, which asks for the content from
        // that offset to the end.
        this.mHeaders.put("Range", "bytes=" + range + "-");
        return this;
    }

    public HttpURLConnectionBuilder setHeader(String name, String value) {
        this.mHeaders.put(name, value);
        return this;
    }

    public HttpURLConnection build() throws IllegalArgumentException, IOException {
        // A malformed string makes the URL constructor throw MalformedURLException, which is an
        // IOException.
        if (mURL == null)
            mURL = new URL(mUrlString);
        HttpURLConnection connection = (HttpURLConnection) mURL.openConnection();
        connection.setConnectTimeout(mTimeout);
        connection.setReadTimeout(mTimeout);

        // OkHttp's permitsRequestBody is false for GET, so a body with no method set is rejected
        // here, before the method is defaulted to GET below.
        if (TextUtils.isEmpty(this.mRequestMethod) && !TextUtils.isEmpty(this.mRequestBody) && !HttpMethod.permitsRequestBody("GET"))
            throw new IllegalArgumentException("method GET must not have a request body");
        if (TextUtils.isEmpty(this.mRequestMethod)) {
            this.mRequestMethod = "GET";
        }
        if (!TextUtils.isEmpty(this.mRequestBody) && !HttpMethod.permitsRequestBody(this.mRequestMethod))
            throw new IllegalArgumentException("method " + this.mRequestMethod + " must not have a request body");

        // OkHttp's requiresRequestBody is true for POST, PUT and PATCH, so using one of them
        // without a body, or with an empty string, fails here.
        if (TextUtils.isEmpty(this.mRequestBody) && HttpMethod.requiresRequestBody(this.mRequestMethod))
            throw new IllegalArgumentException("method " + this.mRequestMethod + " must have a request body");

        connection.setRequestMethod(this.mRequestMethod);
        Timber.d("requestMethod %s", this.mRequestMethod);
        if (!TextUtils.isEmpty(this.mRequestBody) || this.mRequestMethod.equals("POST") || this.mRequestMethod.equals("PUT"))
            connection.setDoOutput(true);

        for (String key : this.mHeaders.keySet()) {
            connection.setRequestProperty(key, this.mHeaders.get(key));
        }

        // getOutputStream connects and sends the body as UTF-8; on failure the exception is logged
        // and rethrown to the caller of build.
        if (!TextUtils.isEmpty(this.mRequestBody)) {
            OutputStream outputStream = null;
            BufferedWriter out = null;
            try {
                outputStream = connection.getOutputStream();
                out = new BufferedWriter(new OutputStreamWriter(outputStream, DEFAULT_CHARSET));
                out.write(mRequestBody);
            } catch (Exception e) {
                Timber.e(e.getMessage());
                throw e;
            } finally {
                try {
                    // The writer must be flushed before the underlying stream is closed
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                    // Errors from closing either stream are only logged, so build still returns
                    // the connection.
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException e) {
                    Timber.e(e, "Error closing buffer writer");
                }
            }
        }

        return connection;
    }
}
