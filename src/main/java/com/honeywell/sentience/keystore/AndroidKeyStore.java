/*
 * Keeps one EC signing key pair under the alias keyName in the Android key store and signs data
 * with it. Every operation opens a new KeyStore instance through createKeyStoreInstance, so the
 * only state shared between calls is the alias itself. GenerateKeyAndPersist replaces any existing
 * pair under that alias. Sign and ExportPublicKey check that the key exists first and return an
 * empty array when it is absent instead of throwing. The private key is used only inside the key
 * store: signing goes through its entry, and ExportPrivateKey always throws.
 */
package com.honeywell.sentience.keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.honeywell.sentience.cloud.platform.IKeyStore;
import com.honeywell.sentience.common.ICcLogger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

public class AndroidKeyStore implements IKeyStore {
    /**
     * Passed through name() both as the KeyStore type and as the KeyPairGenerator provider, so the
     * constant's name must match the registered provider name exactly.
     */
    private static final KeyStoreTypes KEY_STORE = KeyStoreTypes.AndroidKeyStore;
    private static final SignatureAlgorithm SIGNATURE_ALGORITHM = SignatureAlgorithm.SHA256withECDSA;
    /**
     * Given to ECGenParameterSpec through name(), which yields the curve for a P-256 key that
     * pairs with the SHA-256 digest used for signing.
     */
    private static final NamedCurves CURVE_NAME = NamedCurves.secp256r1;
    private final String keyName;
    private final ICcLogger logger;

    /**
     * A null or empty alias is rejected with IllegalArgumentException. The logger is stored as
     * given and used later for error and info messages.
     */
    public AndroidKeyStore(String keyName, ICcLogger logger) {
        if (keyName == null) {
            throw new IllegalArgumentException("KeyName cannot be null");
        }
        if (keyName.isEmpty()) {
            throw new IllegalArgumentException(keyName);
        }
        this.keyName = keyName;
        this.logger = logger;
    }

