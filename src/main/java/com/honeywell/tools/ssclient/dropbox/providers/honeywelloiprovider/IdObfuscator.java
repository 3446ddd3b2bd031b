package com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.Obfuscator;
import com.google.android.vending.licensing.ValidationException;

import timber.log.Timber;

class IdObfuscator {
    private static final String EMPTY_STRING = "";

    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0
    };

    private final Obfuscator mObfuscator;

    IdObfuscator(Context androidContext) {
        String deviceId = Settings.Secure.getString(
                androidContext.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mObfuscator = new AESObfuscator(SALT, androidContext.getPackageName(), deviceId);
    }

    String obfuscateId(String ivString, String IdToObfuscate) {
        return mObfuscator.obfuscate(IdToObfuscate, ivString);
    }

    /**
     * A ValidationException, raised for data made with another key or ivString or altered since,
     * is logged and returns EMPTY_STRING rather than propagating.
     */
    String unobfuscateId(String ivString, String obfuscatedId) {
        try {
            return mObfuscator.unobfuscate(obfuscatedId, ivString);
        } catch (ValidationException e) {
            Timber.e(e);
        }

        return EMPTY_STRING;
    }

}
