/*
 * Keeps a registration file and an RSA-encrypted private key in two places, the app's private
 * files directory and a folder whose path comes from a string resource, and signs data with that
 * key. Writes go to the app directory first and are then copied to the secure folder, while
 * copyFilesFromSecureLocation copies the other way to restore the app copies. Both copies are
 * compared by SHA-256 of their text. Signing reads the secure-folder key file, RSA-decrypts it,
 * Base64-decodes the result into PKCS#8 bytes and signs with SHA256withECDSA, returning Base64
 * text or an empty string.
 */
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

public class CloudKeysUtils {

    private static final String EMPTY_STRING = "";
    private static final String TAG = "CloudKeysUtils";
    /**
     * Shared by encryptRSAToString and sign for warnings; every other method reports errors
     * through Timber.
     */
    private static final Logger logger = Logger.getLogger("SecurityException");

    private final Context mContext;
    /**
     * Root of the secure copies; its path is read from resources in the constructor, so it is
     * fixed for the life of this object.
     */
    private final File mSecureLocationAsFile;
    /**
     * Each file name appears in two fields, one under the secure folder and one under
     * context.getFilesDir(), and both copies of a pair share that name.
     */
    private final File mSecureLocationRegFile;
    private final File mGetFilesDirRegFile;
    private final File mSecureLocationPrivateKeyFile;
    private final File mGetFilesDirPrivateKeyFile;

