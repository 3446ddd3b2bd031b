/*
 * Base of the onboarding data model, holding a format version and a validity flag. Its accessors
 * return empty strings and its setters ignore their argument, so only overriding subclasses hold
 * values. checkFields returns false here, so isXMLValid is false for a plain base instance.
 * checkForValidSource checks the stored token hash as an RSA signature, using SHA-256, over the
 * base XML data, with a Base64 X.509 public key.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning;

import android.util.Base64;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import timber.log.Timber;

public class OnboardConfigDataBase implements IConstants {
    private static final String TAG = "OnboardConfigDataBase";  //$NON-NLS-1$
    private final static Logger logger = Logger.getLogger("SecurityException");  // $NON-NLS-1$
    /**
     * Stays -1 until a subclass constructor assigns its version.
     */
    protected int mXMLVersion = -1;
    protected boolean mXmlValid;

    OnboardConfigDataBase() {
    }

    /**
     * Returns true only when the signature verifies. Key, algorithm and signature errors are
     * logged and yield false, but malformed Base64 raises IllegalArgumentException, which this
     * catch does not cover. The XML is turned into bytes with the platform default charset, and
     * verification depends on exactly those bytes.
     */
    protected boolean checkForValidSource(String aPubKeyString) {
        String tokenHash = getTokenHash();
        String baseXMLData = getBaseXMLData();
        boolean verifyResult = false;
        try {
            byte[] sigBytes;
            PublicKey newPublicKey;
            byte[] publicKeyBytes = Base64.decode(aPubKeyString, Base64.NO_PADDING);
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA"); //$NON-NLS-1$
            newPublicKey = keyFactory.generatePublic(publicKeySpec);
            Signature signature = Signature.getInstance("SHA256withRSA"); //$NON-NLS-1$
            signature.initVerify(newPublicKey);
            signature.update(baseXMLData.getBytes());
            sigBytes = Base64.decode(tokenHash, Base64.NO_WRAP);
            verifyResult = signature.verify(sigBytes);

            Timber.d("VERIFYSIGN %b", verifyResult); //$NON-NLS-1$

        } catch (InvalidKeyException | InvalidKeySpecException | NoSuchAlgorithmException | SignatureException e) {
            logger.log(Level.WARNING, TAG + " - SSClient Exception : " + e.getMessage()); //$NON-NLS-1$
        }

        return verifyResult;
    }

    String getTokenHash() {
        return "";
    }

    void setTokenHash(String aTokenHash) {
    }

    String getUserJWTToken() {
        return "";
    }

    void setUserJWTToken(String aUserJWTToken) {
    }

    String getTokenId() {
        return "";
    }

    void setTokenId(String aTokenId) {
    }

    String getBaseXMLData() {
        return "";
    }

    void setBaseXMLData(String aBaseXMLData) {
    }

    String getTenantId() {
        return "";
    }

    void setTenantId(String aTenantId) {
    }

    String getTenantUrl() {
        return "";
    }

    void setTenantUrl(String aTenantUrl) {
    }

    String getTenantPublicKey() {
        return "";
    }

    void setTenantPublicKey(String aTenantPublicKey) {
    }

    String getApiKey() {
        return "";
    }

    void setApiKey(String aApiKey) {
    }

    public int getXMLVersion() {
        return mXMLVersion;
    }

    boolean checkFields() {
        return false;
    }

    /**
     * checkFields runs first. In the subclasses it also clears mXmlValid when a required field is
     * empty, so the result stays false until setXMLValid(true) is called again.
     */
    boolean isXMLValid() {
        return checkFields() && mXmlValid;
    }

    void setXMLValid(boolean aValidXML) {
        mXmlValid = aValidXML;
    }

    @Override
    public String toString() {
        return "OnboardConfigDataBase{" + "mXMLVersion=" + mXMLVersion + ", mXmlValid=" + mXmlValid + '}';
    }
}