    /**
     * load(null) must run before any alias lookup or entry access on this key store type, which
     * takes no input stream or password.
     */
    private KeyStore createKeyStoreInstance() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE.name());
        keyStore.load(null);
        return keyStore;

    }

    /**
     * The class reads these constants only through name(), never toString(), so overrides such as
     * PKCS12DEF's have no effect on how the key store is opened here.
     */
    private enum KeyStoreTypes {
        AndroidCAStore,
        AndroidKeyStore,
        BCPKCS12,
        BKS,
        BouncyCastle,
        PKCS12,
        PKCS12DEF {
            @Override
            public String toString() {
                return "PKCS12-DEF";
            }
        }
    }

    private enum NamedCurves {
        secp224r1,
        secp256r1,
        /**
         * Uses the secp256r1 curve under a different name.
         */
        prime256v1,
        secp384r1,

        secp521r1,
    }

    /**
     * signData passes SIGNATURE_ALGORITHM.name() to Signature.getInstance. Choosing a constant
     * whose real algorithm name is only in its toString override would therefore send the wrong
     * string.
     */
    private enum SignatureAlgorithm {
        DSA,

        DSAwithSHA1,

        /**
         * The U.S. Government Digital Signature Standard.
         */
        DSS,

        /**
         * The ANSI X9.62 Elliptic Curve Digital Signature Algorithm (ECDSA).
         */
        ECDSA,

        /**
         * The ECDSA signature scheme with SHA-1 as the message digest algorithm.
         */
        ECDSAwithSHA1,

        MD2withRSA,

        MD4withRSA,

        MD5withRSA,

        MD5withRSAISO97962 {
            @Override
            public String toString() {
                return "MD5withRSA/ISO9796-2";
            }
        },

        NONEwithDSA,

        NONEwithECDSA,

        NONEwithRSA,

        /**
         * The RSA signature scheme with appendix SSA-PSS, also known as RSA-SSA-PSS.
         */
        RSASSAPSS {
            @Override
            public String toString() {
                return "RSASSA-PSS";
            }
        },

        SHA1withDSA,

        SHA1withECDSA,

        SHA1withRSA,

        SHA1withRSAISO9796218 {
            @Override
            public String toString() {
                return "SHA1withRSA/ISO9796-2";
            }
        },

        SHA1withRSAPSS {
            @Override
            public String toString() {
                return "SHA1withRSA/PSS";
            }
        },
        SHA224withDSA,

        SHA224withECDSA,

        SHA224withRSA,

        SHA224withRSAPSS {
            @Override
            public String toString() {
                return "SHA224withRSA/PSS";
            }
        },

        SHA256withDSA,

        SHA256withECDSA,

        SHA256withRSA,

        SHA256withRSAPSS {
            @Override
            public String toString() {
                return "SHA256withRSA/PSS";
            }
        },

        SHA384withECDSA,

        SHA384withRSA,

        SHA384withRSAPSS {
            @Override
            public String toString() {
                return "SHA384withRSA/PSS";
            }
        },

        SHA512withECDSA,

        SHA512withRSA,

        SHA512withRSAPSS {
            @Override
            public String toString() {
                return "SHA512withRSA/PSS";
            }
        }
    }

    @Override
    public boolean isKeyExists() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {

        return isKeyExistsInKeyStore();
    }

    /**
     * Protected so a subclass can replace the lookup. isKeyExists, and through it Sign,
     * ExportPublicKey and GenerateKeyAndPersist, all depend on this check.
     */
    protected boolean isKeyExistsInKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = createKeyStoreInstance();
        return keyStore.containsAlias(keyName);
    }

    @Override
    public void GenerateKeyAndPersist() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, NoSuchProviderException, InvalidAlgorithmParameterException, UnrecoverableEntryException {
        // Any existing pair under the alias is deleted first, so the call ends with a freshly
        // generated pair. A key signed with earlier is no longer available afterwards.
        boolean isKeyPresent = isKeyExists();
        if (isKeyPresent) {
            this.DeleteKey();
        }
        this.createKeyAndPersist();

    }

    protected void createKeyAndPersist() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, CertificateException, KeyStoreException, IOException, UnrecoverableEntryException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_EC, KEY_STORE.name());

        // The spec's alias makes generateKeyPair store the pair in the key store under keyName,
        // which is why its return value is discarded. The key is authorised only for signing with
        // a SHA-256 digest.
        kpg.initialize(new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_SIGN).
                setAlgorithmParameterSpec(new ECGenParameterSpec(CURVE_NAME.name())).
                setDigests(KeyProperties.DIGEST_SHA256).build());
        kpg.generateKeyPair();
    }

    @Override
    public void DeleteKey() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {

        KeyStore keyStore = createKeyStoreInstance();
        keyStore.deleteEntry(keyName);
    }

    @Override
    public byte[] Sign(byte[] data) throws SignatureException, NoSuchAlgorithmException, InvalidKeyException, CertificateException, KeyStoreException, IOException, UnrecoverableEntryException {
        if (data == null) {
            throw new IllegalArgumentException("Data is Null");
        }
        // A missing key is reported by logging and returning a zero-length signature rather than
        // by throwing, so callers must check the length.
        if (!(this.isKeyExists())) {
            this.logger.LogError("Key should be present for Sign operation to take place");
            return new byte[0];
        }
        return this.signData(data);
    }


    /**
     * Repeats the null check because a subclass can call this protected method directly, without
     * going through Sign.
     */
    protected byte[] signData(byte[] data) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, UnrecoverableEntryException, InvalidKeyException, SignatureException {
        if (data == null) {
            throw new IllegalArgumentException("Data is Null");
        }

        KeyStore keyStore = this.createKeyStoreInstance();
        // The null protection parameter reads the entry without a password. A null entry also
        // fails the instanceof test, so a vanished alias yields an empty array.
        KeyStore.Entry entry = keyStore.getEntry(this.keyName, null);
        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            this.logger.LogInfo("Not an instance of a PrivateKeyEntry");
            return new byte[0];
        }
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
        // SHA256withECDSA hashes the data itself. Its digest has to be one authorised when the key
        // was generated, which is DIGEST_SHA256.
        Signature signer = Signature.getInstance(AndroidKeyStore.SIGNATURE_ALGORITHM.name());
        signer.initSign(privateKeyEntry.getPrivateKey());
        signer.update(data);
        return signer.sign();
    }

    @Override
    public String GetPublicKeyAsString() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, UnrecoverableEntryException {
        byte[] publicKeyBytes = ExportPublicKey();
        // ExportPublicKey returns a zero-length array when no key exists, so that case becomes an
        // empty string here.
        if (publicKeyBytes.length == 0) {
            logger.LogError("PublicKey is Invalid.Cannot convert it to string");
            return "";
        }
        // NO_WRAP keeps the Base64 text on one line. The same encoding is both logged and
        // returned.
        logger.LogInfo(Base64.encodeToString(publicKeyBytes, Base64.NO_WRAP));
        return Base64.encodeToString(publicKeyBytes, Base64.NO_WRAP);
    }

    @Override
    public byte[] ExportPrivateKey() {
        // Always throws, since the private key is never taken out of the key store.
        throw new UnsupportedOperationException("Private key is not exportable.");
    }

    @Override
    public byte[] ExportPublicKey() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, UnrecoverableEntryException {
        if (!(this.isKeyExists())) {
            this.logger.LogError("KeyPair should be present, to Export the PublicKey");
            return new byte[0];
        }
        return this.getPublicKey();
    }


    protected byte[] getPublicKey() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, UnrecoverableEntryException {
        KeyStore keyStore = this.createKeyStoreInstance();
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(this.keyName, null);
        // The public key comes from the certificate the key store keeps with the private key
        // entry. getEncoded gives its X.509 SubjectPublicKeyInfo DER bytes.
        ECPublicKey publicKey = (ECPublicKey) privateKeyEntry.getCertificate().getPublicKey();
        return publicKey.getEncoded();
    }
}
