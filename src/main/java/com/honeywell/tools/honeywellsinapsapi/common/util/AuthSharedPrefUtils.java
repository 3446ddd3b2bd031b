/*
 * Keeps three auth tokens in a private shared-preferences file through a single shared instance,
 * and checks whether tokens are still usable. The first get call opens the file and, when its XML
 * file is absent, writes empty strings for all three keys. JWT auth tokens count as valid while
 * more than two minutes remain before their exp time. FTA tokens are SAS strings whose se field
 * holds the expiry in epoch seconds, and they count as expired ten minutes before that time. Parse
 * failures in either check make the token count as unusable.
 */
package com.honeywell.tools.honeywellsinapsapi.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.auth0.android.jwt.JWT;
import com.honeywell.tools.honeywellsinapsapi.sharedpreferences.SharedPreferencesBase;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AuthSharedPrefUtils extends SharedPreferencesBase {
    /**
     * Used both to open the preferences and to build the XML path that initialize tests.
     */
    private static final String AUTH_SETTINGS_NAME = "auth_settings";

    public static final int expiry_validity = 60;
    private static AuthSharedPrefUtils instance = null;


    // Iot Hub SAS token constants
    private static final int ExpectedSASTokenSegments = 2;
    private static final String SharedAccessSignature = "SharedAccessSignature";
    private static final String SASTokenSegmentSeparator = " ";
    private static final String ExpiryTimeFieldKey = "se";
    private static final String FieldPairSeparator = "&";
    private static final String FieldKeyValueSeparator = "=";
    private static final int SASTokenConstantSegmentIndex = 0;
    private static final int SASTokenFieldSegmentIndex = 1;
    private static final int ExpectedNumberOfFieldParts = 2;
    private static final int KeyValuePairKeyIndex = 0;
    private static final int KeyValuePairValueIndex = 1;

    /**
     * private constructor.
     */
    private AuthSharedPrefUtils() {
    }

    /**
     * The preferences must be assigned before initialize, because reset writes through them.
     */
    private AuthSharedPrefUtils(Context context) {
        mPref = context.getSharedPreferences(AUTH_SETTINGS_NAME, Context.MODE_PRIVATE);
        initialize();

    }

    /**
     * The context from the first call builds the instance, and contexts passed later are ignored.
     */
    public static AuthSharedPrefUtils get(Context context) {
        if (instance == null) {
            instance = new AuthSharedPrefUtils(context);
        }
        return instance;
    }

    /**
     * Example: "SharedAccessSignature sr=a&se=5000" yields 5000. Without an se field, parseLong
     * receives null and throws NumberFormatException.
     */
    static Long getExpiryTimeFromToken(String token) {
        Map<String, String> tokenItems = extractFieldValues(token);
        String expiryTime = tokenItems.get(ExpiryTimeFieldKey);
        Timber.d("IotHubJwtToken ExpiryTimeFieldKey: %s", expiryTime);
        return Long.parseLong(expiryTime);
    }

    private static Map<String, String> extractFieldValues(String sasToken) {
        // Splits on single spaces, so extra spaces create extra segments and fail the length check
        // below.
        String[] sasTokenSegments = sasToken.split(SASTokenSegmentSeparator);

        String constant = sasTokenSegments[SASTokenConstantSegmentIndex].trim();
        // The prefix is compared case-insensitively, so "sharedaccesssignature" is accepted.
        boolean constantMatches =
                constant.toUpperCase(Locale.ENGLISH)
                        .equals(SharedAccessSignature.toUpperCase(Locale.ENGLISH));
        if (sasTokenSegments.length != 2 || !constantMatches) {
            throw new IllegalArgumentException("Malformed signature");
        }

        Map<String, String> fieldPairs = new HashMap<>();

        String[] fieldPairTokens =
                sasTokenSegments[SASTokenFieldSegmentIndex].trim().split(FieldPairSeparator);
        for (String pairToken : fieldPairTokens) {
            // Empty pieces, as from "a=1&&b=2" or a trailing "&", are skipped.
            if (pairToken.equals("")) {
                continue;
            }
            // A value containing "=" splits into three parts and is rejected; when a key repeats,
            // the later value replaces the earlier one.
            String[] keyValuePair = pairToken.split(FieldKeyValueSeparator);
            if (keyValuePair.length != ExpectedNumberOfFieldParts) {
                throw new IllegalArgumentException(
                        "SasToken format is invalid: missing a key or value tied to your field: "
                                + pairToken);
            }
            String key = keyValuePair[KeyValuePairKeyIndex];
            String value = keyValuePair[KeyValuePairValueIndex];
            fieldPairs.put(key, value);
        }

        return fieldPairs;
    }

    private void initialize() {
        String filePath = String.format(
                Locale.ENGLISH,
                "%s/%s.xml",
                SHARED_PREFS_FOLDER_NAME,
                AUTH_SETTINGS_NAME
        );
        boolean fileExists = new File(filePath).exists();
        // Resets only when the file is absent, so tokens saved earlier survive a restart.
        if (!fileExists) {
            reset();
        }
    }

    private void reset() {
        // The three puts go between edit and commit.
        edit();
        Timber.d("Initialize tenant settings");
        putAuthToken("");
        putGlobalAuthToken("");
        putFTAToken("");
        commit();
    }

    public synchronized String getFTAToken() {
        return getString(AuthTokenKeys.FTAToken, "");
    }

    public void putFTAToken(String token) {
        Timber.d("putFTAToken");
        put(AuthTokenKeys.FTAToken, token);
    }

    public synchronized String getAuthToken() {
        return getString(AuthTokenKeys.AuthToken, "");
    }

    public synchronized void putAuthToken(String token) {
        Timber.d("putAuthToken");
        put(AuthTokenKeys.AuthToken, token);
    }

    public synchronized String getGlobalAuthToken() {
        return getString(AuthTokenKeys.GlobalAuthToken, "");
    }

    public synchronized void putGlobalAuthToken(String token) {
        Timber.d("putGlobalAuthToken");
        put(AuthTokenKeys.GlobalAuthToken, token);
    }

    private boolean isTokenValid(String token) {
        boolean isTokenValid = false;
        Timber.d("Checking token validity");
        try {
            JWT jwt = new JWT(token);
            Date expiresAt = jwt.getExpiresAt();
            // getExpiresAt returns the exp claim; a token without exp or a malformed token throws
            // and leaves isTokenValid false.
            long timeDiff = expiresAt.getTime() - new Date().getTime();
            // Integer division truncates: with 179 seconds left, expInMin is 2 and the token is
            // invalid.
            long expInMin = timeDiff / (60 * 1000);
            isTokenValid = expInMin > 2;
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
        return isTokenValid;
    }

    private boolean isAccessTokenExpired(String token) {
        boolean isExpired = true;
        Timber.d("Checking token validity");
        try {
            // Ten minutes in seconds, 600, taken off the expiry to give a safety margin.
            long valid10MinutesBefore = TimeUnit.MINUTES.toSeconds(10);
            long currentTime = System.currentTimeMillis() / 1000;
            long expiryTime = getExpiryTimeFromToken(token);
            Timber.d("expiry %s", new Date(expiryTime * 1000));
            expiryTime -= valid10MinutesBefore;
            Date date = new Date(expiryTime * 1000);
            Timber.d("currentTime %d expiryTime after change %d expiry epoc %s", currentTime, expiryTime, date.toString());
            // Example: se=10000 moves to 9400; at currentTime 9400 the token is already expired.
            isExpired = currentTime >= expiryTime;
        } catch (Exception e) {
            // Any exception, including a missing se or malformed token, leaves isExpired true.
            Timber.e(e.getMessage());
        }
        return isExpired;
    }

    public boolean isAuthTokenValid(String token) {
        // Null or empty tokens are rejected before any JWT parsing is attempted.
        return !TextUtils.isEmpty(token) && isTokenValid(token);
    }

    public boolean isFTATokenValid(String token) {
        // Malformed or unparsable tokens therefore count as invalid.
        return !isAccessTokenExpired(token);
    }
}
