/*
 * Holds one P-256 ECDSA key pair in memory and signs data with it, implementing the key-store
 * contract without persistence. The key comes from one of three constructors: a freshly generated
 * pair; a Base64 blob whose third section is read as the private scalar, with the public point
 * recomputed from it; or a PKCS#8 private key with no public half. Sign, the export methods and
 * isKeyExists read the privateKey, publicKey and importedPrivateKey fields that those constructors
 * set. Generating-and-persisting and deleting throw UnsupportedOperationException.
 */
package com.honeywell.sentience.cloud.platform;

import com.honeywell.sentience.common.ICcLogger;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Base64;

/**
 * Provides P-256 key based on Elliptic Curve Cryptography.
 */
public class InMemoryKeyStore implements IKeyStore {

    /**
     * Curve name for key generation.
     */
    private static final String CURVE_NAME = "P-256";

    /**
     * Key generation algorithm.
     */
    private static final String KEY_ALGORITHM = "ECDSA";

    /**
     * Signature Algorithm hash for P-256 curve.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA256withECDSA";

    /**
     * Key factory algorithm for PKCS#8 encoded private keys.
     */
    private final String ALGORITHM = "EC";

    private ICcLogger logger;
    private ECPrivateKey privateKey;
    /**
     * Stays null when the key came from the PKCS#8 constructor or when setup failed, so
     * ExportPublicKey returns null and GetPublicKeyAsString returns an empty string.
     */
    private ECPublicKey publicKey;
    /**
     * Decoded bytes of a key passed to the Base64 constructor, and null otherwise; when null,
     * ExportPrivateKey falls back to privateKey's own encoding.
     */
    private byte[] importedPrivateKey;

    /**
     * Generates a new pair. Any generation exception is only logged, so the object can exist with
     * no key, and isKeyExists then returns false.
     */
    public InMemoryKeyStore(ICcLogger logger) {
        this.logger = logger;
        try {
            regeneratePrivateKey();
        } catch (NoSuchAlgorithmException e) {
            this.logger.LogError("NoSuchAlgorithmException", e);
        } catch (InvalidAlgorithmParameterException e) {
            this.logger.LogError("InvalidAlgorithmParameterException", e);
        } catch (NoSuchProviderException e) {
            this.logger.LogError("NoSuchProviderException", e);
        }
    }


    /**
     * Initializes Public and Private key using given Private key.
     * @param privateKey Imported Private Key, Base64 encoded.
     * @param logger     Logger Service.
     */
    public InMemoryKeyStore(String privateKey, ICcLogger logger) {
        // Decoding happens outside the try block, so a malformed Base64 string throws from the
        // constructor instead of being logged.
        this.importedPrivateKey = Base64.decode(privateKey);
        ECParameterSpec ecParam = ECNamedCurveTable.getParameterSpec(CURVE_NAME);

        // The blob needs at least eight bytes, because getEccSections reads bytes 4 to 7 before
        // anything else.
        byte[][] keys = getEccSections(this.importedPrivateKey);
        try {
            // The BouncyCastle provider instance is passed directly, so it does not have to be
            // registered with the JCA first.
            KeyFactory factory = KeyFactory.getInstance(KEY_ALGORITHM, new BouncyCastleProvider());
            // The third section is read as an unsigned big-endian integer (signum 1) and becomes
            // the private scalar d on the P-256 curve.
            this.privateKey = (ECPrivateKey) factory
                    .generatePrivate(new ECPrivateKeySpec(new BigInteger(1, keys[2]), ecParam));

            // toByteArray gives the two's-complement form of d, which new BigInteger on the next
            // line reads back as the same positive value, because any leading 0x00 sign byte is
            // kept.
            byte[] privKey = this.privateKey.getS().toByteArray();
            // The public point is Q = d·G, encoded uncompressed as 0x04 followed by the X and Y
            // coordinates, which is 65 bytes for P-256.
            byte[] genQ = ecParam.getG().multiply(new BigInteger(privKey)).getEncoded(false);

            // Decoding those bytes through ecParam's curve gives a point bound to that curve, as
            // the public key spec requires.
            ECPoint Q = ecParam.getCurve().decodePoint(genQ);
            this.publicKey = (ECPublicKey) factory.generatePublic(new ECPublicKeySpec(Q, ecParam));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            // Failures are only logged, and any key field not yet assigned stays null.
            logger.LogError("No Such Algorithm available or Invalid key Specification identified", e);
        }
    }

