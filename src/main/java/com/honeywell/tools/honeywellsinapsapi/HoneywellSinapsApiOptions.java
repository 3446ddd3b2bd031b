/*
 * Holds three string settings, read either from the tenant_url_key, timber_in_use_key and
 * tenant_api_in_use_key string resources or set through Builder. The two flags depend only on
 * whether their string is non-empty, so any non-empty value, even "false", counts as in use.
 */
package com.honeywell.tools.honeywellsinapsapi;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.honeywellsinapsapi.common.internal.Preconditions;
import com.honeywell.tools.honeywellsinapsapi.common.internal.StringResourceValueReader;

public class HoneywellSinapsApiOptions {

    private static final String TENANT_URL_RESOURCE_NAME = "tenant_url_key";

    private static final String TIMBER_IN_USE_RESOURCE_NAME = "timber_in_use_key";

    private static final String TENANT_API_IN_USE_RESOURCE_NAME = "tenant_api_in_use_key";

    private final String mTenantUrlKey;

    private final String mTimberInUseKey;

    private final String mTenantApiInUseKey;

    private HoneywellSinapsApiOptions(String tenantUrlKey, String timberInUseKey, String tenantApiInUseKey) {
        this.mTenantUrlKey = tenantUrlKey;
        this.mTimberInUseKey = timberInUseKey;
        this.mTenantApiInUseKey = tenantApiInUseKey;
    }

    /**
     * Resources are looked up by name through StringResourceValueReader, and whatever it returns
     * for a missing resource decides the flags below.
     */
    public static HoneywellSinapsApiOptions fromResource(Context context) {

        StringResourceValueReader reader = new StringResourceValueReader(context);

        return new HoneywellSinapsApiOptions(
                reader.getString(TENANT_URL_RESOURCE_NAME),
                reader.getString(TIMBER_IN_USE_RESOURCE_NAME),
                reader.getString(TENANT_API_IN_USE_RESOURCE_NAME));
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an unset key makes this false.
     */
    public boolean isTimberInUse() {
        return !TextUtils.isEmpty(mTimberInUseKey);
    }

    public boolean isTenantApiInUse() {
        return !TextUtils.isEmpty(mTenantApiInUseKey);
    }

    @Override
    public String toString() {
        return "HoneywellSinapsApiOptions{" +
                "mTenantUrlKey='" + mTenantUrlKey + '\'' +
                ", mTimberInUseKey='" + mTimberInUseKey + '\'' +
                ", mTenantApiInUseKey='" + mTenantApiInUseKey + '\'' +
                '}';
    }

    /**
     * Setters reject null or empty values, but build requires none of them, so unset fields stay
     * null and their flags read false.
     */
    public static final class Builder {

        private String tenantUrlKey;

        private String timberInUseKey;

        private String tenantApiInUseKey;

        public Builder() {}

        /**
         * Copies all three values from an existing options object so that single fields can then
         * be overridden.
         */
        public Builder(HoneywellSinapsApiOptions honeywellSinapsApiOptions) {
            this.tenantUrlKey = honeywellSinapsApiOptions.mTenantUrlKey;
            this.timberInUseKey = honeywellSinapsApiOptions.mTimberInUseKey;
            this.tenantApiInUseKey = honeywellSinapsApiOptions.mTenantApiInUseKey;
        }

        public Builder setTenantUrlKey(String tenantUrlKey) {
            this.tenantUrlKey =
                    Preconditions.checkNotEmpty(tenantUrlKey, "TenantUrlKey must be set");
            return this;
        }

        public Builder setTimberInUseKey(String timberInUseKey) {
            this.timberInUseKey =
                    Preconditions.checkNotEmpty(timberInUseKey, "TimberInUseKey must be set");
            return this;
        }

        public Builder setTenantApiInUseKey(String tenantApiInUseKey) {
            this.tenantApiInUseKey =
                    Preconditions.checkNotEmpty(tenantApiInUseKey, "TenantApiInUseKey must be set");
            return this;
        }

        public HoneywellSinapsApiOptions build() {
            return new HoneywellSinapsApiOptions(tenantUrlKey, timberInUseKey, tenantApiInUseKey);
        }
    }

}
