/*
 * Builds TLS socket factories for HTTPS, either from a single certificate given as text or from
 * the platform's default trust store. Both methods set up a TrustManagerFactory, initialize a TLS
 * SSLContext with its trust managers and no key managers, and return that context's socket
 * factory. Any checked failure is logged and null is returned, which RequestQueueFactory treats as
 * a cue to fall back.
 */
package com.honeywell.tools.honeywellsinapsapi.sinapsapi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import timber.log.Timber;

abstract class SSLSocketFactoryForFTA  {

    // Trusts only the certificate given as a PEM string
    protected SSLSocketFactory getSSLSocketFactory(String publicKey) {
        SSLSocketFactory ssf = null;

        try {
            X509Certificate ca = convertStringToX509Cert(publicKey);
            if (ca == null) {
                Timber.e("convertStringToX509Cert failed");
                return null;
            }

            KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initializes an empty key store; without it setCertificateEntry
            // throws KeyStoreException.
            caKs.load(null, null);
            // The certificate is the only entry, so the trust managers built below accept only
            // chains that lead to it.
            caKs.setCertificateEntry("ssclient", ca);

            // Set up a TrustManager that trusts the CAs in our KeyStore
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            tmf.init(caKs);

            // Create a SSLSocketFactory that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the provider use its default.
            sslContext.init(null, tmf.getTrustManagers(), null);
            ssf = sslContext.getSocketFactory();
        } catch (CertificateException | IOException | KeyManagementException | KeyStoreException
                | NoSuchAlgorithmException ex) {
            Timber.e(ex);
        }

        return ssf;
    }
    
    // Uses the platform's default trust store
    protected SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory ssf = null;

        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // The cast selects the KeyStore overload of init, and null there loads the platform's
            // default trust store.
            tmf.init((KeyStore) null);
            SSLContext sslc = SSLContext.getInstance("TLS");
            sslc.init(null, tmf.getTrustManagers(), null);
            ssf = sslc.getSocketFactory();
        } catch (KeyManagementException | KeyStoreException | NoSuchAlgorithmException ex) {
            Timber.e(ex);
        }

        return ssf;
    }
  
    private static X509Certificate convertStringToX509Cert(String pemStr) {
        X509Certificate x509Cert = null;

        try {
            // getBytes uses the platform default charset; pemStr must not be null, which the empty
            // check in makeRequestQueueWithPublicKey ensures on that path.
            InputStream is = new ByteArrayInputStream(pemStr.getBytes());
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            // Text that cannot be parsed as a certificate leaves null, and the caller then returns
            // null too.
            x509Cert = (X509Certificate) cf.generateCertificate(is);
        } catch (CertificateException ex) {
            Timber.e(ex);
        }

        return x509Cert;
    }
}
