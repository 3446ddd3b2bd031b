/*
 * Reads a version-2 OpIntel XML configuration with a pull parser and fills the settings holders
 * inherited from the base class: the commands map, the per-section settings, the event settings
 * and the app settings. readConfigDoc walks the event stream and sends each named Section start
 * tag to a handler chosen by its name attribute. Each handler requires the parser to be on a
 * Section start tag, consumes that section's children, and returns with the parser on the matching
 * end tag, so the entry loop's next() continues after the section. Key children are read by
 * readKey as a name/value pair and matched by exact name against an enum; unknown names are
 * ignored and unknown elements are skipped.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.honeywell.tools.ssclient.opintel.helpers.TypeConverters;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * OpIntel XML config parser
 */
class OpIntelConfigParserV2 extends OpIntelConfigParserBase {
    OpIntelConfigParserV2(Context context) { super(context); }

    /**
     * Must stay a compile-time constant because it is used as a case label in the string switches
     * below.
     */
    private static final String ELEMENT_NAME_KEY = "Key";

    /**
     * Handles all the commands
     * @param parser parser
     */
    private void handleCommands(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");
        // The loop ends at the first end tag it meets at this level, so readKey and skip must each
        // consume their element through its own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and whitespace events between children are passed over; only start tags are
            // dispatched.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case ELEMENT_NAME_KEY:
                    String name[] = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", name[0], name[1]);
                    // getIfPresent yields an absent Optional when the attribute name does not
                    // exactly match a constant, including differences in case, so unknown commands
                    // are dropped silently.
                    Optional<OpIntelCommands> command =
                            Enums.getIfPresent(OpIntelCommands.class, name[0]);
                    if (command.orNull() != null) {
                        // The value is converted with false passed as the fallback argument.
                        boolean val = TypeConverters.stringToBoolean(name[1], false);
                        mCommandsMap.put(command.get(), val);
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        // Verifies the section closed where expected, which fails if a child handler consumed too
        // few or too many events.
        parser.require(XmlPullParser.END_TAG, null, "Section");
    }

    /**
     * Handler for per section keys such as 'CollectEnabled', 'CollectInterval'...
     * @param section {@link OpIntelSectionSettingsKeys}
     * @param parser parser
     */
    private void handleIntelSettings(OpIntelSectionSettingsKeys section,
                                     XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");
        // Every recognized key assigns value in each switch branch, so a value never carries over
        // from an earlier key.
        long value = -1L;
        // A fresh map per call keeps each section's settings separate; it is stored only after the
        // section has been fully read.
        Map <OpIntelSettingsKeys, Long> sectionMap = new HashMap<>(); //new Map for section settings
        // Holds the string lists of nested TimeSeries and Metadata sections keyed by that name;
        // putAll appends, so a repeated nested section adds to the earlier list.
        ArrayListMultimap<String, String> sectionMultiMap = ArrayListMultimap.create();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case ELEMENT_NAME_KEY:
                    String keyValuePair[] = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", keyValuePair[0], keyValuePair[1]);
                    Optional<OpIntelSettingsKeys> key =
                            Enums.getIfPresent(OpIntelSettingsKeys.class, keyValuePair[0]);
                    if (key.orNull() != null) {
                        switch (key.get()) {
                            case CollectInterval:
                            case UploadInterval:
                                // Both interval keys go through the base class's normalizeInterval
                                // and then clampInterval before being stored, widened to long.
                                int interval = normalizeInterval(keyValuePair[1]);
                                value = clampInterval(interval);
                                break;
                            case CollectAsDelta:
                            case CollectEnabled:
                            case UploadEnabled:
                                // Enabled and delta flags are stored as numbers rather than
                                // booleans, converted with 0 passed as the fallback argument.
                                value = TypeConverters.stringToInt(keyValuePair[1], 0);
                                break;
                            default:
                                // Recognized keys without a rule of their own are recorded with
                                // -1.
                                value = -1L;
                                break;
                        }
                        // Because sectionMap is a HashMap, a key repeated within one section keeps
                        // its last value.
                        sectionMap.put(key.get(), value);
                    }

                    break;
                case "Section":
                    String tagValue = getAttributeValue(parser, "name");
                    Timber.d("attrValue %s", tagValue);
                    // A nested Section needs a name attribute here, since switching on a null
                    // string throws NullPointerException.
                    switch (tagValue) {
                        case "TimeSeries":
                        case "Metadata":
                            List<String> sensorList = makeList(parser);
                            sectionMultiMap.putAll(tagValue, sensorList);
                            break;
                        default:
                            // Nested sections with any other name are skipped whole, children
                            // included.
                            skip(parser);
                            break;
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Section");
        // These stores are reached only when the section parsed without an exception, so a failure
        // leaves this section's previous settings untouched.
        mOpIntelSectionSettings.putSettingsMap(section, sectionMap);
        mOpIntelSectionSettings.putSettingsMultiMap(section, sectionMultiMap);
    }

    /**
     * Handles IntelEvents/EventNames section
     * @param parser parser
     */
    private void handleIntelEventsNames(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Any child other than a Key is skipped whole, so deeper sections inside EventNames
            // are ignored.
            if (name.equals("Key")) {
                String keyValuePair[] = readKey(parser);
                Timber.d("attrName %s, attrValue %s", keyValuePair[0], keyValuePair[1]);
                Optional<OpIntelEventSettings.IntelEventKeys> event =
                        Enums.getIfPresent(OpIntelEventSettings.IntelEventKeys.class,
                                keyValuePair[0]);
                // Only names matching an IntelEventKeys constant are stored; each value becomes a
                // boolean.
                if (event.orNull() != null) {
                    boolean val = TypeConverters.stringToBoolean(keyValuePair[1], false);
                    mOpIntelEventSettings.put(event.get(), val);
                }
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Section");
    }

    /**
     * Handles the IntelEvents section
     * @param parser parser
     */
    private void handleIntelEvents(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "Section":
                    String tagValue = getAttributeValue(parser, "name");
                    // Only the EventNames subsection is read; handleIntelEventsNames consumes it
                    // through its end tag, so this loop resumes at the next sibling.
                    if (tagValue.equals("EventNames")) {
                        handleIntelEventsNames(parser);
                    } else {
                        skip(parser);
                    }
                    break;
                case "Key":
                    String values[] = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", values[0], values[1]);
                    // Keys placed directly under IntelEvents are matched against the settings key
                    // enum rather than the event key enum, yet stored as booleans in the same
                    // event settings object.
                    Optional<OpIntelSettingsKeys> setting =
                            Enums.getIfPresent(OpIntelSettingsKeys.class, values[0]);
                    if (setting.orNull() != null) {
                        boolean val = TypeConverters.stringToBoolean(values[1], false);
                        mOpIntelEventSettings.put(setting.get(), val);
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Section");
    }

    /**
     * Handles app specific configuration settings
     * @param parser parser
     */
    private void handleAppSettings(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");
        // UploadLocations is an inner class, so it needs an enclosing OpIntelAppSettings instance
        // to be created; locations found in this section collect here.
        OpIntelAppSettings.UploadLocations uploadTo =
                (new OpIntelAppSettings()).new UploadLocations();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Key")) {
                String values[] = readKey(parser);
                Timber.d("attrName %s, attrValue %s", values[0], values[1]);
                Optional<OpIntelAppSettingKeys> appSetting =
                        Enums.getIfPresent(OpIntelAppSettingKeys.class, values[0]);
                // Skipping to the next iteration is correct here because readKey has already
                // consumed the Key element.
                if (appSetting.orNull() == null) {
                    continue;
                }
                switch (appSetting.get()) {
                    case AgentCollect: {
                        boolean val = TypeConverters.stringToBoolean(values[1], false);
                        mOpIntelAppSettings.put(appSetting.get(), val);
                        break;
                    }
                    case AgentConnectDirect: {
                        boolean stringToBoolean = TypeConverters.stringToBoolean(values[1], false);
                        // Only a true value adds the location; false adds nothing and does not
                        // remove one added earlier.
                        if (stringToBoolean) {
                            uploadTo.addLocation(OpIntelAppSettings.UploadLocation.SENTIENCE);
                        }
                        break;
                    }
                    case RequiresCharging: {
                        boolean val = TypeConverters.stringToBoolean(values[1], false);
                        mOpIntelAppSettings.putRequiresCharging(val);
                        break;
                    }
                    case OfflineDataPointWatermark: {
                        // An unparsable value falls back to the default, and a parsed value
                        // outside 0 to OFFLINE_DATA_POINT_WATERMARK_MAX is replaced by the default
                        // too, so "-5" stores OFFLINE_DATA_POINT_WATERMARK_DEFAULT.
                        int offlineDataPointWatermark = TypeConverters.stringToInt(values[1], OpIntelAppSettings.OFFLINE_DATA_POINT_WATERMARK_DEFAULT);

                        if (offlineDataPointWatermark < 0 || offlineDataPointWatermark > OpIntelAppSettings.OFFLINE_DATA_POINT_WATERMARK_MAX) {
                            //set value to default
                            offlineDataPointWatermark = OpIntelAppSettings.OFFLINE_DATA_POINT_WATERMARK_DEFAULT;
                        }
                        Timber.d("offlineDataPointWatermark %d", offlineDataPointWatermark);
                        mOpIntelAppSettings.putOfflineDataPointWatermark(offlineDataPointWatermark);
                        break;
                    }
                    case BatteryCutoff: {
                        int batteryCutoff = OpIntelAppSettings.BATTERY_CUTOFF_DEFAULT;
                        try {
                            // parseInt throws NumberFormatException for an empty or non-numeric
                            // string such as "abc", leaving BATTERY_CUTOFF_DEFAULT in place; that
                            // value still passes through the range check below.
                            batteryCutoff = Integer.parseInt(values[1]);
                        }
                        catch (NumberFormatException ex) {
                        }

                        // out of range values fall back to 100
                        if (batteryCutoff < 0 || batteryCutoff > 100) {
                            // For example "150" and "-1" both store 100, while "40" stores 40.
                            batteryCutoff = 100;
                        }
                        Timber.d("batteryCutOff %d", batteryCutoff);
                        mOpIntelAppSettings.putBatteryCutoff(batteryCutoff);
                        break;
                    }
                    case Unmetered:
                    // Metered and Unmetered share the boolean conversion and are stored under
                    // their own keys.
                    case Metered: {
                        boolean val = TypeConverters.stringToBoolean(values[1], false);
                        mOpIntelAppSettings.put(appSetting.get(), val);
                        break;
                    }
                    default:
                        // Recognized app setting keys without a case here are read and then
                        // discarded.
                        break;
                }
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Section");
        // Stored once per AppSettings section after its end tag is verified, even when no location
        // was added.
        mOpIntelAppSettings.putUploadTo(uploadTo);
    }

    /**
     * Version2 config parse entry point
     * @param parser parser
     */
    @Override
    public void readConfigDoc( /*in*/ final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        Timber.d("start");
        // Only the section and event settings are initialized before the walk; the commands map
        // and app settings are not touched here.
        mOpIntelSectionSettings.initialize();
        mOpIntelEventSettings.initialize();
        // Starts from the parser's current event rather than calling next() first, so a Section
        // the parser already sits on is dispatched.
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagValue = getAttributeValue(parser, "name");
                    // Start tags without a name attribute are not skipped; the loop steps into
                    // their children, so unnamed wrapper elements still lead to the named sections
                    // inside them.
                    if (tagValue == null) { //no name attribute
                        break;
                    }
                    Timber.d("attrValue %s", tagValue);
                    String localName = parser.getName();
                    switch (localName) {
                        // A named Key at this level is ignored, and its content passes by as
                        // ordinary events.
                        case ELEMENT_NAME_KEY:
                            break;

                        case "Section":
                            //Should have proper section attr name
                            switch (tagValue) {
                                case "ApplicationIntelSettings":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.ApplicationIntelSettings,
                                            parser);
                                    break;

                                case "CoreIntelSettings":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.CoreIntelSettings,
                                            parser);
                                    break;

                                case "Commands":
                                    handleCommands(parser);
                                    break;

                                case "AppSettings":
                                    handleAppSettings(parser);
                                    break;

                                case "IntelEvents":
                                    handleIntelEvents(parser);
                                    break;

                                case "WWANIntelSettings":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.WWANIntelSettings,
                                            parser);
                                    break;

                                case "AbuseIntelSettings":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.AbuseIntelSettings,
                                            parser);
                                    break;

                                case "AccessPointIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.AccessPointIntel,
                                            parser);
                                    break;

                                case "AccelerometerIntel":
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.AccelerometerIntel, parser);
                                    break;

                                case "AdapterIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.AdapterIntel,
                                            parser);
                                    break;

