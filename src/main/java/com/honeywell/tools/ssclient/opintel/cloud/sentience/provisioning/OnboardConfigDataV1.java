/*
 * Holds the version 1 onboarding fields: token hash, user JWT, token id and the normalized base
 * XML. Tenant accessors are inherited from the base, so version 1 data always reports empty tenant
 * values.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning;

import android.text.TextUtils;

/**
 * This is the dump data class, all data will be check in {@link OnboardConfigHandler}
 */
class OnboardConfigDataV1 extends OnboardConfigDataBase {
    protected String mTokenHash;
    protected String mUserJWTToken;
    protected String mTokenId;
    protected String mBaseXMLData;

    /**
     * Fields start as empty strings rather than null, so checkFields fails until all four are set.
     */
    OnboardConfigDataV1() {
        // init
        mXMLVersion = 1;
        mTokenHash = "";
        mUserJWTToken = "";
        mTokenId = "";
        mBaseXMLData = "";
    }

    @Override
    String getTokenHash() {
        return mTokenHash;
    }

    @Override
    void setTokenHash(String aTokenHash) {
        mTokenHash = aTokenHash;
    }

    @Override
    String getBaseXMLData() {
        return mBaseXMLData;
    }

    @Override
    void setBaseXMLData(String aBaseXMLData) {
        mBaseXMLData = aBaseXMLData;
    }

    @Override
    String getUserJWTToken() {
        return mUserJWTToken;
    }

    @Override
    void setUserJWTToken(String aUserJWTToken) {
        mUserJWTToken = aUserJWTToken;
    }

    @Override
    String getTokenId() {
        return mTokenId;
    }

    @Override
    void setTokenId(String aTokenId) {
        mTokenId = aTokenId;
    }

    @Override
    protected boolean checkFields() {
        boolean isValid = true;
        if (TextUtils.isEmpty(mTokenHash)) {
            mXmlValid = false;
            return false;
        }

        if (TextUtils.isEmpty(mUserJWTToken)) {
            mXmlValid = false;
            return false;
        }

        if (TextUtils.isEmpty(mTokenId)) {
            mXmlValid = false;
            return false;
        }

        if (TextUtils.isEmpty(mBaseXMLData)) {
            mXmlValid = false;
            return false;
        }
        return isValid;
    }

    @Override
    public String toString() {
        return "OnboardConfigDataV1{" +
                "mTokenHash='" + mTokenHash + '\'' +
                ", mUserJWTToken='" + mUserJWTToken + '\'' +
                ", mTokenId='" + mTokenId + '\'' +
                ", mBaseXMLData='" + mBaseXMLData + '\'' +
                ", mXMLVersion=" + mXMLVersion +
                ", mXmlValid=" + mXmlValid +
                '}';
    }
}
