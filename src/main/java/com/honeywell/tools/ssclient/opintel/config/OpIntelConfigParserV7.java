/*
 * Reads an XML settings document with a pull parser and fills the settings stores this class uses
 * from its base: per-section interval and flag maps, app settings, enabled events and commands.
 * readConfigDoc initializes the app, section and event stores, then walks every parser event. A
 * start tag named Section whose name attribute matches a section key goes to one handler, which
 * consumes that section up to its own end tag, and the walk then resumes with the following event.
 * Each handler loops over its direct children, reads Key elements through readKey, drops names its
 * enum does not know, skips other elements, and converts and range-checks values before storing
 * them.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.honeywell.tools.ssclient.opintel.helpers.TypeConverters;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * Declares no fields of its own; every handler writes into mCommandsMap, mOpIntelSectionSettings,
 * mOpIntelEventSettings or mOpIntelAppSettings, which come from OpIntelConfigParserBase.
 */
class OpIntelConfigParserV7 extends OpIntelConfigParserBase {

    OpIntelConfigParserV7(Context context) {
        super(context);
    }

    /**
     * <Section name="Commands">
     * <Key name="..." value="true" />
     * </Section>
     */
    private void handleCommands(XmlPullParser parser) throws IOException, XmlPullParserException {

        String[] keyAttrs;
        // The parser must be on the Section start tag, or require throws XmlPullParserException;
        // the closing require checks that the loop stopped on this same section's end tag.
        parser.require(XmlPullParser.START_TAG, null, "Section");
        String name = null;
        // Relies on readKey and skip leaving the parser on each child's own end tag, so the first
        // END_TAG this loop sees is the section's.
        while (parser.next() != XmlPullParser.END_TAG) {

            // Text and other non-start events between children are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            name = parser.getName();
            switch (name) {
                case "Key":
                    keyAttrs = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", keyAttrs[0], keyAttrs[1]);

                    // getIfPresent matches constant names exactly and by case, so a misspelled
                    // command name yields absent rather than an exception.
                    Optional<OpIntelCommands> op = Enums.getIfPresent(OpIntelCommands.class, keyAttrs[0]);
                    OpIntelCommands cmd = op.orNull();
                    if (cmd == null) {
                        // Unknown command names are dropped without storing anything.
                        continue;
                    }

                    boolean val = TypeConverters.stringToBoolean(keyAttrs[1], false);
                    mCommandsMap.put(cmd, val);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Section");

        // If the map is still empty after the section, for example because every Key named an
        // unknown command, NoOp is recorded as true so the map is never left empty by this step.
        if (mCommandsMap.size() == 0) {
            mCommandsMap.put(OpIntelCommands.NoOp, true);
        }
    }

    /**
     * Collects one intel section into a new map and multimap and stores both under sectionName
     * only after the closing tag is confirmed; a section with no recognized children still stores
     * an empty map and multimap.
     */
    private void handleIntelSettings(
            OpIntelSectionSettingsKeys sectionName, XmlPullParser parser)
            throws IOException, XmlPullParserException {

        String[] keyAttrs;
        parser.require(XmlPullParser.START_TAG, null, "Section");

        Map<OpIntelSettingsKeys, Long> map = new HashMap<>();
        ArrayListMultimap<String, String> multimap = ArrayListMultimap.create();
        String name = null;
        String attrValue;
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            name = parser.getName();
            switch (name) {

                case "Key":
                    keyAttrs = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", keyAttrs[0], keyAttrs[1]);
                    OpIntelSettingsKeys attrKey = Enums.getIfPresent(OpIntelSettingsKeys.class, keyAttrs[0])
                            .orNull();
                    if (attrKey == null) {
                        continue;
                    }

                    // Long.MAX_VALUE marks "no value": keys not matched by the switch below keep
                    // it and are not put into the map.
                    long val = Long.MAX_VALUE;

                    switch (attrKey) {

                        //--- KEY = boolean
                        case UploadEnabled:
                        // These two are parsed as integers with 0 as the fallback, not as
                        // booleans, so the stored long holds whatever number the text converts to.
                        case CollectAsDelta:
                            /* EXPECTED: a string representing a number */
                            val = TypeConverters.stringToInt(keyAttrs[1], 0);
                            break;

                        case Direct:
                            // The value text of Direct is not read; its presence alone stores 0.
                            val = 0;
                            break;

                        //--- KEY = interval
                        case StagingHub:
                        case Foghorn:
                            /* EXPECTED: a string representing a number */
                            long intervalMinutes = TypeConverters.stringToInt(keyAttrs[1], 0);
                            val = intervalMinutes;

                            // A value that converts to 0 is stored as 0 and bypasses normalization
                            // and clamping. Any nonzero value is re-read from the original text by
                            // normalizeInterval and then bounded by clampInterval, so the stored
                            // number can differ from intervalMinutes.
                            if (intervalMinutes == 0) {
                                break;
                            }

                            int strIntervalMinutes = normalizeInterval(keyAttrs[1]);
                            val = clampInterval(strIntervalMinutes);
                            break;

                        default:
                            break;
                    }

                    // Keys with a computed value are stored; a repeated key in the same section
                    // overwrites the earlier entry, since this is a HashMap.
                    if (val != Long.MAX_VALUE) {
                        map.put(attrKey, val);
                    }
                    break;

                case "Section":
                    /* EXPECTED: nested Section whose name attribute is a known attribute */
                    attrValue = getAttributeValue(parser, "name");
                    Timber.d("attrValue %s", attrValue);

                    OpIntelKnownAttrs section = Enums.getIfPresent(OpIntelKnownAttrs.class, attrValue)
                            .orNull();

                    // An unknown nested section is skipped with all its children, and the loop
                    // moves to the next child.
                    if (section == null) {
                        skip(parser);
                        continue;
                    }

                    switch (section) {
                        case TimeSeries:
                        case Metadata:
                            // putAll on an ArrayListMultimap appends, so a second TimeSeries
                            // section adds to the earlier list instead of replacing it.
                            multimap.putAll(attrValue, makeList(parser));
                            break;
                        // Not reached with the two constants OpIntelKnownAttrs declares; any
                        // constant added later is skipped unless it gets its own case.
                        default:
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

        // Stores are keyed by sectionName, which readConfigDoc passes as the same constant it
        // matched.
        mOpIntelSectionSettings.putSettingsMap(sectionName, map);
        mOpIntelSectionSettings.putSettingsMultiMap(sectionName, multimap);
    }

    /**
     * Reads the EventNames subsection: each Key whose name is an IntelEventKeys constant is stored
     * as a boolean in the event settings store, other names are dropped and non-Key children are
     * skipped. Called from handleIntelEvents with the parser on the nested Section start tag.
     */
    private void handleIntelEventsNames(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String[] keyAttrs;
        parser.require(XmlPullParser.START_TAG, null, "Section");
        String name = null;
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            name = parser.getName();
            if (name.equals("Key")) {
                keyAttrs = readKey(parser);
                Timber.d("attrName %s, attrValue %s", keyAttrs[0], keyAttrs[1]);

                Optional<OpIntelEventSettings.IntelEventKeys> op = Enums.getIfPresent(
                        OpIntelEventSettings.IntelEventKeys.class, keyAttrs[0]);
                OpIntelEventSettings.IntelEventKeys eventKey = op.orNull();
                if (eventKey == null) {
                    continue;
                }

                boolean val = TypeConverters.stringToBoolean(keyAttrs[1], false);
                // Overrides the default false that OpIntelEventSettings.initialize seeds for
                // absent event keys.
                mOpIntelEventSettings.put(eventKey, val);

            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Section");
    }

    /**
     * <Section name="IntelEvents">
     * <Key name="CollectAsDelta" value="1" />
     * <Section name="EventNames">
     * <Key name="BatteryCharging" value="1" />
     * <Key name="BatteryLow" value="0" />
     * <Key name="AbuseDetection" value="1" />
     * <Key name="NetworkMonitoring" value="1" />
     * <Key name="BatteryHeatWarning" value="1" />
     * </Section>
     * </Section>
     * <p>
     * Otherwise we should skip() any tag we can not enforce.
     */
    private void handleIntelEvents(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String[] keyAttrs;
        String attrValue;
        parser.require(XmlPullParser.START_TAG, null, "Section");
        String name = null;
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            name = parser.getName();
            switch (name) {
                case "Key":
                    keyAttrs = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", keyAttrs[0], keyAttrs[1]);
                    // Direct keys are looked up in OpIntelSettingsKeys, such as CollectAsDelta;
                    // the individual event flags are read only from the nested EventNames section.
                    OpIntelSettingsKeys eventKey = Enums.getIfPresent(OpIntelSettingsKeys.class, keyAttrs[0])
                            .orNull();
                    if (eventKey == null) {
                        continue;
                    }

                    boolean val = TypeConverters.stringToBoolean(keyAttrs[1], false);
                    // readConfigDoc has already forced CollectAsDelta to false through initialize,
                    // so the value written here is what the event store keeps for this parse.
                    mOpIntelEventSettings.put(eventKey, val);
                    break;
                case "Section":
                    attrValue = getAttributeValue(parser, "name");
                    // Only EventNames is descended into; any other nested section is skipped
                    // whole.
                    if (attrValue.equals("EventNames")) {
                        handleIntelEventsNames(parser);
                        break;
                    } else {
                        skip(parser);
                        break;
                    }
                default:
                    skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Section");
    }

    /**
     * <Section name="AppSettings">
     * <Key name="WiFi" value="true"/>
     * <Key name="Ethernet" value="true"/>
     * <Key name="WWANData" value="2"/>
     * <Key name="RequiresCharging" value="true"/>
     * <Key name="AbuseNotification" value="true"/>
     * <Key name="BatteryCutoff" value="100"/>
     * <Key name="OfflineDataPointWatermark" value="25"/>
     * <Key name="HeartBeat" value="120"/>
     * </Section>
     */

    private void handleAppSettings(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String[] keyAttrs;
        parser.require(XmlPullParser.START_TAG, null, "Section");
        String name = null;
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            name = parser.getName();
            if (name.equals("Key")) {
                keyAttrs = readKey(parser);
                Timber.d("attrName %s, attrValue %s", keyAttrs[0], keyAttrs[1]);

                Optional<OpIntelAppSettingKeys> op = Enums.getIfPresent(OpIntelAppSettingKeys.class, keyAttrs[0]);
                OpIntelAppSettingKeys appKey = op.orNull();
                if (appKey == null) {
                    continue;
                }

                boolean val;

                // Each case converts and checks its own value; a key that appears twice is written
                // twice and the later value is the one stored.
                switch (appKey) {
                    case WiFi:
                    case Ethernet:

                        val = TypeConverters.stringToBoolean(keyAttrs[1], false);
                        mOpIntelAppSettings.put(appKey, val);
                        break;
                    case WWANData:
                        // Runs before the value is parsed, so it happens even when the value text
                        // is invalid.
                        mOpIntelAppSettings.changeWWANDataType(7);

                        int intWWANDataVal;
                        try {
                            intWWANDataVal = Integer.parseInt(keyAttrs[1]);
                            // A number outside the Disabled..Full range becomes Full, while text
                            // that is not an integer falls to 2 in the catch below; for example
                            // "abc" ends as WWANData.valueOf(2).
                            if (intWWANDataVal < OpIntelAppSettings.WWANData.Disabled.getValue()
                                    || intWWANDataVal > OpIntelAppSettings.WWANData.Full.getValue()) {
                                intWWANDataVal = OpIntelAppSettings.WWANData.Full.getValue();
                            }
                        } catch (NumberFormatException nfe) {
                            intWWANDataVal = 2;
                        }

                        OpIntelAppSettings.WWANData wwanDataEnum =
                                OpIntelAppSettings.WWANData.valueOf(intWWANDataVal);
                        mOpIntelAppSettings.putWWANData(wwanDataEnum);
                        break;
                    case RequiresCharging:

                        val = TypeConverters.stringToBoolean(keyAttrs[1], false);
                        mOpIntelAppSettings.putRequiresCharging(val);
                        break;
                    case AbuseNotification:
                        val = TypeConverters.stringToBoolean(keyAttrs[1], false);
                        mOpIntelAppSettings.putAbuseNotification(val);
                        break;
                    case BatteryCutoff:
                        // The starting value 30 survives only a parse failure: "abc" stores 30,
                        // while a parsed number outside 0..100, such as 150 or -5, stores 100.
                        int batteryCutOffVal = 30;
                        try {
                            batteryCutOffVal = Integer.parseInt(keyAttrs[1]);
                        } catch (NumberFormatException ignored) {
                        }

                        if (batteryCutOffVal < 0 || batteryCutOffVal > 100) {
                            // default
                            batteryCutOffVal = 100;
                        }

                        Timber.d("batteryCutOff %d", batteryCutOffVal);
                        mOpIntelAppSettings.putBatteryCutoff(batteryCutOffVal);
                        break;
                    case OfflineDataPointWatermark:

                        // Accepted range is 0..50, with 25 as both the conversion fallback and the
                        // out-of-range value; for example "60" stores 25.
                        int dataPointWatermark = TypeConverters.stringToInt(keyAttrs[1], 25);
                        if (dataPointWatermark < 0 || dataPointWatermark > 50) {
                            dataPointWatermark = 25;
                        }

                        Timber.d("offlineDataPointWatermark %d", dataPointWatermark);
                        mOpIntelAppSettings.putOfflineDataPointWatermark(dataPointWatermark);
                        break;
                    case HeartBeat:
                        int heartBeatVal = 120;
                        try {
                            heartBeatVal = TypeConverters.stringToInt(keyAttrs[1], 120);
                        } catch (NumberFormatException ignored) {
                        }

                        // Accepted range is 30..7200; anything outside, such as 10 or 9000,
                        // becomes 120.
                        if (heartBeatVal < 30 || heartBeatVal > 7200) {
                            heartBeatVal = 120;
                        }

                        // The stored value is the accepted number times 1000, for example 120
                        // gives 120000; at most 7200000, well inside int range.
                        mOpIntelAppSettings.putHeartBeat(heartBeatVal * 1000);
                        break;
                    default:
                        // Keys the enum knows but no case handles are ignored, and the loop moves
                        // to the next child.
                        continue;
                }
            } else {
                // Any element other than Key is skipped with its children.
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Section");
    }

    /**
     * Walks the document and hands every tag whose "name" attribute is a known
     * section key to the matching handler.
     */
    @Override
    public void readConfigDoc(XmlPullParser parser) throws IOException, XmlPullParserException {

        Timber.d("start");

        // start initial state
        mOpIntelAppSettings.initialize();
        // Each store is initialized before the walk; for the event store this forces
        // CollectAsDelta to false and adds missing event keys while keeping values already saved,
        // as OpIntelEventSettings.initialize shows.
        mOpIntelSectionSettings.initialize();
        mOpIntelEventSettings.initialize();

        // The walk starts from wherever the parser currently is, so a caller that has already
        // advanced it begins from that event.
        int eventType = parser.getEventType();

        String attrValue = null;

        String name = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_TAG) {

                // Only start tags with a non-empty name attribute are examined; tags without one
                // are stepped into as the walk continues.
                attrValue = getAttributeValue(parser, "name");
                if (!TextUtils.isEmpty(attrValue)) {

                    Timber.d("attrValue %s", attrValue);

                    /*  The config uses "GyroscopeIntel", the enum uses "GyroScopeIntel". */
                    switch (attrValue) {
                        case "GyroscopeIntel":
                            attrValue = OpIntelSectionSettingsKeys.GyroScopeIntel.name();
                            break;
                        default:
                            break;
                    }

                    Optional<OpIntelSectionSettingsKeys> opKey =
                            Enums.getIfPresent(OpIntelSectionSettingsKeys.class, attrValue);
                    OpIntelSectionSettingsKeys key = opKey.orNull();
                    // A tag whose name attribute is not a section key is skipped with all its
                    // children.
                    if (key == null) {
                        Timber.d("attrValue %s not in enum", attrValue);
                        skip(parser);
                        continue;
                    }

                    name = parser.getName();
                    // Only Section elements are dispatched; other elements with a known name fall
                    // to the outer default and the walk steps into their children.
                    switch (name) {

                        case "Section":
                            switch (key) {
                                /* Begin: basic handlers */
                                case AccessPointIntel:
                                    // Each basic case passes the same constant it matched, so
                                    // settings are stored under the key that selected the handler.
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.AccessPointIntel, parser);
                                    break;
                                case AdapterIntel:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.AdapterIntel, parser);
                                    break;
                                case AssociationIntel:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.AssociationIntel, parser);
                                    break;
                                case BackupBatteryIntel:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.BackupBatteryIntel, parser);
                                    break;
                                case BatteryIntel:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.BatteryIntel, parser);
                                    break;
                                case BatteryGaugeIntel:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.BatteryGaugeIntel, parser);
                                    break;
                                case AbuseIntelSettings:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.AbuseIntelSettings, parser);
                                    break;

                                case WWANIntelSettings:
                                    handleIntelSettings(
                                        OpIntelSectionSettingsKeys.WWANIntelSettings, parser);
                                    break;
                                case CoreIntelSettings:
                                    handleIntelSettings(
                                        OpIntelSectionSettingsKeys.CoreIntelSettings, parser);
                                    break;
                                case AccelerometerIntel:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.AccelerometerIntel, parser);
                                    break;
                                case GyroScopeIntel:
                                    /* Also reached through the "GyroscopeIntel" rename above */
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.GyroScopeIntel, parser);
                                    break;
                                case MagneticFieldIntel:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.MagneticFieldIntel, parser);
                                    break;
                                case PressureSensorIntel:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.PressureSensorIntel, parser);
                                    break;
                                case AmbientLightIntel:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.AmbientLightIntel, parser);
                                    break;
                                case AmbientTemperatureIntel:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.AmbientTemperatureIntel, parser);
                                    break;
                                case ProximitySensorIntel:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.ProximitySensorIntel, parser);
                                    break;
                                case BarcodeScannerIntelSettings:
                                    handleIntelSettings(OpIntelSectionSettingsKeys.BarcodeScannerIntelSettings, parser);
                                    break;
                                case ApplicationIntelSettings:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.ApplicationIntelSettings, parser);
                                    break;
                                case LocationIntelSettings:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.LocationIntelSettings, parser);
                                    break;
                                case MainSysInfoIntelSettings:
                                    handleIntelSettings(
                                            OpIntelSectionSettingsKeys.MainSysInfoIntelSettings, parser);
                                    break;
                                /* End: basic handlers */

                                /* Begin: Requires greater handlers (above are basic handlers) */
                                case SensorIntelSettings:
                                    /* Nothing to handle */
                                    break;
                                // These four "nothing to handle" keys do not consume their
                                // section, so the walk goes on into its children and a nested
                                // Section named after another key is dispatched on its own.
                                case CollectIntelSettings:
                                    /* Nothing to handle */
                                    break;
                                case WiFiIntelSettings:
                                    /* Nothing to handle */
                                    break;
                                case BatteryIntelSettings:
                                    /* Nothing to handle */
                                    break;
                                // AppSettings, Commands and IntelEvents each have a dedicated
                                // handler that consumes the section up to its end tag.
                                case AppSettings:
                                    handleAppSettings(parser);
                                    break;
                                case Commands:
                                    handleCommands(parser);
                                    break;
                                case IntelEvents:
                                    handleIntelEvents(parser);
                                    break;
                                /* End: Requires greater handlers */

                                default:
                                    // Section keys with no case here are skipped whole, children
                                    // included.
                                    Timber.d("default");
                                    skip(parser);
                                    break;
                            }
                            break;

                        // Non-Section tags are left unconsumed, so the next parser.next() enters
                        // their children.
                        default:
                            break;
                    }
                }
            }

            // Advancing here lets the walk reach nested tags of sections that were not consumed by
            // a handler.
            eventType = parser.next();
        }
    }

}
