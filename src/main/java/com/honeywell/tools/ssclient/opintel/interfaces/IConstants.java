/*
 * Gathers the shared string, URI and enum constants for file locations, system property keys,
 * intent actions and extras, permissions, peer package names, XML and settings keys. Nothing here
 * holds state; DataUnit is the only part with behaviour, converting a count of units to bytes.
 */
package com.honeywell.tools.ssclient.opintel.interfaces;

import android.net.Uri;

public interface IConstants {
    /**
     * Android system property names; the persist. prefix makes the platform keep their values
     * across reboots.
     */
    String HX_LOG_PROPERTY = "persist.sys.hsm.logger";
    String HX_LOG_PATH_PROPERTY = "persist.sys.hsm.logpath";

    /**
     * Absolute paths into the app's private data directory, fixed to this package name, so they
     * only match while the application id stays the same.
     */
    String FILES_FOLDER_AS_STRING = "/data/data/com.honeywell.tools.ssclient/files";
    String NB_FOLDER_NAME = "/data/data/com.honeywell.tools.ssclient/no_backup";
    String DB_FOLDER_NAME = "/data/data/com.honeywell.tools.ssclient/databases";
    /**
     * Unlike the paths above, this one lies on shared external storage, which other apps with
     * storage access can read.
     */
    String CONFIG_FILE_PATH = "/sdcard/honeywell/persist";
    String SHARED_PREFS_FOLDER_NAME = "/data/data/com.honeywell.tools.ssclient/shared_prefs";

    Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    String CATEGORY_ABUSE = "ABUSE";

    /**
     * Action and extra keys carry the package name as a prefix so they cannot clash with other
     * apps' names.
     */
    String ACTION_SSCLIENT_EXT_COMMAND = "com.honeywell.tools.ssclient.action.EXT_COMMAND";

    String EXTRA_KEY_CLOUD_AVAILABLE = "com.honeywell.tools.ssclient.extra.KEY_CLOUD_AVAILABLE";
    String EXTRA_KEY_OPEN_FOR_BUSINESS = "com.honeywell.tools.ssclient.extra.KEY_OPEN_FOR_BUSINESS";
    String EXTRA_KEY_OIPROVIDER_SDK_CLOSING = "com.honeywell.tools.ssclient.extra.KEY_OIPROVIDER_SDK_CLOSING";
    String EXTRA_KEY_PAYLOAD = "com.honeywell.tools.ssclient.extra.KEY_PAYLOAD";

    /**
     * Permission names a sender or receiver can require; they only take effect once declared in a
     * manifest.
     */
    String PERMISSION_SSCLIENT_EXT_COMMAND = "com.honeywell.tools.ssclient.permission.RECEIVE_EXT_COMMAND";
    String PERMISSION_RULE_ENGINE_COMMAND = "com.honeywell.tools.ssclient.permission.RECEIVE_CONDITIONS";

    String PROVISIONER_PKG = "com.honeywell.tools.provisioner";
    String SSCLIENT_PKG = "com.honeywell.tools.ssclient";
    String SSCLIENT_OIPROVIDER_AUTHORITY = "com.honeywell.tools.ssclient.HoneywellOIProvider";
    String EZPROVIDER_PKG = "com.honeywell.tools.ezprovider";
    String EZCONFIG_PKG = "com.honeywell.tools.ezconfig";
    String RULES_ENGINE_PKG = "com.honeywell.tools.rulesengine";
    String SETTINGS_NAME = "troubleshooting";
    String APPLICATION_DISRUPTIONS_SETTINGS_NAME = "application_disruptions";
    String EMPTY_STRING = "";
    String HEARTBEAT_SUCCESS = "Heartbeat sent successfully";
    String NEW_CONNECTION_SUCCESS = "NewEventMessage";
    String ABUSE_MESSAGE = "Drop Detected";
    /**
     * Intent action and extra names for the provisioner and configuration packages above;
     * EZCONFIG_KEY_DATA and EZCONFIG_KEY_PATH are short keys without a package prefix.
     */
    String PROVISIONER_EXTRA_EXTRA_XML = "com.honeywell.tools.provisioner.EXTRA_XML";
    String PROVISIONER_ACTION_IMPORT = "com.honeywell.tools.provisioner.intent.action.IMPORT";
    String EZCONFIG_ACTION_IMPORT_XML = "com.honeywell.ezconfig.intent.action.IMPORT_XML";
    String EZCONFIG_ACTION_EXPORT_XML = "com.honeywell.ezconfig.intent.action.EXPORT_XML";
    String EZCONFIG_ACTION_EXPORT_APP_CONFIG = "com.honeywell.ezconfig.intent.action.EXPORT_APP_CONFIG";
    String EZCONFIG_ACTION_EXPORT_INT_XML = "com.honeywell.ezconfig.intent.action.EXPORT_INT_XML";
    String EZCONFIG_ACTION_IMPORT_INT_XML = "com.honeywell.ezconfig.intent.action.IMPORT_INT_XML";
    String EZCONFIG_ACTION_IMPORT_CONFIG = "com.honeywell.ezconfig.intent.action.importconfig";
    String EZCONFIG_KEY_DATA = "data";
    String EZCONFIG_KEY_PATH = "path";
    String DEVICE_CONFIG_ACTION_ENABLE_DEVICE_CONFIG = "com.honeywell.tools.deviceconfig.enabledeviceconfig";
    String XML_JWTOKEN = "jwtoken";
    String XML_PUBLIC_KEY = "publickey";
    String XML_QRCODE_HASH = "qrcodehash";
    String XML_TOKEN_ID = "tokenid";
    String AUTH_CLIENT_TYPE = "clientType";

