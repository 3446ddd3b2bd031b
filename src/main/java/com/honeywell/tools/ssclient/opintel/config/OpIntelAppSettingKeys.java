/*
 * Names the keys of the app settings store; of these, the configurator reads AgentCollect.
 */
package com.honeywell.tools.ssclient.opintel.config;

public enum OpIntelAppSettingKeys {
    /**
     * Read by engageAppSettings as the switch for building any collector; an absent value counts
     * as false.
     */
    AgentCollect,

    AgentConnectDirect,
    AgentConnectStagingHub,
    AgentConnectFoghorn,

    WiFi,
    Ethernet,
    WWANData,

    RequiresCharging,
    AbuseNotification,

    BatteryCutoff,

    OfflineDataPointWatermark,

    Metered,
    Unmetered,

    HeartBeat,

    DeviceType,

    UploadTo,

    BatterySerialNumber,
    AbuseCount,

    StartTimestamp,

    SIMSerialNumberList,

    RebootRequired,

    DebugTreePlantCount,
    DebugLogsEnabled,

    RemoteViewState,

    OnboardingInProgress,

    RemoteViewerConsent,
    WlanDiagnostics,

    AgentAwake,
    AgentBatteryOptimizationStatus,

    RemoteViewerNotificationBeep,

    FotaVersionCheck,

    NetworkEvent,
    NetworkType,
    NetworkDisplayType,
    PhoneStateListenerType,

    HighGSensorData,
    HighGSensorData_Enabled,

    Models,
    AliasSync,
    AliasPath,

}
