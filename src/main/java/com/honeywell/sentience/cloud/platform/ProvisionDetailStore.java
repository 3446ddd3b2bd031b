/*
 * Holds one process-wide map of provisioning details behind a lazily created single instance.
 * Write replaces the static map reference and Read hands back that same reference. Every caller of
 * getInstance therefore sees the last map written, or null before any Write.
 */
package com.honeywell.sentience.cloud.platform;

import java.util.Map;

public class ProvisionDetailStore implements IProvisionDetailStore {

    private static ProvisionDetailStore singletonStore;
    /**
     * Static, so the map belongs to the class rather than to the instance. The caller's map is
     * kept as given, not copied, so later changes the caller makes to it show through Read.
     */
    private static Map<String, String>  provisionDetailProperties;

    private ProvisionDetailStore() {}

    public static ProvisionDetailStore getInstance() {

        if ( getSingletonStore() == null) {
            setSingletonStore( new ProvisionDetailStore() );
        }

        return getSingletonStore();
    }

    private static ProvisionDetailStore getSingletonStore() {
        return singletonStore;
    }

    private static void setSingletonStore( final ProvisionDetailStore singletonStore ) {
        ProvisionDetailStore.singletonStore = singletonStore;
    }

    private static Map<String, String> getProvisionDetailProperties() {
        return provisionDetailProperties;
    }

    private static void setProvisionDetailProperties( final Map<String, String> provisionDetailProperties ) {
        ProvisionDetailStore.provisionDetailProperties = provisionDetailProperties;
    }

    @Override
    public void Write( Map<String, String> writeProvisionDetailProperties ) {
        setProvisionDetailProperties( writeProvisionDetailProperties );
    }

    @Override
    public Map<String, String> Read() {
        return getProvisionDetailProperties();
    }
}
