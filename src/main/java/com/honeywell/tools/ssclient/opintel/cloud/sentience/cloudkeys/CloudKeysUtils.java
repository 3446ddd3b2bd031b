package com.honeywell.tools.ssclient.opintel.cloud.sentience.cloudkeys;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.HashFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import timber.log.Timber;

/**
 * Keeps two copies each of the registration file and the encrypted private-key file: one under the
 * resource-configured secure location and one in the app's files directory. Writes go to the app
 * folder first and are then copied to the secure location.
 */
public class CloudKeysUtils {

    private static final String EMPTY_STRING = "";
    private static final String TAG = "CloudKeysUtils";
    private static final Logger logger = Logger.getLogger("SecurityException");

    private final Context mContext;
    private final File mSecureLocationAsFile;
    private final File mSecureLocationRegFile;
    private final File mGetFilesDirRegFile;
    private final File mSecureLocationPrivateKeyFile;
    private final File mGetFilesDirPrivateKeyFile;

    public CloudKeysUtils(final Context context) {
        mContext = context;
        String noSeperator = context.getResources().getString(R.string.path_to_secure_location);
        final String nameOfRegFile = context.getResources().getString(R.string.reg_file_name);
        final String nameOfPrivateKeyFile = context.getResources().getString(R.string.private_key_file_name);

        // Both folders use the same file names, so each app copy and its secure copy differ only
        // by parent directory.
        mSecureLocationAsFile = new File(noSeperator);
        mSecureLocationRegFile = new File(mSecureLocationAsFile, nameOfRegFile);
        mSecureLocationPrivateKeyFile = new File(mSecureLocationAsFile, nameOfPrivateKeyFile);
        mGetFilesDirRegFile = new File(context.getFilesDir(), nameOfRegFile);
        mGetFilesDirPrivateKeyFile = new File(context.getFilesDir(), nameOfPrivateKeyFile);
    }

    private boolean regFileExistsInSecureFolder() {
        return mSecureLocationRegFile.exists();
    }

    private boolean privateKeyFileExistsInSecureFolder() {
        return mSecureLocationPrivateKeyFile.exists();
    }

    public boolean secureFilesExistsInSecureFolder() {
        return regFileExistsInSecureFolder() && privateKeyFileExistsInSecureFolder();
    }

    public boolean secureFilesExistsInAppFolder() {
        return mGetFilesDirRegFile.exists() && mGetFilesDirPrivateKeyFile.exists();
    }

    /**
     * Also returns false when the folder already exists, so false alone does not mean failure.
     */
    public boolean secureFolderMkdirs() {
        return mSecureLocationAsFile.mkdirs();
    }

    /**
     * True only when both files exist in both folders, none is empty, and each pair has equal
     * SHA-256 hashes of the loaded text. Any missing, empty or differing file gives false.
     */
    public boolean secureFilesInSecureFolderAndAppFolderMatch() {
        if (!secureFilesExistsInAppFolder()) {
            return false;
        }

        if (!secureFilesExistsInSecureFolder()) {
            return false;
        }

        String privateKeyInSecureFolder = FileHelpers.loadFileAsString(mSecureLocationPrivateKeyFile.getAbsolutePath());
        if (TextUtils.isEmpty(privateKeyInSecureFolder)) {
            return false;
        }

        String privateKeyInAppFolder = FileHelpers.loadFileAsString(mGetFilesDirPrivateKeyFile.getAbsolutePath());
        if (TextUtils.isEmpty(privateKeyInAppFolder)) {
            return false;
        }

        String computeSecureKeyHash = HashFunction.computeSHA256(privateKeyInSecureFolder);
        String computeNonSecureKeyHash = HashFunction.computeSHA256(privateKeyInAppFolder);
        if (!computeNonSecureKeyHash.equals(computeSecureKeyHash)) {
            return false;
        }

        String secureRegFile = FileHelpers.loadFileAsString(mSecureLocationRegFile.getAbsolutePath());

        if (TextUtils.isEmpty(secureRegFile)) {
            return false;
        }

        String appRegFile = FileHelpers.loadFileAsString(mGetFilesDirRegFile.getAbsolutePath());
        if (TextUtils.isEmpty(appRegFile)) {
            return false;
        }

        String computeSecureRegHash = HashFunction.computeSHA256(secureRegFile);
        String computeAppRegHash = HashFunction.computeSHA256(appRegFile);

        return computeAppRegHash.equals(computeSecureRegHash);
    }

    public String readSecureLocationRegFile() {
        return FileHelpers.loadFileAsString(mSecureLocationRegFile.getAbsolutePath());
    }

    public String readSecureLocationPrivateKeyFile() {
        return FileHelpers.loadFileAsString(mSecureLocationPrivateKeyFile.getAbsolutePath());
    }

