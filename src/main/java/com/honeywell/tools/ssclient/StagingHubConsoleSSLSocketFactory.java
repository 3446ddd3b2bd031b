/*
 * Builds an SSL socket factory whose trust store holds a single certificate embedded as PEM text,
 * so connections made with it accept only servers whose chain validates against that certificate.
 * getSSLSocketFactory parses the text with convertStringToX509Cert, puts it in an empty key store
 * of the platform default type, feeds that store to a TrustManagerFactory and initialises a TLS
 * SSLContext with no client key managers. Any failure is logged and null is returned, which
 * StagingHubConsoleGetPassword.connect treats as a failed connection.
 */
package com.honeywell.tools.ssclient;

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

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import timber.log.Timber;

public class StagingHubConsoleSSLSocketFactory {

    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("SecurityException");
    private static final String TAG = "StagingHubConsoleSSLSocketFactory";

    /**
     * A new context and factory are built on every call; nothing is cached between calls.
     */
    static SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        try {
            X509Certificate cert = convertStringToX509Cert("-----BEGIN CERTIFICATE-----\n" +
                    "MIIDEjCCAfoCCQC1ZTLoDvyM+zANBgkqhkiG9w0BAQsFADBLMQswCQYDVQQGEwJV\n" +
                    "UzEXMBUGA1UECAwOU291dGggQ2Fyb2xpbmExEjAQBgNVBAcMCUZvcnQgTWlsbDEP\n" +
                    "MA0GA1UEAwwGT25lV2F5MB4XDTIwMDczMTE0MTk0NVoXDTQ3MTIxNjE0MTk0NVow\n" +
                    "SzELMAkGA1UEBhMCVVMxFzAVBgNVBAgMDlNvdXRoIENhcm9saW5hMRIwEAYDVQQH\n" +
                    "DAlGb3J0IE1pbGwxDzANBgNVBAMMBk9uZVdheTCCASIwDQYJKoZIhvcNAQEBBQAD\n" +
                    "ggEPADCCAQoCggEBAM+vY7XA0xTD+feO/0LkWwikipu4GocFF813D6ROYd9a1t3L\n" +
                    "233lFD0MgMkBmOJiJTQi20T1H9Er20l9DfQLPuVixL2sdrbsdgrZD0hvSH05TcSX\n" +
                    "sW6Q1dbqhwZxBG6iF7v+7u4PeyNvDPLyIPKtHoRjrz9ZJayR4/4y0b7F/VEFi33d\n" +
                    "FVIjxClX/CHdzCS105RK3ZGeqXGyOOiST35tk6rWljwuKlBEngb9c92pJGkvITgc\n" +
                    "UQWeLWr1jXmT9oVRmtfOWJEtwsRn93yVYk97kQ4jvYsYuC6GXSM8DGNHIR/9PJ3/\n" +
                    "8yJjHhCAPbCYnKU0Vb8wxQN2LyLMm21Obque0f8CAwEAATANBgkqhkiG9w0BAQsF\n" +
                    "AAOCAQEAfLgZOcpFlRWrxbifdmFgUOdxftJoeQG2ozgUuinFzi4TGUyIlvKXDLf5\n" +
                    "TGWtEnfGE7c5oUU1GuW3s3z4soT/d73+yXdr6cPckhEacwobD8SULalSOEtlpoDL\n" +
                    "3acmS42dWpdaTptqMG2ySSVudlW3WXriB8rfTicceUOwiRIeYOFmd0m3/Hd7olg+\n" +
                    "+AsvGWe+P6R1hHX9PPRbP8+IIIjWGV/udBf/ToLijtJpf3n9Ava83AFzLU4k5dC0\n" +
                    "ho2iN9XVbRiK65dQM7vBRvdvhFY7c0+zYlr/yIR3KaOXAViKM8hWJJBj6kAnSmSV\n" +
                    "XcK9XhrkXEUOoJNZuq7G2z26gFi3MQ==\n" +
                    "-----END CERTIFICATE-----");

            // convertStringToX509Cert reports a parse failure by returning null rather than
            // throwing, so the check is needed here.
            if (cert == null) {
                Timber.e("convertStringToX509Cert failed");
                return null;
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and a null password creates an empty in-memory store that
            // can then be filled.
            keyStore.load(null, null);
            // The alias is only a label inside this in-memory store.
            keyStore.setCertificateEntry("staging-hub", cert);
            TrustManagerFactory tmf =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean the client presents no certificate of its own; null
            // randomness lets the provider use its default source.
            context.init(null, tmf.getTrustManagers(), null);

            sslSocketFactory = context.getSocketFactory();
        } catch (CertificateException | IOException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException e) {
            logger.log(Level.WARNING, "StagingHubConsoleSSLSocketFactory - SSClient Exception : " + e.getMessage());
        }
        return sslSocketFactory;
    }

    /**
     * Parses the text with the X.509 CertificateFactory after turning it into bytes with the
     * platform default charset, which leaves the ASCII-only PEM form unchanged. Returns null when
     * parsing fails.
     */
    private static X509Certificate convertStringToX509Cert(final String cert) {
        X509Certificate result = null;
        try {
            byte[] certData = cert.getBytes();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(certData);
            final CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            result = (X509Certificate) certificateFactory.generateCertificate(inputStream);
        } catch (CertificateException e) {
            logger.log(Level.WARNING, "StagingHubConsoleSSLSocketFactory - SSClient Exception : " + e.getMessage());
        }
        return result;
    }
}
