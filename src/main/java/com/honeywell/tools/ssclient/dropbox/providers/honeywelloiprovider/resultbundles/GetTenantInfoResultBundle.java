/*
 * Builder for the provider's tenant-info result, adding the tenant API URL and API key as string
 * pairs on top of the base result-type entry.
 */
package com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider.resultbundles;

public final class GetTenantInfoResultBundle extends OIProviderResultBundle {

    private GetTenantInfoResultBundle(GetTenantInfoResultBundle.Init<?> builder) {
        super(builder);
    }

    protected abstract static class Init<T extends Init<T>> extends OIProviderResultBundle.Init<T> {
        public Init(){
        }

        @Override
        public OIProviderResultBundle build() {
            return super.build();
        }
    }

    public final static class Builder extends GetTenantInfoResultBundle.Init<GetTenantInfoResultBundle.Builder> {
        /**
         * Each call replaces any earlier value under the same key. build returns a base
         * OIProviderResultBundle holding these pairs, not an instance of this class.
         */
        public GetTenantInfoResultBundle.Builder addTenantApiUrl(final String tenantApiUrl) {
            addKeyValuePair("tenant_api_url", tenantApiUrl);
            return self();
        }

        public GetTenantInfoResultBundle.Builder addTenantApiKey(final String tenantApiKey) {
            addKeyValuePair("tenant_api_key", tenantApiKey);
            return self();
        }

        @Override
        protected GetTenantInfoResultBundle.Builder self() {
            return this;
        }
    }

}
