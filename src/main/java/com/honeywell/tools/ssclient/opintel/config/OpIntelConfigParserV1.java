/*
 * Reads a version 1 configuration document with a pull parser, walking every event to the end of
 * the document and dispatching each named Section start tag to a handler. Sensor and feature
 * sections go to handleIntelSettings, which fills a settings map and a time-series and metadata
 * multimap, then stores both under that section's key in mOpIntelSectionSettings. The AppSettings
 * section goes to handleAppSettings, which writes into mOpIntelAppSettings. The injected settings
 * objects from the base class hold all results, so section and event settings are initialized
 * before any section is read. Unlisted sections are passed to skip, while a few container sections
 * are stepped into so their nested sections are still dispatched.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;

import com.google.common.base.Enums;
import com.google.common.collect.ArrayListMultimap;
import com.honeywell.tools.ssclient.opintel.helpers.TypeConverters;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * Parser for version 1 of the configuration document.
 */
class OpIntelConfigParserV1 extends OpIntelConfigParserBase {

    OpIntelConfigParserV1(Context context) {
        super(context);
    }

    /**
     * Processes the XML doc in logical sections, breaking it down into components
     * to be acted on independently.
     */
    @Override
    public void readConfigDoc(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        Timber.d("start");
        mOpIntelSectionSettings.initialize();
        mOpIntelEventSettings.initialize();
        // Starts from whatever event the handler left, such as the version text or a first child
        // that was not a version key, so it is not always a start tag.
        int eventType = parser.getEventType();
        while (true) { // parse the xml document
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            // Only start tags that carry a name attribute are examined. Tags other than Section at
            // this level, such as the version Key, match no case and are passed over.
            if (eventType == XmlPullParser.START_TAG) {
                final String attrValue = getAttributeValue(parser, "name");
                if (	attrValue != null) {
                    Timber.d("attrValue %s", attrValue);
                    switch (parser.getName()) {
                        case "Section":
                            switch (attrValue) {
                                case "PressureSensorIntel":
                                    // Each handler reads its section through the matching end tag,
                                    // so the parser.next at the bottom of the loop moves past the
                                    // whole section.
                                    handleIntelSettings(OpIntelSectionSettingsKeys.PressureSensorIntel, parser);
                                    break;
                                case "AccessPointIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.AccessPointIntel, parser);
                                    break;
                                case "AssociationIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.AssociationIntel, parser);
                                    break;
                                case "BatteryGaugeIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.BatteryGaugeIntel, parser);
                                    break;
                                case "BatteryIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.BatteryIntel, parser);
                                    break;
                                case "WWANIntelSettings":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.WWANIntelSettings, parser);
                                    break;
                                case "GyroScopeIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.GyroScopeIntel, parser);
                                    break;
                                case "ApplicationIntelSettings":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.ApplicationIntelSettings, parser);
                                    break;
                                case "AppSettings":
                                    handleAppSettings(parser);
                                    break;
                                case "AmbientLightIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.AmbientLightIntel, parser);
                                    break;
                                case "ProximitySensorIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.ProximitySensorIntel, parser);
                                    break;
                                case "AmbientTemperatureIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.AmbientTemperatureIntel, parser);
                                break;
                                // These containers are neither handled nor skipped, so the loop
                                // walks into them. Any nested section with a listed name, such as
                                // a PressureSensorIntel inside CollectIntelSettings, is still
                                // dispatched.
                                case "CollectIntelSettings":
                                case "SensorIntelSettings":
                                case "BatteryIntelSettings":
                                case "WiFiIntelSettings":
                                    // ignored in this version
                                    break;
                                case "CoreIntelSettings":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.CoreIntelSettings, parser);
                                    break;
                                case "BackupBatteryIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.BackupBatteryIntel, parser);
                                    break;
                                case "AdapterIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.AdapterIntel, parser);
                                    break;
                                case "BarcodeScannerIntelSettings":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.BarcodeScannerIntelSettings, parser);
                                    break;
                                case "AccelerometerIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.AccelerometerIntel, parser);
                                    break;
                                case "MagneticKeyIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.MagneticKeyIntel, parser);
                                    break;
                                case "AbuseIntelSettings":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.AbuseIntelSettings, parser);
                                    break;
                                default:
                                    Timber.d("default");
                                    // Unlisted section names are handed to skip rather than walked
                                    // into by this loop.
                                    skip(parser);
                                    break;
                            }
                            break;
                    }
                }
            }
            // The loop ends only at END_DOCUMENT. Advancing here, after a handler returns, moves
            // off the end tag that the handler stopped on.
            eventType = parser.next();
        }
    }

    /**
     * This section of the xml doc imports time series and metadata lists and keyed settings.
     */
    private void handleIntelSettings(OpIntelSectionSettingsKeys key, final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Precondition: the parser must be on the section's own start tag. Otherwise require
        // throws XmlPullParserException, which process maps to Default.
        parser.require(XmlPullParser.START_TAG, null, "Section");
        // Holds only recognized keys. If a key name appears twice, the later value wins.
        Map<OpIntelSettingsKeys, Long> settings = new HashMap<>();
        // ArrayListMultimap keeps every list added under TimeSeries or Metadata, so two TimeSeries
        // subsections append rather than replace.
        final ArrayListMultimap<String, String> multiMap = ArrayListMultimap.create();
        long intVal = -1;
        // The loop stops at the first end tag it sees, so each branch below must leave the parser
        // on its own child's end tag. Otherwise the section would end early at that child's
        // closing tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "Section":
                    // Nested sections other than TimeSeries and Metadata are handed to skip, and
                    // nothing from them is stored.
                    final String attrValue = getAttributeValue(parser, "name");
                    Timber.d("attrValue %s", attrValue);
                    switch(attrValue) {
                        case "TimeSeries":
                        case "Metadata":
                            multiMap.putAll(attrValue, makeList(parser));
                            break;
                        default:
                            skip(parser);
                            break;
                    }
                    break;
                case "Key":
                    final String[] keyReturn = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", keyReturn[0], keyReturn[1]);
                    final OpIntelSettingsKeys settingsKey =
                            Enums.getIfPresent(OpIntelSettingsKeys.class, keyReturn[0]).orNull();
                    if (settingsKey == null) {
                        continue;
                    }
                    switch (settingsKey) {
                        case CollectInterval:
                        case UploadInterval:
                            // Interval text is normalized and then clamped before it is stored as
                            // a long.
                            intVal = clampInterval(normalizeInterval(keyReturn[1]));
                            break;
                        case CollectEnabled:
                        case UploadEnabled:
                            // Enabled flags are stored as integers, with 0 passed as the fallback
                            // value.
                            intVal = TypeConverters.stringToInt(keyReturn[1], 0);
                            break;
                        default:
                            // Other recognized keys are recorded with the value -1 instead of
                            // their text.
                            intVal = -1;
                    }
                    settings.put(settingsKey, intVal);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        // Confirms that the loop stopped on this section's end tag. The caller's next call then
        // moves past it.
        parser.require(XmlPullParser.END_TAG, null, "Section");
        // Results are stored only after the whole section has been read, so an exception partway
        // through stores nothing for this key.
        mOpIntelSectionSettings.putSettingsMap(key, settings);
        mOpIntelSectionSettings.putSettingsMultiMap(key, multiMap);

    }

    /*
     * Reads the application settings section, including the upload locations.
     */
    private void handleAppSettings(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");
        // UploadLocations is an inner class, so it is built from a fresh OpIntelAppSettings
        // instance rather than from the injected mOpIntelAppSettings. It collects locations until
        // it is stored at the end.
        final OpIntelAppSettings.UploadLocations uploadTo = new OpIntelAppSettings().new UploadLocations();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "Key":
                    final String[] keyReturn = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", keyReturn[0], keyReturn[1]);
                    final OpIntelAppSettingKeys appSettingKey =
                            Enums.getIfPresent(OpIntelAppSettingKeys.class, keyReturn[0]).orNull();
                    if (appSettingKey == null) {
                        continue;
                    }
                    switch (appSettingKey) {
                        case OfflineDataPointWatermark:
                            // A watermark below 0 or above OFFLINE_DATA_POINT_WATERMARK_MAX is
                            // replaced by the default. For example, -5 becomes
                            // OFFLINE_DATA_POINT_WATERMARK_DEFAULT.
                            int offlineDataPointWatermark = TypeConverters.stringToInt(
                                    keyReturn[1], OpIntelAppSettings.OFFLINE_DATA_POINT_WATERMARK_DEFAULT);
                            if (offlineDataPointWatermark < 0 || offlineDataPointWatermark > OpIntelAppSettings.OFFLINE_DATA_POINT_WATERMARK_MAX) {
                                offlineDataPointWatermark = OpIntelAppSettings.OFFLINE_DATA_POINT_WATERMARK_DEFAULT;
                            }
                            Timber.d("offlineDataPointWatermark %d", offlineDataPointWatermark);
                            mOpIntelAppSettings.putOfflineDataPointWatermark(offlineDataPointWatermark);
                            break;
                        case RequiresCharging:
                            final boolean requiresCharging = TypeConverters.stringToBoolean(keyReturn[1], false); // false by default
                            mOpIntelAppSettings.putRequiresCharging(requiresCharging);
                            break;
                        case BatteryCutoff:
                            int batteryCutOff = OpIntelAppSettings.BATTERY_CUTOFF_DEFAULT; // default when the value is not a number
                            try {
                                batteryCutOff = Integer.parseInt(keyReturn[1]);
                            } catch (NumberFormatException ignored) {
                            }
                            // Percentages out of range become 100 rather than the default. For
                            // example, 150 and -1 both store 100, while 0 and 100 are kept.
                            if (batteryCutOff < 0 || batteryCutOff > 100) {
                                batteryCutOff = 100;
                            }
                            Timber.d("batteryCutOff %d", batteryCutOff);
                            mOpIntelAppSettings.putBatteryCutoff(batteryCutOff);
                            break;
                        case AgentCollect:
                        case WiFi:
                        case Ethernet:
                            // AgentCollect, WiFi and Ethernet share one path: each is stored as a
                            // boolean under its own key, with false as the fallback.
                            final boolean agentCollect = TypeConverters.stringToBoolean(keyReturn[1], false);
                            mOpIntelAppSettings.put(appSettingKey, agentCollect);
                            break;
                        case WWANData:
                            // The WWAN data type is set to 1 whenever this key appears, whatever
                            // its value, and before the flag is stored.
                            mOpIntelAppSettings.changeWWANDataType(1);
                            final boolean agentCollectCellular = TypeConverters.stringToBoolean(keyReturn[1], false);
                            mOpIntelAppSettings.put(appSettingKey, agentCollectCellular);
                            break;
                        case AgentConnectDirect:
                            // Only a true AgentConnectDirect adds the SENTIENCE location. A false
                            // value or text that does not convert adds nothing.
                            if (TypeConverters.stringToBoolean(keyReturn[1], false)) {
                                uploadTo.addLocation(OpIntelAppSettings.UploadLocation.SENTIENCE);
                            }
                            break;
                        // Recognized keys that have no case here are read and ignored.
                        default:
                            break;
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Section");
        // Stored even when no location was added, so every AppSettings section passes an
        // UploadLocations object to putUploadTo.
        mOpIntelAppSettings.putUploadTo(uploadTo);
    }
}