    /**
     * Returns the Base64 RSA ciphertext that was stored, not the input. An empty string means
     * encryption or storing failed.
     */
    public String putPrivateKeyToSecureLocation(String pkAsBase64String) {

        String encryptedPrivateKeyToReg = encryptRSAToString(pkAsBase64String);
        if (encryptedPrivateKeyToReg.equals("")) {
            return "";
        }

        String encryptedMasterKey = encryptedPrivateKeyToReg;
        boolean saved = writePrivateKeyFile(encryptedMasterKey);
        if (!saved) {
            return "";
        }
        return encryptedPrivateKeyToReg;
    }

    /**
     * OAEP with SHA-256 limits plaintext length to the key size minus padding. Longer input raises
     * IllegalBlockSizeException, which is caught and turned into an empty string. A null argument
     * throws and is not caught.
     */
    private String encryptRSAToString(String clear) {
        try {
            KeyFactory fact = KeyFactory.getInstance("RSA");
            PublicKey publicKey = fact.generatePublic(new X509EncodedKeySpec(android.util.Base64.decode("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAl3sxaiwcmo8Zk5EThAVYWKqDNU0Tlgy9YWrW3uLM6lXlz1JpXrNxESDNxUKCI3UdQe3RyMAIyTwJo1IgtHo8J/Rid/59LWBr54OK7n6y7NK5iMj4PerccuD0Hm7rA41GIjCHL7y3ieztOkRjPXpNqZh8TWDmMQ0hhc/rKcJ5ppvdVtTJJlIz2nRY7EYCE56d98FTfj1qS4C9CFmRcXCjmBWY8Nbpm49pWG3YP3JS41rxT4R0qTCJXTv6pILSAM0NmLQtCFJnG5EgKjGjS1tZV9ZJghkhgJ/bpcFoB0hGtxagYiFhNCQVhYSxhGiUVMWlgY7zYmk6QMH7mbwGA4Fxdi9mxlW+GDRoMgmGd+v8bTKGpPuj7kbOTBqWlg0xZe+LJfLK4eG0URH6cotBxc3y5Zp4xc8sw1TodLENMfn5ycRa1pIscM37fwl4BaZ3GMOCN9IvIBONQ+Yqc6fkVHxj0umAZOCvC4l+ZDUOecc/JHEuZku2nISt9U8FfdOl2Bv6a2gCsCKt9Qawz+Ln0DYzdu5q5x+uipxtqdJNUduI9WvudmgP9QnFC55K9tp1ZdlBxVUuihc8A+LpgyEp0Ehrx9gsceH3ahVwwXYl1vf0EleECMcrdlaue+3z1EcYYghSEYZ2FnLV+FVGdRDAQHoAxsy/KYX/5DJwMHyzYR1OecUCAwEAAQ==", android.util.Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] cipherText = cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8));
            // Base64.DEFAULT inserts line breaks. decryptRSAToString decodes with the same flag,
            // which accepts them.
            return new String(android.util.Base64.encode(cipherText, android.util.Base64.DEFAULT));
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | InvalidKeySpecException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            logger.log(Level.WARNING, TAG + " - SSClient Exception : " + e.getMessage());
            return EMPTY_STRING;
        }
    }

