/*
 * Names the settings sections. Each constant's name() forms the preference keys "<name>-Map" and
 * "<name>-MultiMap" in OpIntelSectionSettings, so renaming a constant loses the link to its stored
 * data.
 */
package com.honeywell.tools.ssclient.opintel.config;

public enum OpIntelSectionSettingsKeys {
    /**
     * None through SensorIntelSettings, together with Commands, are skipped when
     * OpIntelSectionSettings resets entries on construction.
     */
    None,
    AppSettings,
    CollectIntelSettings,
    WiFiIntelSettings,
    BatteryIntelSettings,
    SensorIntelSettings,
    IntelEvents,
    AccessPointIntel,
    AdapterIntel,
    AssociationIntel,
    BackupBatteryIntel,
    BatteryIntel,
    BatteryGaugeIntel,
    AbuseIntelSettings,
    WWANIntelSettings,
    CoreIntelSettings,
    AccelerometerIntel,
    GyroScopeIntel,
    MagneticKeyIntel,
    MagneticFieldIntel,
    PressureSensorIntel,
    AmbientLightIntel,
    AmbientTemperatureIntel,
    ProximitySensorIntel,
    BarcodeScannerIntelSettings,
    ApplicationIntelSettings,
    LocationIntelSettings,
    MainSysInfoIntelSettings,
    Commands,
    TroubleshootingSettings,
    ApplicationDisruptionsSettings,
    BatteryDischargeRateSettings,
    AbuseDetectionSettings,
    AliasSettings;
}
