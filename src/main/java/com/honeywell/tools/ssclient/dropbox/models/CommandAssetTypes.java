/*
 * Groups three enums of asset type strings, one each for app, device configuration and firmware
 * updates, each pairing a constant with its exact wire string. Each enum builds an immutable map
 * from string to constant once, when the enum is initialized. Its valueOfOverride looks strings up
 * in that map and throws IllegalArgumentException for any string not listed.
 */
package com.honeywell.tools.ssclient.dropbox.models;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

public class CommandAssetTypes {
    // APPOTA updates
    public enum AppOta {
        SINAPS_APK("APPOTA-APPLICATION/X-HON-APK"),
        SINAPSS_SCLIENT("APPOTA-APPLICATION/X-HON-APK-SSCLIENT"),
        SENTIENCE_APK("APPOTA-APK"),
        SENTIENCE_SSCLIENT("APPOTA-SSCLIENT");

        private final String mValue;
        AppOta(final String value) {
            mValue = value;
        }

        /**
         * Filled in the static block below. Values must stay distinct, because HashMap.put keeps
         * only the last constant for a repeated string before the copy is made.
         */
        private static final Map<String, AppOta> map;
        static {
            final Map<String, AppOta> tmp = new HashMap<>();
            for (final AppOta appOta : AppOta.values()) {
                tmp.put(appOta.mValue, appOta);
            }
            map = ImmutableMap.copyOf(tmp);
        }

        /**
         * Exact, case-sensitive match: "APPOTA-APK" gives SENTIENCE_APK, while "appota-apk"
         * throws.
         */
        public static AppOta valueOfOverride(final String appOta) {
            if (!map.containsKey(appOta)) {
                throw new IllegalArgumentException("AppOta invalid parameter");
            }

            return map.get(appOta);
        }

        public String getValue() {
            return mValue;
        }
    }

    // DEVCONFIG updates
    public enum DevConfig {
        SINAPS_DEVICECONFIG("DEVCONFIG-TEXT/XML-HON-DEVICE-CONFIG"),
        SINAPS_PROVISIONER("DEVCONFIG-TEXT/XML-HON-PROVISIONER-TASKS"),
        SINAPS_LICENSECONFIG("DEVCONFIG-TEXT/XML-HON-LICENSE-CONFIG");

        private final String mValue;
        DevConfig(final String value) {
            mValue = value;
        }

        private static final Map<String, DevConfig> map;
        static {
            final Map<String, DevConfig> tmp = new HashMap<>();
            for (final DevConfig devConfig : DevConfig.values()) {
                tmp.put(devConfig.mValue, devConfig);
            }
            map = ImmutableMap.copyOf(tmp);
        }

        /**
         * Same exact-match lookup as AppOta, with an error message that names DevConfig.
         */
        public static DevConfig valueOfOverride(final String devConfig) {
            if (!map.containsKey(devConfig)) {
                throw new IllegalArgumentException("DevConfig invalid parameter");
            }

            return map.get(devConfig);
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Firmware update types, using the same lookup scheme as the two enums above.
     */
    public enum Fota {
        SINAPS_OTA("FOTA-APPLICATION/X-HON-OTA-FULL"),
        SINAPS_OTA_INCR("FOTA-APPLICATION/X-HON-OTA-INCR"),
        SINAPS_COMMONES("FOTA-APPLICATION/X-HON-OTA-COMMONES"),
        SENTIENCE_OTA("FOTA-FULL"),
        SENTIENCE_OTA_INCR("FOTA-INCR"),
        SENTIENCE_COMMONES("FOTA-COMMONES"),
        SENTIENCE_COMMONES_LONG("FOTA-COMMONES_ANDROID");

        private final String mValue;
        Fota(final String value) {
            mValue = value;
        }

        private static final Map<String, Fota> map;
        static {
            final Map<String, Fota> tmp = new HashMap<>();
            for (final Fota fota : Fota.values()) {
                tmp.put(fota.mValue, fota);
            }
            map = ImmutableMap.copyOf(tmp);
        }

        /**
         * Example: "FOTA-COMMONES_ANDROID" returns SENTIENCE_COMMONES_LONG and "FOTA-COMMONES"
         * returns SENTIENCE_COMMONES. Any string that matches neither exactly throws.
         */
        public static Fota valueOfOverride(final String fota) {
            if (!map.containsKey(fota)) {
                throw new IllegalArgumentException("Fota invalid parameter");
            }

            return map.get(fota);
        }

        public String getValue() {
            return mValue;
        }
    }
}