    /**
     * Returns false if the copy to the secure location fails, but the app-folder file has already
     * been written by then. MODE_PRIVATE replaces any earlier content.
     */
    private boolean writePrivateKeyFile(String encryptedPrivateKey) {
        FileOutputStream outputStream = null;
        try {

            // openFileOutput takes a bare name and resolves it under getFilesDir(), which is the
            // same path as mGetFilesDirPrivateKeyFile.
            outputStream = mContext.openFileOutput(mGetFilesDirPrivateKeyFile.getName(), Context.MODE_PRIVATE);
            outputStream.write(encryptedPrivateKey.getBytes());

            FileHelpers.copyFileOrThrow(mGetFilesDirPrivateKeyFile, mSecureLocationPrivateKeyFile);

            return true;
        } catch (IOException e) {
            Timber.e(e);
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                Timber.e(e, "Error closing output streams");
            }
        }
    }

    /**
     * Reads only the secure-location copy. Returns an empty array if that file is missing or
     * empty, or if decryption fails. Otherwise returns the decoded key bytes, which the signer
     * parses as PKCS#8.
     */
    public byte[] getPrivateKeyFromSecureLocation() {
        String pkAsString = readSecureLocationPrivateKeyFile();
        if (TextUtils.isEmpty(pkAsString)) {
            return new byte[0];
        }
        String decrypted = decryptRSAToString(pkAsString);
        if (TextUtils.isEmpty(decrypted)) {
            Timber.e("privateKey.length() == 0");
            return new byte[0];
        }

        byte[] pkAsBytesDecoded = org.bouncycastle.util.encoders.Base64.decode(decrypted);
        return pkAsBytesDecoded;
    }


    /**
     * Every failure, including parsing the key, returns an empty string.
     */
    private String decryptRSAToString(final String data) {
        try {
            KeyFactory fact = KeyFactory.getInstance("RSA");
            PrivateKey privateKey =
                    fact.generatePrivate(new PKCS8EncodedKeySpec(android.util.Base64.decode("YOUR_RSA_PRIVATE_KEY_PKCS8_BASE64",
                            android.util.Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] cipherText = cipher.doFinal(android.util.Base64.decode(data, android.util.Base64.DEFAULT));
            return new String(cipherText);
        } catch (Exception e) {
            Timber.e(e);
        }

        return EMPTY_STRING;
    }

    /**
     * Stored as "deviceId,publicKey,ownershipCode", e.g. "d1,pk,oc", with no escaping. A comma
     * inside any field makes the split ambiguous.
     */
    public boolean writeRegistrationFile(
            final String deviceId,
            final String publicKey,
            final String ownershipCode
    ) {
        FileOutputStream outputStream = null;
        try {
            outputStream = mContext.openFileOutput(mGetFilesDirRegFile.getName(), Context.MODE_PRIVATE);
            StringBuilder stringBuilder = new StringBuilder(deviceId);
            stringBuilder.append(",")
                    .append(publicKey)
                    .append(",")
                    .append(ownershipCode);
            String textToWrite = stringBuilder.toString();

            outputStream.write(textToWrite.getBytes());

            FileHelpers.copyFileOrThrow(mGetFilesDirRegFile, mSecureLocationRegFile);

            return true;
        } catch (IOException e) {
            Timber.e(e);
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                Timber.e(e, "Error closing output streams");
            }
        }
    }

    /**
     * Copies the registration file first and stops at the first missing file or failed copy. A
     * false return can therefore leave the registration file already copied.
     */
    public boolean copyFilesFromSecureLocation() {

        if (regFileExistsInSecureFolder()) {
            try {
                FileHelpers.copyFileOrThrow(mSecureLocationRegFile, mGetFilesDirRegFile);
            } catch (IOException e) {
                Timber.e(e);
                return false;
            }
        } else {
            return false;
        }

        if (privateKeyFileExistsInSecureFolder()) {
            try {
                FileHelpers.copyFileOrThrow(mSecureLocationPrivateKeyFile, mGetFilesDirPrivateKeyFile);
            } catch (IOException e) {
                Timber.e(e);
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * True if at least one of the four files was deleted. False only when none was deleted, for
     * example when none existed.
     */
    public boolean deleteAllKeys() {

        boolean result;

        // Non-short-circuit so every file gets a delete attempt
        result = mGetFilesDirPrivateKeyFile.delete() |
                mSecureLocationPrivateKeyFile.delete() |
                mGetFilesDirRegFile.delete() |
                mSecureLocationRegFile.delete();

        return result;
    }

    /**
     * Null or empty input returns "" without reading the key.
     */
    public String sign(final String stringToSign) {

        if(TextUtils.isEmpty(stringToSign)){
            return "";
        }

        return sign(stringToSign.getBytes());
    }

    /**
     * Returns "" for empty input, a missing or undecryptable key, or any caught signing exception.
     * Otherwise returns the Base64 of the signature.
     */
    public String sign(final byte[] dataToSign) {

        String result = "";

        if(dataToSign == null || dataToSign.length == 0){
            return result;
        }

        try {
            byte[] privateKeyAsBytes = getPrivateKeyFromSecureLocation();
            if (privateKeyAsBytes.length == 0) {
                return EMPTY_STRING;
            }

            SHA256withECDSASigner signer = new SHA256withECDSASigner(privateKeyAsBytes);
            byte[] signedBytesAsBytes = signer.sign(dataToSign);
            byte[] signedBytesAsBase64EncodedBytes = org.bouncycastle.util.encoders.Base64.encode(signedBytesAsBytes);
            result = new String(signedBytesAsBase64EncodedBytes);
        } catch (InvalidKeyException | InvalidKeySpecException | NoSuchAlgorithmException | SignatureException e) {
            logger.log(Level.WARNING, TAG + " - SSClient Exception : " + e.getMessage());
        }

        return result;
    }

    /**
     * Produces DER-encoded ECDSA signatures through BouncyCastle, so the signature length varies
     * from call to call.
     */
    private final class SHA256withECDSASigner {
        private ECPrivateKey mECPrivateKey;

        SHA256withECDSASigner(final byte[] privateKeyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            mECPrivateKey = (ECPrivateKey) keyFactory.generatePrivate(keySpec);
        }

        byte[] sign(final byte[] data) throws SignatureException, NoSuchAlgorithmException, InvalidKeyException {

            // Unreachable from the outer sign, which already rejects null and empty data. The
            // message says null but empty data is rejected too.
            if(data == null || data.length == 0){
                throw new IllegalArgumentException("data cannot be null");
            }

            // The provider instance is passed directly, so it does not need to be registered with
            // Security. A new instance is created on every call.
            Signature sig = Signature.getInstance("SHA256withECDSA", new BouncyCastleProvider());
            sig.initSign(mECPrivateKey);
            sig.update(data);

            return sig.sign();
        }
    }

}
