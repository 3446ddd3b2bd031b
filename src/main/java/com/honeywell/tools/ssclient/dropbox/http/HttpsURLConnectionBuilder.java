/*
 * Extends the HTTP builder for HTTPS. The parent builds and opens the connection first. Then, if a
 * public key was set, a socket factory obtained from SSLSocketFactoryForFTA for that key is
 * installed on the connection.
 */
package com.honeywell.tools.ssclient.dropbox.http;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.helpers.SSLSocketFactoryForFTA;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpsURLConnectionBuilder extends HttpURLConnectionBuilder {
    private String mPublicKey;

    /**
     * Create a builder for an {@link HttpsURLConnection} with the specified URL.
     *
     * @param urlString The URL to open.
     */
    public HttpsURLConnectionBuilder(final String urlString) {
        super(urlString);
    }

    public HttpsURLConnectionBuilder(final URL url) {
        super(url);
    }

    public HttpsURLConnectionBuilder setPublicKey(final String publicKey) {
        mPublicKey = publicKey;
        return this;
    }

    @Override
    public HttpURLConnection build() throws IllegalArgumentException, IOException {
        // The cast throws ClassCastException when the URL does not use the https scheme, because
        // the parent then returns a plain HttpURLConnection.
        final HttpsURLConnection https = (HttpsURLConnection) super.build();

        if (!TextUtils.isEmpty(mPublicKey)) {
            final SSLSocketFactory sslSocketFactory = SSLSocketFactoryForFTA.getSSLSocketFactory(mPublicKey);
            // A null factory for a non-empty key is reported as an invalid key; an empty or unset
            // key leaves the connection's default factory in place.
            if (sslSocketFactory == null) {
                throw new IllegalArgumentException("Invalid public key");
            }
            https.setSSLSocketFactory(sslSocketFactory);
        }
        return https;
    }
}
