/*
 * Keys of a section's settings map. Gson stores them by constant name, so a renamed constant no
 * longer matches previously saved JSON.
 */
package com.honeywell.tools.ssclient.opintel.config;

public enum OpIntelSettingsKeys {
    CollectEnabled,
    CollectInterval,
    UploadEnabled,
    UploadInterval,
    CollectAsDelta,
    Direct,
    StagingHub,
    Foghorn,
    Url,
    Port,
    LogFileCount,
    LogFileMaxSize,
    CollectLogsOnDock,
    CollectLogsOnScreenOff,
    FileUploadStartTime,
    FileUploadEndTime,
    WiFi,
    Ethernet,
    WWANData,
    NetworkSelection,
    HighGSensorData,
    Models,
    AliasSync,
    AliasPath
    ;
}