    /**
     * Initializes Private Key using a PKCS#8 encoded private key.
     *
     * @param privateKey Imported Private key byte array.
     * @param logger     Logger Service.
     * @throws NoSuchAlgorithmException No Such Algorithm is available
     * @throws InvalidKeySpecException  Invalid Key Specification Identified.
     */
    public InMemoryKeyStore(byte[] privateKey, ICcLogger logger)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Unlike the other constructors, this one rethrows after logging, so a bad PKCS#8 blob
        // never yields an instance.
        try {
            // Uses the default provider's EC factory rather than BouncyCastle, and no public key
            // is derived here.
            KeyFactory factory = KeyFactory.getInstance(ALGORITHM);
            PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(privateKey);
            this.privateKey = (ECPrivateKey) factory.generatePrivate(encodedKeySpec);
        } catch (NoSuchAlgorithmException e) {
            logger.LogError("No Such Algorithm available ", e);
            throw e;
        } catch (InvalidKeySpecException e) {
            logger.LogError("Invalid key Specification identified", e);
            throw e;
        }
    }

    @Override
    public byte[] ExportPrivateKey() {
        // Returns the decoded bytes given to the Base64 constructor exactly as they were, if
        // present; otherwise it returns privateKey's standard encoding, which is PKCS#8 for EC
        // keys.
        return importedPrivateKey == null ? privateKey.getEncoded() : importedPrivateKey;
    }

    @Override
    public byte[] ExportPublicKey() throws CertificateException, NoSuchAlgorithmException,
            KeyStoreException, IOException, UnrecoverableEntryException {
        if (publicKey != null) {
            // This is the X.509 SubjectPublicKeyInfo encoding of the key.
            return publicKey.getEncoded();
        }
        return null;
    }

    @Override
    public void DeleteKey() throws CertificateException, NoSuchAlgorithmException,
            KeyStoreException, IOException {
        throw new UnsupportedOperationException("Delete key not supported");
    }

    @Override
    public boolean isKeyExists() throws CertificateException, NoSuchAlgorithmException,
            KeyStoreException, IOException {
        // Only the private key is checked, so a store loaded from PKCS#8 reports true even though
        // it has no public key.
        return privateKey != null;
    }

    @Override
    public final byte[] Sign(byte[] data) throws SignatureException, NoSuchAlgorithmException,
            InvalidKeyException {
        // Null is rejected up front; an empty array is still signed.
        if (data == null) {
            throw new IllegalArgumentException("Data cannot be Null");
        }

        // A fresh Signature and provider are created on each call, so separate Sign calls share no
        // Signature state.
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM, new BouncyCastleProvider());
        signature.initSign(privateKey);
        signature.update(data);

        // The data is hashed with SHA-256 and the ECDSA signature is returned in ASN.1 DER form,
        // so its length can vary by a few bytes between calls.
        return signature.sign();
    }

    @Override
    public void GenerateKeyAndPersist() throws CertificateException, NoSuchAlgorithmException,
            KeyStoreException, IOException, NoSuchProviderException,
            InvalidAlgorithmParameterException, UnrecoverableEntryException {

        throw new UnsupportedOperationException("Generating and Persisting key is not supported in InMemoryKeyStore");
    }

    @Override
    public String GetPublicKeyAsString() throws CertificateException, NoSuchAlgorithmException,
            KeyStoreException, IOException, UnrecoverableEntryException {

        byte[] publicKey = ExportPublicKey();

        // A null or zero-length export both give an empty string, never null; otherwise the result
        // is the Base64 text of the X.509 bytes.
        return publicKey != null && publicKey.length != 0
                ? Base64.toBase64String(publicKey) : "";
    }

    /**
     * Generate the Private Key, using the BouncyCastleProvider.
     *
     * @throws NoSuchAlgorithmException           No Such Algorithm available exception.
     * @throws InvalidAlgorithmParameterException Invalid Algorithm parameter exception.
     * @throws NoSuchProviderException            No Such Provider Exception.
     */
    private void regeneratePrivateKey() throws NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, NoSuchProviderException {
        KeyPairGenerator keyPairGenerator =
                KeyPairGenerator.getInstance(KEY_ALGORITHM, new BouncyCastleProvider());

        // The named-curve spec fixes the curve, so no key size is passed.
        keyPairGenerator.initialize(ECNamedCurveTable.getParameterSpec(CURVE_NAME));

        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        this.privateKey = (ECPrivateKey) keyPair.getPrivate();
        this.publicKey = (ECPublicKey) keyPair.getPublic();

        // Cleared so that ExportPrivateKey returns the generated key's encoding and not an earlier
        // imported blob.
        this.importedPrivateKey = null;
    }

    /**
     * returns the points in the key.
     *
     * @param key Input key.
     * @return Byte array.
     */
    private byte[][] getEccSections(byte[] key) {
        // Bytes 4 to 7 give the size of each section in bytes; how they combine into an int is
        // defined by Utils.byteArrayToInt.
        byte[] octetSizeBytes = {
                key[4],
                key[5],
                key[6],
                key[7]
        };

        int octetSize = Utils.byteArrayToInt(octetSizeBytes);
        // Required bits = three sections of octetSize bytes each
        int requiredBits = (octetSize * 8) * 3;
        // Requests the rightmost requiredBits bits from Utils; for example, octetSize 32 gives
        // 32·8·3 = 768 bits, which is 96 bytes.
        byte[] requiredBytes = Utils.rightmostBits(key, requiredBits);

        // Utils.slice is asked to split the result by octetSize; the Base64 constructor uses index
        // 2, the third piece, as the private scalar.
        return Utils.slice(requiredBytes, octetSize);
    }
}
