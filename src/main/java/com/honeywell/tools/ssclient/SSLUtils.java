/*
 * Builds Java KeyStores and TLS SSLContext or SSLSocketFactory objects from certificate and PKCS12
 * files, and saves a TLS peer's certificates as PEM text. Certificate files are looked for first
 * in the app's private file storage and, when absent there, in the packaged assets. A single
 * parsed certificate is placed into an empty in-memory KeyStore under the alias "ca". Most methods
 * catch every exception, log it and return null, so callers must check for null;
 * getSslContextForCertificateFile instead throws a RuntimeException. getMySSLSocketFactory pairs a
 * client key store with either a trust store or, when none is given, a manager that only checks
 * the first certificate's validity period.
 */
package com.honeywell.tools.ssclient;

import android.content.Context;
import android.util.Base64;

import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import timber.log.Timber;

public class SSLUtils implements IConstants{

	static final String TAG = "SSLUtils";

	/**
	 * java.util.logging logger used only by getClientKeyStore to report load failures.
	 */
	private static final java.util.logging.Logger logger =
		java.util.logging.Logger.getLogger(SecurityException.class.getSimpleName());

	/**
	 * Gets an InputStream for a certificate.
	 * @param context the Context for the application
	 * @param fileName the name or path for the certificate file
	 * @return an InputStream for the certificate.
	 */
	private static InputStream getCertInputStream(Context context, String fileName) {
		// Stays null when neither source opens, and is then returned as null, so callers must
		// check it.
		InputStream inStream = null;
		try {
			try {
				// openFileInput reads from the app's private files directory; a
				// FileNotFoundException here only means the fall-back to the assets below is
				// taken.
				inStream = context.openFileInput(fileName);
			} catch (FileNotFoundException fnf) {
				Logger.d(TAG, "file not found in local storage, " + fileName);
			}

			if (inStream != null) {
				Logger.d(TAG, "Use cert from local storage, " + fileName);
			} else {
				Logger.d(TAG, "Use cert from local assets, " + fileName);
				// AssetManager.open throws IOException when the asset is missing as well; the
				// outer catch logs it and null is returned.
				inStream = context.getAssets().open(fileName);

			}
		} catch (Exception ex) {
			Logger.e(TAG, "Error during getCertFromStorage - " + ex.toString());
		}
		// The caller owns the returned stream and must close it.
		return inStream;
	}

	/**
	 * Return the Certificate for the resource
	 * @param context the Context for the application
	 * @param fileName the name or path for the certificate file
	 * @return the Certificate.
	 */
	public static Certificate getCertFromStorage(Context context, String fileName) {
		// Stays null when the file cannot be opened or parsed, since every exception is swallowed
		// below.
		Certificate rc = null;
		try {
			// The X.509 factory accepts both DER bytes and PEM text with BEGIN/END CERTIFICATE
			// lines.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Logger.i(TAG, "getCertFromStorage - " + fileName);

			InputStream inStream = getCertInputStream(context, fileName);
			if (inStream != null) {
				try {
					Logger.i(TAG, "getCertFromStorage - generateCertificate");
					rc = cf.generateCertificate(inStream);
					Logger.d(TAG, "ca=" + ((X509Certificate) rc).getSubjectDN());
				} finally {
					// Closing in finally releases the file handle even when parsing fails; the
					// failure still reaches the outer catch.
					inStream.close();
				}
			}
		} catch (Exception ex) {
			Logger.e(TAG, "Error during getCertFromStorage - " + ex.toString());
		}

		return rc;
	}

	/**
	 * Wraps the single certificate from getCertFromStorage in a fresh KeyStore so it can
	 * initialise a TrustManagerFactory; returns null when the certificate could not be read.
	 */
	public static KeyStore getTrustManagerKeyStore(Context context, String fileName) {

		KeyStore rc = null;
		try {
			Certificate ca = getCertFromStorage(context, fileName);
			if (ca != null) {
				// Create a KeyStore containing our trusted CAs
				String keyStoreType = KeyStore.getDefaultType();
				rc = KeyStore.getInstance(keyStoreType);
				// load(null, null) initialises an empty keystore; without it setCertificateEntry
				// throws KeyStoreException because the store is not initialised.
				rc.load(null, null);
				rc.setCertificateEntry("ca", ca);
			}
		} catch (Exception ex) {
			Logger.e(TAG, "Error during getTrustManagerKeyStore - " + ex.toString());
		}

		return rc;
	}