    /**
     * Keys for cloud connection and tenant values; all are distinct lower-case strings.
     */
    String TENANT_ID_KEY = "tenantidkey";
    String DEVICE_SYSTEM_ID = "systemid";
    String MQTT_PUBLISH_TOPIC = "mqttpublishtopic";
    String IOT_HUB_HOST = "iothubhost";
    String MQTT_QUEUE_PORT = "mqttqueueport";
    String CLOUD_ID = "cloudid";
    String TENANT_API_KEY = "tenantapikey";
    String SYSTEM_GUID = "systemguid";
    String SYSTEM_TYPE = "systemtype";
    String AUTH_TOKEN = "authtoken";
    String TENANT_PUBLIC_KEY = "tenantpublickey";
    String TENANT_API_URL = "tenantapiurl";
    String REGISTRATION_WEB_URL = "registrationweburl";
    String AUTHENTICATION_WEB_URL = "authenticationweburl";
    String DEVICE_OWNERSHIP_CODE = "ownershipcode";
    String FIRMWARE_URL = "firmwareurl";
    String FIRMWARE_URL_SYSTEM_TYPE = "firmwareurlsystemtype";
    String FIRMWARE_WEB_URL = "firmwareweburl";

    /**
     * Converts a count in a given unit to bytes: the first three use powers of 1000 and the last
     * three powers of 1024, so MEGABYTES.toBytes(5) gives 5,000,000 while MEBIBYTES.toBytes(5)
     * gives 5,242,880. Arithmetic is in long because d is long, but very large counts still
     * overflow silently and negative counts pass through unchecked.
     */
    enum DataUnit {
        KILOBYTES {
            public long toBytes(long d) {
                return d * 1000;
            }
        },
        MEGABYTES {
            public long toBytes(long d) {
                return d * 1000 * 1000;
            }
        },
        GIGABYTES {
            public long toBytes(long d) {
                return d * 1000 * 1000 * 1000;
            }
        },
        KIBIBYTES {
            public long toBytes(long d) {
                return d * 1024;
            }
        },
        MEBIBYTES {
            public long toBytes(long d) {
                return d * 1024 * 1024;
            }
        },
        GIBIBYTES {
            public long toBytes(long d) {
                return d * 1024L * 1024L * 1024L;
            }
        };

        /**
         * Every constant overrides this, so it is only reached if a constant is added without its
         * own toBytes.
         */
        public long toBytes(long d) {
            throw new AbstractMethodError();
        }
    }

    /**
     * These enums carry no fields, so any code that stores them by name or ordinal breaks if a
     * constant is renamed or reordered.
     */
    enum TroubleshootAppKeys {

        ENROLMENT_STATUS,
        AGENT_STARTED,
        LATEST_CONNECTED_EVENT,
        LATEST_TELEMETRY_UPLOADED,
        LATEST_HEARTBEAT_PING,
        FIREWALL_URL,
        FIREWALL_PORT,
        IS_HX_LOGS_ENABLED,
        IS_DEBUG_LOGS_ENABLED,
        IS_UI_LOGS_ENABLED,
        NEW_CONNECTION_EVENT,
        IS_TIMESTAMP_CHECK
    }

    enum ApplicationDisruptionsKeys {
        UPLOAD_ENABLE,
        LOGFILE_COUNT,
        LOGFILE_SIZE,
        DOCK,
        SLEEP_MODE,
        FILE_UPLOAD_START_TIME,
        FILE_UPLOAD_END_TIME,
        FILE_UPLOADED_MILLIS,
        WIFI,
        ETHERNET,
        WWANData
    }

    /**
     * Action and package that together identify one service; Android 5.0 and later require a
     * package or component on intents used to bind a service.
     */
    String MDM_SERVICE_INTENT_ACTION = "android.honeywell.mdm.HoneywellMdmService";
    String MDM_SERVICE_INTENT_PACKAGE = "com.honeywell.android.mdm";

    String RULE_ENGINE_INTENT = "com.honeywell.oi.alert";

}