    /**
     * Only builds File objects: nothing is read or created on disk here, and the secure folder
     * itself is created only by secureFolderMkdirs.
     */
    public CloudKeysUtils(final Context context) {
        mContext = context;
        String secureLocationPath = context.getResources().getString(R.string.path_to_secure_location);
        final String nameOfRegFile = context.getResources().getString(R.string.reg_file_name);
        final String nameOfPrivateKeyFile = context.getResources().getString(R.string.private_key_file_name);

        mSecureLocationAsFile = new File(secureLocationPath);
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

    /**
     * Checks existence only, so empty files still count as present.
     */
    public boolean secureFilesExistsInSecureFolder() {
        return regFileExistsInSecureFolder() && privateKeyFileExistsInSecureFolder();
    }

    public boolean secureFilesExistsInAppFolder() {
        return mGetFilesDirRegFile.exists() && mGetFilesDirPrivateKeyFile.exists();
    }

    /**
     * File.mkdirs also returns false when the folder already exists, so false does not by itself
     * mean failure.
     */
    public boolean secureFolderMkdirs() {
        return mSecureLocationAsFile.mkdirs();
    }

    /**
     * Returns false at the first failed check, in this order: both app files exist, both secure
     * files exist, both key texts are non-empty, key hashes match, both registration texts are
     * non-empty, registration hashes match. For example, identical keys with differing
     * registration text pass every step but the last.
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

        // The two copies are compared through their SHA-256 strings rather than directly, and the
        // key is checked before the registration file is even read.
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
     * Encrypts the caller's Base64 key text and stores the ciphertext in both locations. It
     * returns the Base64 ciphertext on success and "" if either encryption or writing fails, so
     * callers test for an empty result rather than null.
     */
    public String putPrivateKeyToSecureLocation(String pkAsBase64String) {

        // encryptRSAToString signals failure with EMPTY_STRING, which this equality test catches.
        String encryptedPrivateKeyToReg = encryptRSAToString(pkAsBase64String);
        if (encryptedPrivateKeyToReg.equals("")) {
            return "";
        }

        boolean saved = writePrivateKeyFile(encryptedPrivateKeyToReg);
        if (!saved) {
            return "";
        }
        return encryptedPrivateKeyToReg;
    }

    /**
     * RSA-OAEP with SHA-256 caps the plaintext at the modulus size minus 66 bytes, for example 190
     * bytes with a 256-byte modulus. Longer input raises IllegalBlockSizeException, which is
     * caught below and turned into an empty string.
     */
    private String encryptRSAToString(String clear) {
        try {
            KeyFactory fact = KeyFactory.getInstance("RSA");
            PublicKey publicKey = fact.generatePublic(new X509EncodedKeySpec(android.util.Base64.decode("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAltGTrgeEePavZ0iKzy7jBdVlaMYE83nIj3yX3bftv7O0F0qNr426Viw7cDxRq0KOXqmq0lPUNpHOHP2cX9RSlObu4hbJpvH8hz9y9oKEkJnSbSta6irLmd42TxeAnSaVdSsMtvuKwhA1dNGT0hwPWvAx9njdrtZ7szhjJcEIkZRTOoTlgSFchFZAeuQH+p9dRG3iTVO22RM7H2TsRd+0diMoxjTL1lJKYHthd5smAsL6UUENU4Hl44RXZHVUn2XBPYPLUzjio2k0patuAZAZO73LILeMJnLqSFxakmppy4Fy9V1n11IL9V9fmVY2KQQpFSYuWVDh219yS5hxMCWzHlGLDeFakO8MNIiu/8YSd8eMkndUnK5HZ1nQA5RpCjiXZ1InhiaTtEroYdTkn0J1cMG4WqsMdflpX+LRgldN37aZb7ZBEhuYssefmENuW2jGI51OBb9108Oaj6PaU0Q5sgeY5M0ljpzxYlfDi7qLGWU8/LO9uRlow9RP4thQrNKvzwSkArNkT3qukCgqH1UP2n2XdRjzs8tTjY+AmX0O2UMyWXPgq/qIK8MCPMm1Mc3eAe7hO3d02ha26rKwFDBswkCNTKnocdhiRZD58cK9w9KGxJLdT7m3g6Et8J1WuH/8ikkHfCPtZjdpF+UZkNEHNPNyUOjXqF+tqNtsCKBH290CAwEAAQ==", android.util.Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] cipherText = cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8));
            // Android's Base64.DEFAULT inserts line breaks and a trailing newline, and the DEFAULT
            // decode in decryptRSAToString accepts that layout.
            return new String(android.util.Base64.encode(cipherText, android.util.Base64.DEFAULT));
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | InvalidKeySpecException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            // Failures are logged and mapped to EMPTY_STRING instead of being thrown to the
            // caller.
            logger.log(Level.WARNING, TAG + " - SSClient Exception : " + e.getMessage());
            return EMPTY_STRING;
        }
    }

    /**
     * Saves the ciphertext to the app folder, then copies it to the secure folder, returning true
     * only if the open, the write and the copy all succeed.
     */
    private boolean writePrivateKeyFile(String encryptedPrivateKey) {
        FileOutputStream outputStream = null;
        try {

            // openFileOutput takes a bare name resolved under getFilesDir, so getName() targets
            // the same file as mGetFilesDirPrivateKeyFile, and MODE_PRIVATE replaces any earlier
            // content.
            outputStream = mContext.openFileOutput(mGetFilesDirPrivateKeyFile.getName(), Context.MODE_PRIVATE);
            // The ciphertext is Base64 ASCII, so the default charset used by getBytes() yields the
            // same bytes as UTF-8.
            outputStream.write(encryptedPrivateKey.getBytes());

            FileHelpers.copyFileOrThrow(mGetFilesDirPrivateKeyFile, mSecureLocationPrivateKeyFile);

            return true;
        } catch (IOException e) {
            Timber.e(e);
            return false;
        } finally {
            // Runs on both the success and failure paths, and an error while closing is only
            // logged and does not change the returned value.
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
     * Returns the raw PKCS#8 key bytes, or an empty array when the secure file's text is empty or
     * decryption yields nothing. sign treats a zero-length array as the signal that no key is
     * available.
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

        // The decrypted text is the Base64 string that putPrivateKeyToSecureLocation received, so
        // decoding it restores the original key bytes.
        return org.bouncycastle.util.encoders.Base64.decode(decrypted);
    }


    /**
     * Reverses encryptRSAToString with the same cipher transformation. Every exception is caught
     * and logged, and an empty string is returned, so a wrong key and corrupt input look the same
     * to callers.
     */
    private String decryptRSAToString(final String data) {
        try {
            KeyFactory fact = KeyFactory.getInstance("RSA");
            PrivateKey privateKey =
                    fact.generatePrivate(new PKCS8EncodedKeySpec(android.util.Base64.decode("MIIJQwIBADANBgkqhkiG9w0BAQEFAASCCS0wggkpAgEAAoICAQCW0ZOuB4R49q9nSIrPLuMF1WVoxgTzeciPfJfdt+2/s7QXSo2vjbpWLDtwPFGrQo5eqarSU9Q2kc4c/Zxf1FKU5u7iFsmm8fyHP3L2goSQmdEuJ5orGskN0kHYF5RzZgY8Myj9+6cFLVY53SPPNX3f2BH5dD7f4pqpBLBhrZeZqUR6nHFXEBxIUnV82Ye4z44KubOSF8sHEsklIBcU28B1TdbQHFmALtzhe8J2bmHTzlhSAR2EiqKnjPclpUQgInQ8w4dGJJMthCGir24JmSv0pipjf6tbxtxYGHiHfczUnRC0CHnJDox9G2+ZPlTiBLwUWg4IHHAtV6QSsHOtXrHzSMzF0IwH4kf7fP9/twK4f4bHk1GwsyzaLcNZwDnGFYjdXicQBpR4Uiuv5JDpCrIhxesiwdm3+Mzj8uGNN41rllillbLQL4gwv0+BZ61bpGCbqJ2Or2SKy1xHl3uXCBrpA3jmlHGPgISpW6EHzwzRYIk0v327EQgZ9J/y3IIi0z/JILPNg9NRgb8FLLubWL/hnKb3ZBIqv6DZz0QEfZ7GRxXRj+Rt+rimwnE3xlGojn2P4rP9y7SvRmarewSCHHxJWD6Huqrf2XPLpRwxsu8T4sxJco2PoanLoG6ntJx7o/tXZUu2C+7hB1pH9JyD0Yw345VZ2ShvC67l18aClAlg0LREQAATSvHGIVmXG1gVO9GUCwz5eBmWtmMyCzgovLgePuqPlGjF39Lmxbpi9PtN9HZ4p3nqoPUBuBWSnAvDvUe64Oo6zHB1g6xWIzXXvyR1PrDJBtyowZPLAF6kw7heGqoBNgOI0BA2/MO/Op/0e+IoT4HvlQqaEuPDBpF6pB8mthGu+Woyq7gVrpO+AfYmNqwPfpxy+p3AZtMCoTwWMYBHbUt4EvpTJ1hrWC6R4JSHI4q1EzPVCCle73KzSNJ3BjtokEOXEcHDiuMRikyZzG1FpbQAKKflF0C6vBmzK3ms5fQvFJOQ5WMGccGZytB9w857jQ3SJNt+CsqmDR4uDLSCpOL0j6MdVQNojk1Wtv2TDGp5wK3mFsd2kIKeTVlUlJ1Y2aKp0lghF3BDuhB4HmXZeAyktdkeup01Kk7362DZsHxpH6hnlcv3WCWE1kTEWEJiSdR0hT3KM06FeqaPFq8QAqn/kDgLoXYa6/nkge8MlzTO06xQxgrJz17ONJiByISf11KmpHqbAAGseBT1BH8WnOktabi5KHs8R3oqlWZhcPTPrFoKI3wLsUwrCl52/t2bRVbzvbc9ocqP9FZzh8Iqp6O4pEMT8J/Rto22mgjUkSBLw8azlBTLj53QzEExj2doTFFi+0iaV09v+d9Modz15bLSCSK58iigS7nqLMQR2d9VaQUEITzyLxMMKIOFcTzxZ8sCBReentj91K/tsqMbKriJxuczvqyK1DOMNc3pOyL75jgyPLlQ6aQ51oiTagtb7YEAZQnq21oeRSZ+jX5fZpVn+9+DA1FKatBFCelJHWM1tMjqKiiZs+Cm6BQF9NmqAsNVDLfx4KpxqgpE4uSgC5IJvy9p/22jsUZVBHSlF84ag42L7NXu26MTb/HbBbat3txeAXAqaiwlx31SrSAh0uzRmsG2JsAFu9q2eUX8IY2YaTv7C6vTowwro7WGtbkOVJeh6eVaon4iHoDH/qk+95sdJvTYnAAYTgrxHYfuIpmW75ojNa3EBxDPAlcF8+UAlsnoPEQHcoppeQeNJeWUSPXAYsFD53CQpJGl/CXZv/Uq+X9uIikPG5VcY/n2e3A3+um3Wwp5gtT7u9tQMPBd1Ohx1jCp5/k2IshG98bXHhpxKnF+9AGd1b9thRwEl/HS31l9Af06ua4esdYxPjGveSMH1Hp4hQYwP0qDHFi8Ge84axRjjRC4VXFLXaOLR594FkLr6hlKkyFXupaCvHfCr6Yj7+7qEHmOvgJbiAo4FAvFyJFN/eru49UbWSOH02W99UQVPqzZfDMGHsyOPuA06lTODuCd9srF3BgPHrld0O4RTPTvRlLr9wZqv+7CpLg/3RuFKteBbjjJ7L5QytXg4makcTdisK5jyL0VUfRG9PJKBcMQGF24jA+KAX8KN8jbnfc+5n9uCTIv2q+A1PxXCFParxn890xpdfL1aSyT64Nx2ugYbY7ZBaJhRLN5fuVzSNNBgwvnmsnCFYi6wuMrkN/YziDMjPd/RQH11eFQvYOKDOA5k4Pm6CCISYEg90t+LsGqTqVu2tMfjRTIFH5Cdu2jqA2GHD7Uhy6/raF5ik2qnVTkNlLtMQmNuZhZXBkxoUYucP8iZ41Tp9GOt6eEMudm/OcCAmx5h/lx4D9Ru38AplnJ4xggp5JQOpOmaiyNlsxOtBNMzPFgju0oJF+lCfOtH/p+drm0N/XGYBhNGf2iy/h3ZaVTEd0TJ2LFlRUAQSR4VsTEnjKPPH7bxd2ypGtwM0JpBiIgY8HqaCwd+yCd+Ujk8r1qsbe60MUS5sczs84x4M3VCIzeK1LGAl1W3rF483d0CkIrr7M9rJ8csTfHPMDEsa168alFr2gdlU+VKo/M06CiFY4GFI9YVCpF7/VG1lJXTOBBQe9Hu2sVaBI/9v0m+54/ZYNpfjghQjB1l8+JspoNgt+X7j5DRMTZnb1co3ACkQoRfrH3VQ8g57qzsaaqiyDWoHlImMj2EN5auVwflgSVKOwckXp+UIusQa1D+9Qu+xVSRQTSW9KiR4ALzO+GInG2hhH7EikrEkn3BKzrAGpZAwGwB6/ytYo1o6Ttza+ndoQzJR4GuvOWKQwq4YxThbmPhtdSiS3gdx1xu+LQWJZxcXqHVoKtQuBnpJ5qKlJWiUW4/tcqjWowjJz+9SBsY5g1QUdCgDU2Yrt0EfrOiCfAak/46WMc4M+oKb9nSAXisBOfe2hhw2aAMtvKDggiKi8gvy0pG7JsGTUUv8ByHbA303EagtT6M9LRrcDSOFVtRHZpSYThVlQu4EtMAMojo3ERrTQqpd1CXnqKUna6n+MhDT4X16sMqX+tIMOa3EE1cYLuJ54doaszXloOdWPWQxkGzXPzX/gf+EjbADU3OPI7C6swmYFXJYLJHZt7BbjkDldUgCBRazXHd5NTyzaUgoDRM0Akyh7W/V1=",
                            android.util.Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] plainText = cipher.doFinal(android.util.Base64.decode(data, android.util.Base64.DEFAULT));
            // The decoded plaintext is Base64 text, so the default charset here gives the same
            // result as the UTF-8 used when encrypting.
            return new String(plainText);
        } catch (Exception e) {
            Timber.e(e);
        }

        return EMPTY_STRING;
    }

    /**
     * Writes one comma-separated line, deviceId,publicKey,ownershipCode, to the app folder and
     * copies it to the secure folder. For example, ("d1", "pk", "oc") becomes "d1,pk,oc". Values
     * are not escaped, so a comma inside any value changes the field count for anyone splitting
     * the line. It returns true only if writing and copying both succeed.
     */
    public boolean writeRegistrationFile(
            final String deviceId,
            final String publicKey,
            final String ownershipCode
    ) {
        FileOutputStream outputStream = null;
        try {
            outputStream = mContext.openFileOutput(mGetFilesDirRegFile.getName(), Context.MODE_PRIVATE);
            // A null deviceId makes the StringBuilder constructor throw NullPointerException,
            // which is not caught, while a null publicKey or ownershipCode is appended as the text
            // "null".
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
     * Restores the app copies from the secure folder, registration file first and key file second.
     * It returns false as soon as a source is missing or a copy fails, so a failure on the key
     * leaves a freshly copied registration file in place.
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
     * The result is true if at least one of the four deletions succeeded and false only when none
     * did, for example when no file exists.
     */
    public boolean deleteAllKeys() {

        // Non-short-circuit so every file gets a delete attempt
        return mGetFilesDirPrivateKeyFile.delete() |
                mSecureLocationPrivateKeyFile.delete() |
                mGetFilesDirRegFile.delete() |
                mSecureLocationRegFile.delete();
    }

    /**
     * Null or empty input returns "" without touching the key, and other text is converted with
     * the platform default charset before signing.
     */
    public String sign(final String stringToSign) {

        if(TextUtils.isEmpty(stringToSign)){
            return "";
        }

        return sign(stringToSign.getBytes());
    }

    /**
     * The result stays "" for null or empty data, a missing or undecryptable key, and any of the
     * caught signing exceptions. The key file is read and decrypted again on every call.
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

            // The decrypted bytes must be a PKCS#8-encoded EC private key, because the signer
            // parses them with an "EC" KeyFactory.
            SHA256withECDSASigner signer = new SHA256withECDSASigner(privateKeyAsBytes);
            byte[] signedBytesAsBytes = signer.sign(dataToSign);
            // Uses BouncyCastle's encoder, which emits unbroken Base64, unlike the Android DEFAULT
            // encoding used for the stored key file.
            byte[] signedBytesAsBase64EncodedBytes = org.bouncycastle.util.encoders.Base64.encode(signedBytesAsBytes);
            result = new String(signedBytesAsBase64EncodedBytes);
        } catch (InvalidKeyException | InvalidKeySpecException | NoSuchAlgorithmException | SignatureException e) {
            logger.log(Level.WARNING, TAG + " - SSClient Exception : " + e.getMessage());
        }

        return result;
    }

    /**
     * Holds the parsed EC key for a single sign call, since the outer sign builds a new instance
     * each time.
     */
    private final class SHA256withECDSASigner {
        private ECPrivateKey mECPrivateKey;

        SHA256withECDSASigner(final byte[] privateKeyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            mECPrivateKey = (ECPrivateKey) keyFactory.generatePrivate(keySpec);
        }

        byte[] sign(final byte[] data) throws SignatureException, NoSuchAlgorithmException, InvalidKeyException {

            // Empty arrays are rejected along with null, and the outer sign already returns early
            // for both cases before building a signer.
            if(data == null || data.length == 0){
                throw new IllegalArgumentException("data cannot be null");
            }

            // The BouncyCastle provider is passed as an object, so it does not need to be
            // registered with java.security.Security, and a new provider instance is created on
            // each call.
            Signature sig = Signature.getInstance("SHA256withECDSA", new BouncyCastleProvider());
            sig.initSign(mECPrivateKey);
            sig.update(data);

            return sig.sign();
        }
    }

}