	/**
	 * Loads a PKCS12 client key store from private storage or assets through getCertInputStream;
	 * when the file is found in neither place, in is null and load(null, ...) yields an empty
	 * PKCS12 store.
	 */
	public static KeyStore getKeyManagerKeyStore(Context context, String fileName, String password) {

		KeyStore rc = null;
		InputStream in = null;
		try {
			// client key store
			in = getCertInputStream(context, fileName);
			rc = KeyStore.getInstance("PKCS12");
			rc.load(in, password.toCharArray());
		} catch (Exception ex) {
			Logger.e(TAG, "Error during getKeyManagerKeyStore - " + ex.toString());

		} finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					Timber.e(e,"Error closing input streams");
				}
			}
		}
		return rc;
	}

	/**
	 * Parses a PKCS12 blob held in memory; on any of the four caught failures, for example a wrong
	 * password, which surfaces as IOException, ks is reset to null so a store that failed to load
	 * is not returned.
	 */
	public static KeyStore getClientKeyStore(byte[] cert, String password) {
		KeyStore ks = null;

		try {
			ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(cert), password.toCharArray());

		} catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
			logger.log(Level.WARNING, "SSLUtils - SSClient Exception : " + e.getMessage());
			ks = null;
		}

		return ks;
	}

	/**
	 * Reads the client certificate and its password from file paths kept in string resources and
	 * passes both to getClientKeyStore; returns null when either file is empty, and the password
	 * bytes are decoded with the platform default charset.
	 */
	public static KeyStore getKeyStore(){

		byte[] cert = FileHelpers.loadFileAsBytes(Utils.getContext().getResources().getString(R.string.path_to_client_cert));

		if (0 < cert.length) {
			byte[] password = FileHelpers.loadFileAsBytes(Utils.getContext().getResources().getString(R.string.path_to_client_cert_pwd));
			if (0 < password.length)
				return getClientKeyStore(cert, new String(password));
		}

		return null;
	}

	/**
	 * Gets a SSLSocketFactory for the custom Key and Trust managers.
	 *
	 *@param kmks the key manager keystore to use for the SSLSocketFactory
	 *@param kmPassword password for the key manager keystore
	 *@param tmks the trust manager keystore to use for the SSLSocketFactory
	 * @return SSLSocketFactory from a custom SSLContext.
	 */
	public static SSLSocketFactory getMySSLSocketFactory(KeyStore kmks, String kmPassword, KeyStore tmks) {

		// Null is returned if any step fails, including a null kmPassword, since all exceptions
		// are caught.
		SSLSocketFactory rc = null;
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");

			// The key managers present the client certificate and private key from kmks during the
			// handshake; kmPassword must unlock the key entries.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(kmks, kmPassword.toCharArray());

			TrustManager[] trustManagers;
			// With a trust store, the peer chain must lead to a certificate in tmks; without one,
			// getTrustAllTrustManager accepts any chain whose first certificate is inside its
			// validity dates.
			if (tmks != null) {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
				Logger.i(TAG, "getMySSLSocketFactory - tmf.init");
				tmf.init(tmks);

				Logger.i(TAG, "getMySSLSocketFactory - tmf.getTrustManagers");
				trustManagers = tmf.getTrustManagers();
			} else
				trustManagers = getTrustAllTrustManager();

			Logger.i(TAG, "getMySSLSocketFactory - sslContextInit");
			// A null SecureRandom lets the provider choose its default source.
			sslContext.init(kmf.getKeyManagers(), trustManagers, null);
			rc = sslContext.getSocketFactory();
		} catch (Exception ex) {
			Logger.e(TAG, "getSamsSocketFactory - Exception - " + ex.toString());
		}

		return rc;
	}

	/**
	 * Unlike the other builders, failures do not come back as null: a missing certificate becomes
	 * a KeyStoreException, which the catch turns, like every other error, into a RuntimeException;
	 * the same single-certificate store feeds both the trust and key manager factories.
	 */
	public static SSLContext getSslContextForCertificateFile(Context context, String fileName) {
		Logger.i(TAG, "getSslContextForCertificateFile - " + fileName);
		final KeyStore keyStore = getKeyStore(context, fileName);
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");

			if (keyStore == null) {
				throw new KeyStoreException("No keystore for " + fileName);
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);

			KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
			// The store from getKeyStore holds only a certificate entry, so no key password is
			// supplied.
			kmf.init(keyStore, null);
			Logger.i(TAG, "getSslContextForCertificateFile - use key manager");
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());

			return sslContext;
		} catch (Exception ex) {
			Logger.e(TAG, "Error during creating SslContext for certificate from assets");
			throw new RuntimeException("Error during creating SslContext for certificate from assets");
		}
	}

	/**
	 * Repeats the lookup inline: the private storage of Utils.getContext() first, then context's
	 * assets, then one certificate under alias "ca" in an empty default-type store; any error
	 * yields null.
	 */
	private static KeyStore getKeyStore(Context context, String fileName) {
		KeyStore rc = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = null;
			try {
				caInput = Utils.getContext().openFileInput(fileName);
			} catch (FileNotFoundException fnf) {
				// not in local storage, fall back to the assets below
			}
			if (caInput != null) {
				Logger.i(TAG, "Use cert from local storage, " + fileName);
			} else {
				Logger.i(TAG, "Use cert from local assets, " + fileName);
				caInput = context.getAssets().open(fileName);
			}
			if (caInput != null) {
				Certificate ca;
				try {
					ca = cf.generateCertificate(caInput);
					Logger.d(TAG, "ca=" + ((X509Certificate) ca).getSubjectDN());
				} finally {
					caInput.close();
				}

				// Create a KeyStore containing our trusted CAs
				String keyStoreType = KeyStore.getDefaultType();
				rc = KeyStore.getInstance(keyStoreType);
				rc.load(null, null);
				rc.setCertificateEntry("ca", ca);
			}
		} catch (Exception ex) {
			Logger.e(TAG, "Error during getting keystore");
		}

		return rc;
	}

	/**
	 * Trust manager that does not validate certificate chains.
	 * Only the validity period of the first certificate is checked.
	 * @return TrustManager array with the lenient trust manager.
	 */
	static TrustManager[] getTrustAllTrustManager() {
		// Anonymous X509TrustManager whose two check methods ignore authType and every certificate
		// after chain[0].
		return new TrustManager[] { new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {

				Logger.i(TAG, "getAcceptedIssuers");
				// Returns no accepted issuers; the check methods below do not consult this list.
				return new java.security.cert.X509Certificate[] {};
			}
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				try {
					// checkValidity compares the certificate's notBefore and notAfter with the
					// current time; an empty chain throws ArrayIndexOutOfBoundsException, which
					// the catch also turns into CertificateException.
					chain[0].checkValidity();
				} catch (Exception e){
					Timber.e(e.getMessage());
					throw new CertificateException("Certificate not valid or trusted.");
				}
				Logger.i(TAG, "checkClientTrusted");
			}
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				try {
					chain[0].checkValidity();
				} catch (Exception e){
					Timber.e(e.getMessage());
					throw new CertificateException("Certificate not valid or trusted.");
				}
				Logger.i(TAG, "checkServerTrusted");
			}
		}
		};
	}

	/**
	 * Writes the peer certificates of an established TLS session to the app-private file
	 * serverCert.pem in PEM form and records that name through a new Config; a session without
	 * certificates returns early, and errors are logged rather than thrown.
	 */
	public static void storeServerCert (SSLSocket sslSocket) throws CertificateEncodingException {
		Config conf = new Config();
		FileOutputStream fOut=null;

		try {
			Certificate[] certs = sslSocket.getSession().getPeerCertificates();

			if(certs == null) {
				Logger.i(TAG, "storeServerCert(), NO SERVER CERTS");
				return;
			}

			for (int n = 0; n < certs.length; n++) {
				// Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so end
				// needs no leading newline; a 1000-byte DER certificate gives 1336 characters on
				// 18 lines.
				byte[] buf = certs[n].getEncoded();   //DER cert

				String begin = "-----BEGIN CERTIFICATE-----\n";
				String end = "-----END CERTIFICATE-----";

				String cert = begin + new String(Base64.encodeToString(buf, Base64.DEFAULT)) + end;

				fOut = Utils.getContext().openFileOutput("serverCert.pem", Context.MODE_PRIVATE);
				fOut.write(cert.getBytes());
				fOut.close();

				conf.setServerCertName("serverCert.pem");
			}
		} catch (Exception ex) {
			Logger.e(TAG, "storeCert - Exception: " + ex.toString());
		} finally {
			// On success fOut is already closed inside the loop and a second close of a
			// FileOutputStream has no effect; this close covers a write that failed midway.
			if(fOut != null){
				try {
					fOut.close();
				} catch (IOException e) {
					Timber.e(e,"Error closing output streams");
				}
			}
		}
	}
}
