/*
 * Builds OkHttp clients and SSL socket factories that trust one certificate supplied as text.
 * getOkHttpClient returns a client with default trust when no certificate is given. Otherwise it
 * parses the text with convertStringToX509Cert, puts the result as the only entry of an empty
 * in-memory KeyStore and derives an X509TrustManager from it. It then asks getSSLSocketFactory,
 * which parses the text and builds the same store again, for a TLS socket factory. On every
 * failure path once a certificate is given, the methods log and return null instead of throwing.
 */
package com.honeywell.tools.ssclient.opintel.helpers;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class SSLSocketFactoryForFTA {
    private static final String TAG = SSLSocketFactoryForFTA.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(SecurityException.class.getSimpleName());

    /**
     * The hostname verifier is optional and is set in both paths when given; with an empty
     * publicKey the client uses OkHttp's default certificate checks.
     */
    public static OkHttpClient getOkHttpClient(final String publicKey, final HostnameVerifier hostnameVerifier) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (TextUtils.isEmpty(publicKey)) {
            if (hostnameVerifier != null) {
                builder.hostnameVerifier(hostnameVerifier);
            }
            return builder.build();
        }

        try {
            X509Certificate cert = convertStringToX509Cert(publicKey);
            if(cert == null) {
                Timber.e("convertStringToX509Cert failed");
                return null;
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty keystore; without it setCertificateEntry
            // throws KeyStoreException because the store is not loaded.
            keyStore.load(null, null);
            // The single entry under alias "ssclient" is the only trust anchor, so servers whose
            // chain does not lead to this certificate are rejected.
            keyStore.setCertificateEntry("ssclient", cert);

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory(factory, trustManager) needs an X509TrustManager, so any
            // other result from the factory ends the build with null.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                return null;
            }

            X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{x509TrustManager}, null);

            builder.sslSocketFactory(getSSLSocketFactory(publicKey), x509TrustManager);
            if (hostnameVerifier != null) {
                builder.hostnameVerifier(hostnameVerifier);
            }
            return builder.build();

        } catch (IOException | CertificateException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException e) {
            logger.log(Level.WARNING, "SSLSocketFactoryForFTA - SSClient Exception : " + e.getMessage());
        }
        return null;
    }

    /**
     * Can be used on its own; it returns null if the text is not a certificate or any keystore or
     * TLS step fails.
     */
    public static SSLSocketFactory getSSLSocketFactory(final String publicKey) {
        try {
            X509Certificate cert = convertStringToX509Cert(publicKey);
            if (cert == null) {
                Timber.e("convertStringToX509Cert failed");
                return null;
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ssclient", cert);

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            // Trust only the certificate supplied by the caller
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (CertificateException | IOException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException e) {
            logger.log(Level.WARNING, "SSLSocketFactoryForFTA - SSClient Exception : " + e.getMessage());
        }

        return null;
    }

    /**
     * CertificateFactory for X.509 accepts DER bytes or PEM text with BEGIN/END CERTIFICATE lines;
     * a parse failure is logged and null is returned.
     */
    private static X509Certificate convertStringToX509Cert(final String certificateText) {
        X509Certificate cert = null;
        try {
            // getBytes uses the default charset, which suits PEM text because it is ASCII.
            ByteArrayInputStream stream = new ByteArrayInputStream(certificateText.getBytes());
            cert = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(stream);
        } catch (CertificateException e) {
            logger.log(Level.WARNING, "SSLSocketFactoryForFTA - SSClient Exception : " + e.getMessage());
        }

        return cert;
    }
}
