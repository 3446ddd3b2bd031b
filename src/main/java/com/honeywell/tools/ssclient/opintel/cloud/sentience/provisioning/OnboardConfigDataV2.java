/*
 * Extends the version 1 data with tenant id, tenant URL, tenant public key and API key, and adds
 * the tenant id to the required-field check.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning;

import android.text.TextUtils;

public class OnboardConfigDataV2 extends OnboardConfigDataV1 {
    private String mTenantId;
    private String mTenantUrl;
    private String mTenantPublicKey;
    private String mApiKey;

    /**
     * The V1 constructor runs first and sets version 1 and the V1 fields; this constructor then
     * overrides the version with 2.
     */
    OnboardConfigDataV2() {
        // init
        mXMLVersion = 2;
        mTenantId = "";
        mTenantUrl = "";
        mTenantPublicKey = "";
        mApiKey = "";
    }

    @Override
    public String getTenantId() {
        return mTenantId;
    }

    @Override
    public void setTenantId(String aTenantId) {
        mTenantId = aTenantId;
    }

    @Override
    String getTenantUrl() {
        return mTenantUrl;
    }

    @Override
    void setTenantUrl(String aTenantUrl) {
        mTenantUrl = aTenantUrl;
    }

    @Override
    String getTenantPublicKey() {
        return mTenantPublicKey;
    }

    @Override
    void setTenantPublicKey(String aTenantPublicKey) {
        mTenantPublicKey = aTenantPublicKey;
    }

    @Override
    String getApiKey() {
        return mApiKey;
    }

    @Override
    void setApiKey(String aApiKey) {
        mApiKey = aApiKey;
    }

    /**
     * Tenant id is tested before the V1 fields. URL, public key and API key are not required, so
     * they may stay empty and still pass.
     */
    @Override
    protected boolean checkFields() {
        if (TextUtils.isEmpty(mTenantId)) {
            mXmlValid = false;
            return false;
        }

        return super.checkFields();
    }

    @Override
    public String toString() {
        return "OnboardConfigDataV2{" +
                "mTenantId='" + mTenantId + '\'' +
                ", mTenantUrl='" + mTenantUrl + '\'' +
                ", mTenantPublicKey='" + mTenantPublicKey + '\'' +
                ", mApiKey='" + mApiKey + '\'' +
                ", mTokenHash='" + mTokenHash + '\'' +
                ", mUserJWTToken='" + mUserJWTToken + '\'' +
                ", mTokenId='" + mTokenId + '\'' +
                ", mBaseXMLData='" + mBaseXMLData + '\'' +
                ", mXMLVersion=" + mXMLVersion +
                ", mXmlValid=" + mXmlValid +
                '}';
    }
}