                                case "BackupBatteryIntel":
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.BackupBatteryIntel,
                                            parser);
                                    break;

                                case "AmbientLightIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.AmbientLightIntel,
                                            parser);
                                    break;

                                case "AmbientTemperatureIntel":
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.AmbientTemperatureIntel,
                                            parser);
                                    break;

                                case "AssociationIntel":
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.AssociationIntel,
                                            parser);
                                    break;

                                case "BarcodeScannerIntelSettings":
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.BarcodeScannerIntelSettings,
                                            parser);
                                    break;

                                case "BatteryGaugeIntel":
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.BatteryGaugeIntel, parser);
                                    break;

                                case "BatteryIntel":
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.BatteryIntel, parser);
                                    break;

                                case "GyroScopeIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.GyroScopeIntel,
                                            parser);
                                    break;

                                case "MagneticKeyIntel":
                                    handleIntelSettings(OpIntelSectionSettingsKeys.MagneticKeyIntel,
                                            parser);
                                    break;

                                case "ProximitySensorIntel":
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.ProximitySensorIntel, parser);
                                    break;

                                case "PressureSensorIntel":
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.PressureSensorIntel, parser);
                                    break;

                                // These grouping sections are neither handled nor skipped, so the
                                // loop walks into them and their child Sections are dispatched by
                                // name on later iterations.
                                case "WiFiIntelSettings":
                                case "BatteryIntelSettings":
                                case "CollectIntelSettings":
                                case "SensorIntelSettings":
                                    break;

                                // An unrecognized section name is skipped together with all its
                                // children, so any known section nested inside it is never read.
                                default:
                                    Timber.d("default");
                                    skip(parser);
                            }
                            break;

                        // Other named elements are also entered rather than skipped, so named
                        // Sections under them are still dispatched.
                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
            // Advancing after every event, including after a handler returns, keeps the walk
            // moving until END_DOCUMENT ends the loop.
            eventType = parser.next();
        }
    }
}
