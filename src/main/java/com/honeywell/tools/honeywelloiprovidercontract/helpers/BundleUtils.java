/*
 * Copies entries from one Bundle into another, keeping only values whose type isValidType accepts
 * and writing each one through a type-specific put in putIntoBundle. deepCopy walks the source
 * keys, filters each value, then logs a few known keys of the result. Values of any other type,
 * such as floats, nested bundles or parcelables, are left out of the target.
 */
package com.honeywell.tools.honeywelloiprovidercontract.helpers;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class BundleUtils {

    private static final String TAG = "BundleUtils";
    /**
     * Returns null when either bundle is null; otherwise it returns the same targetBundle it was
     * given, after adding to it. A target key with the same name as a copied source key is
     * overwritten by the put.
     */
    public static Bundle deepCopy(Bundle sourceBundle, Bundle targetBundle) {

        if (sourceBundle == null || targetBundle == null)
            return null;

        for (String key : sourceBundle.keySet()) {
            Object value = sourceBundle.get(key);
            if (isValidType(value)) {
                putIntoBundle(targetBundle, key, value);
            }
        }

        // These logs read from the target after the copy, so they show what the filtered copy
        // holds.
        Log.i(TAG, "tenantApiURL " + targetBundle.getString("service_request_result_type"));
        Log.i(TAG, "tenantApiURL " + targetBundle.getString("tenant_api_url"));
        // the key itself is never written to the log
        Log.i(TAG, "tenantApiKey present " + (targetBundle.getString("tenant_api_key") != null));
        return targetBundle;

    }

    /**
     * Null counts as valid here, but putIntoBundle then skips it, so a source key mapped to null
     * never appears in the target.
     */
    private static boolean isValidType(Object value) {
        return (value instanceof Integer
                || value instanceof Long
                || value instanceof Double
                || value instanceof String
                || value instanceof int[]
                || value instanceof long[]
                || value instanceof double[]
                || value instanceof String[]
                || value == null
                || value instanceof Boolean
                || value instanceof boolean[]
        );
    }

    private static void putIntoBundle(BaseBundle bundle, String key, Object value) {

        if (bundle == null || TextUtils.isEmpty(key) || value == null)
            return;

        if (value instanceof Integer) {
            bundle.putInt(key, (int) value);
        } else if (value instanceof int[]) {
            bundle.putIntArray(key, (int[]) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (long) value);
        } else if (value instanceof long[]) {
            bundle.putLongArray(key, (long[]) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (double) value);
        } else if (value instanceof double[]) {
            bundle.putDoubleArray(key, (double[]) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof String[]) {
            bundle.putStringArray(key, (String[]) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (boolean) value);
        } else if (value instanceof boolean[]) {
            bundle.putBooleanArray(key, (boolean[]) value);
        }

    }


}
