/*
 * Builds a TLS SSLContext whose trust store holds only one certificate, given as a string.
 * Failures are logged and yield null rather than an exception.
 */
package com.honeywell.sentience.messagingapi;

import com.honeywell.sentience.common.ICcLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

class SSLContextFactoryForFTA {
  private final ICcLogger logger;

  SSLContextFactoryForFTA(final ICcLogger logger) {
    this.logger = logger;
  }

  /**
   * Loads an empty key store (load(null, null) is needed before entries can be added), stores the
   * certificate under the alias "mqtt", and builds trust managers from it with the default
   * algorithm. No key managers are set, so the context presents no client certificate.
   */
  public SSLContext getSSLContext(final String certificate) {
    SSLContext out = null;
    try {
      //Build the X509Certificate from the certificate string
      final X509Certificate caCert = this.convertStringToX509Cert(certificate);
      if (null == caCert) {
        return null;
      }

      final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      keyStore.load(null, null);
      keyStore.setCertificateEntry("mqtt", caCert);
      final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(keyStore);
      final SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, tmf.getTrustManagers(), null);
      out = context;
    } catch (CertificateException | IOException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException ex) {
      this.logger.LogError("getSSLContext failed", ex);
    }

    return out;
  }

  /**
   * Parses the string's bytes, in the platform default charset, as an X.509 certificate; returns
   * null if parsing fails.
   */
  private X509Certificate convertStringToX509Cert(final String pemCertificate) {
    this.logger.LogInfo(String.format(Locale.ENGLISH, "certificate %s", pemCertificate));
    try {
      final ByteArrayInputStream inputStream = new ByteArrayInputStream(pemCertificate.getBytes());
      final CertificateFactory cf = CertificateFactory.getInstance("X509");
      return (X509Certificate) cf.generateCertificate(inputStream);
    } catch (CertificateException ex) {
      this.logger.LogError("convertStringToX509Cert failed", ex);
      return null;
    }
  }
}
