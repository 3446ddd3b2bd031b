/*
 * Reads an XML pull-parser configuration document into the settings objects inherited from the
 * base class: app settings, per-section settings, event settings and the command map.
 * readConfigDoc walks the whole document and hands each recognised Section element to a handler
 * for its kind. Each handler must start on that Section's start tag and returns on its matching
 * end tag, so the outer loop's next call resumes just after the section. Within a section, a Key
 * whose name is not in the relevant enum is ignored. Other unexpected child elements are passed to
 * skip.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;
import android.text.TextUtils;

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
 * Handlers share one pattern: loop on next() until an END_TAG and act only on START_TAG events.
 * Every child start tag is consumed in full by readKey, makeList, skip or a nested handler, so the
 * first END_TAG the loop sees belongs to the enclosing Section.
 */
class OpIntelConfigParserV4 extends OpIntelConfigParserBase {

    OpIntelConfigParserV4 (final Context ctx){
        super(ctx);
    }

    /**
     * The three settings objects are reset before parsing, so values from an earlier document do
     * not carry into this one. mCommandsMap is not reset here.
     */
    @Override
    public void readConfigDoc(final XmlPullParser parser)
            throws IOException, XmlPullParserException {

        Timber.d("start");
        mOpIntelAppSettings.initialize();
        mOpIntelSectionSettings.initialize();
        mOpIntelEventSettings.initialize();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch(eventType){
                case XmlPullParser.START_TAG:
                    // Only start tags with a non-empty name attribute are considered. Unnamed
                    // elements fall through to parser.next(), which descends into their children.
                    String attrValue = getAttributeValue(parser, "name");
                    if (!TextUtils.isEmpty(attrValue)){
                        Timber.d("attrValue %s", attrValue);
                        // The document spells this section GyroscopeIntel, but the enum constant
                        // is GyroScopeIntel. The name is rewritten first, or the enum lookup would
                        // fail and the whole section would be skipped.
                        if (attrValue.equals("GyroscopeIntel"))
                            attrValue = OpIntelSectionSettingsKeys.GyroScopeIntel.name();
                        final OpIntelSectionSettingsKeys settingKey = Enums.getIfPresent(OpIntelSectionSettingsKeys.class, attrValue).orNull();
                        // A name with no enum constant has its element and its children discarded
                        // through skip.
                        if (settingKey == null){
                            Timber.d("attrValue %s not in enum", attrValue);
                            skip(parser);
                            continue;
                        }
                        // Only elements named Section are dispatched. Any other element carrying a
                        // known name is left alone, and the parser walks into its children.
                        switch (parser.getName()){
                            case "Section":
                                switch (settingKey){
                                    case Commands:
                                        handleCommands(parser);
                                        break;
                                    case AppSettings:
                                        handleAppSettings(parser);
                                        break;
                                    case IntelEvents:
                                        handleIntelEvents(parser);
                                        break;

                                    // These container sections are not consumed. The outer loop
                                    // therefore steps into their children and dispatches any
                                    // nested Section with a recognised name by itself.
                                    case CollectIntelSettings:
                                    case WiFiIntelSettings:
                                    case BatteryIntelSettings:
                                    case SensorIntelSettings:
                                        break;

                                    // Each of these names goes through the same generic handler,
                                    // keyed by the section's enum constant.
                                    case AccessPointIntel:
                                    case AdapterIntel:
                                    case AssociationIntel:
                                    case BackupBatteryIntel:
                                    case BatteryIntel:
                                    case BatteryGaugeIntel:
                                    case AbuseIntelSettings:
                                    case WWANIntelSettings:
                                    case CoreIntelSettings:
                                    case AccelerometerIntel:
                                    case GyroScopeIntel:
                                    case MagneticFieldIntel:
                                    case PressureSensorIntel:
                                    case AmbientLightIntel:
                                    case AmbientTemperatureIntel:
                                    case ProximitySensorIntel:
                                    case BarcodeScannerIntelSettings:
                                    case ApplicationIntelSettings:
                                    case LocationIntelSettings:
                                    case MainSysInfoIntelSettings:
                                        handleIntelSettings(settingKey, parser);
                                        break;
                                    default:
                                        Timber.d("default");
                                        skip(parser);
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
    }
    /**
     * Gathers numeric key values and TimeSeries/Metadata lists for one section. Both collections
     * are stored under settingKey only once the section's end tag has been reached.
     */
    private void handleIntelSettings(final OpIntelSectionSettingsKeys settingKey, final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");
        final Map<OpIntelSettingsKeys, Long> sectionSettings = new HashMap<>();
        // A multimap is used because TimeSeries and Metadata lists are kept under their section
        // names. putAll appends, so two TimeSeries child sections add up under one key.
        final ArrayListMultimap<String, String> sectionSettings4SC = ArrayListMultimap.create();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()){
                case "Key":
                    final String[] itemAttr = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", itemAttr[0], itemAttr[1]);
                    final OpIntelSettingsKeys key = Enums.getIfPresent(OpIntelSettingsKeys.class, itemAttr[0]).orNull();
                    if (key == null){
                        continue;
                    }
                    // Long.MAX_VALUE marks "no value". Known keys other than the five below leave
                    // it unchanged and are never stored.
                    long value = Long.MAX_VALUE;
                    switch (key){
                        case UploadEnabled:
                        case CollectEnabled:
                        case CollectAsDelta:
                            // Flag keys are parsed as integers, with 0 passed as the fallback for
                            // text that does not parse.
                            value = TypeConverters.stringToInt(itemAttr[1], 0);
                            break;
                        case UploadInterval:
                        case CollectInterval:
                            // Interval text is first normalised and then clamped, both by
                            // base-class helpers, before it is stored as a long.
                            value = clampInterval(normalizeInterval(itemAttr[1]));
                            break;
                        default:
                            break;
                    }
                    if (value != Long.MAX_VALUE)
                        sectionSettings.put(key, value);
                    break;
                case "Section":
                    final String attrValue = getAttributeValue(parser, "name");
                    Timber.d("attrValue %s", attrValue);
                    // Nested sections are matched against OpIntelKnownAttrs. Only TimeSeries and
                    // Metadata are read through makeList; every other nested section is skipped.
                    final OpIntelKnownAttrs knownAttr = Enums.getIfPresent(OpIntelKnownAttrs.class, attrValue).orNull();
                    if (knownAttr == null) {
                        skip(parser);
                        break;
                    }
                    switch (knownAttr){
                        case TimeSeries:
                        case Metadata:
                            sectionSettings4SC.putAll(attrValue, makeList(parser));
                            break;
                        default:
                            skip(parser);
                            break;
                    }
                    break;
                default:
                    skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Section");
        // Both maps are stored even when empty, so a section with no usable keys is still recorded
        // for settingKey.
        mOpIntelSectionSettings.putSettingsMap(settingKey, sectionSettings);
        mOpIntelSectionSettings.putSettingsMultiMap(settingKey, sectionSettings4SC);
    }
    /**
     * Reads the EventNames subsection. Each Key whose name is an IntelEventKeys constant is parsed
     * as a boolean, defaulting to false, and written into the event settings.
     */
    private void handleIntelEventsNames(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (name.equals("Key")){
                final String[] itemAttr = readKey(parser);
                Timber.d("attrName %s, attrValue %s", itemAttr[0], itemAttr[1]);
                final OpIntelEventSettings.IntelEventKeys key = Enums.getIfPresent(OpIntelEventSettings.IntelEventKeys.class, itemAttr[0]).orNull();
                if (key == null){
                    continue;
                }
                final boolean value = TypeConverters.stringToBoolean(itemAttr[1], false);
                mOpIntelEventSettings.put(key, value);
            }else{
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Section");
    }
    /**
     * Top-level event keys use the OpIntelSettingsKeys enum rather than IntelEventKeys. Their
     * boolean values go into the same event settings object through put.
     */
    private void handleIntelEvents(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()){
                case "Key":
                    final String[] itemAttr = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", itemAttr[0], itemAttr[1]);
                    final OpIntelSettingsKeys key = Enums.getIfPresent(OpIntelSettingsKeys.class, itemAttr[0]).orNull();
                    if (key == null){
                        continue;
                    }
                    final boolean value = TypeConverters.stringToBoolean(itemAttr[1], false);
                    mOpIntelEventSettings.put(key, value);
                    break;
                case "Section":
                    // Only a nested Section named EventNames is read, using
                    // handleIntelEventsNames. Other nested sections are skipped.
                    final String attrValue = getAttributeValue(parser, "name");
                    if (attrValue.equals("EventNames"))
                        handleIntelEventsNames(parser);
                    else
                        skip(parser);
                    break;
                default:
                    skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Section");
    }

    private void handleAppSettings(final XmlPullParser parser)
            throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, "Section");
        // UploadLocations is an inner class, so it needs an enclosing instance. A fresh
        // OpIntelAppSettings serves as that instance, and the result is handed to
        // mOpIntelAppSettings after the loop.
        final OpIntelAppSettings.UploadLocations uploadLocations = new OpIntelAppSettings().new UploadLocations();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("Key")) {
                final String[] itemAttr = readKey(parser);
                Timber.d("attrName %s, attrValue %s", itemAttr[0], itemAttr[1]);
                final OpIntelAppSettingKeys key = Enums.getIfPresent(OpIntelAppSettingKeys.class, itemAttr[0]).orNull();
                if (key == null){
                    continue;
                }
                switch (key) {
                    // changeWWANDataType(4) runs whenever a WWANData key appears, whatever its
                    // value. Control then falls into the shared case so the boolean is stored as
                    // well.
                    case WWANData:
                        mOpIntelAppSettings.changeWWANDataType(4);
                        // falls through to store the flag
                    case AgentCollect:
                    case WiFi:
                    case Ethernet: {
                        final boolean value = TypeConverters.stringToBoolean(itemAttr[1], false);
                        mOpIntelAppSettings.put(key, value);
                        break;
                    }
                    // The two connect flags only ever add to one shared set of locations. If both
                    // are true, both SENTIENCE and STAGING_HUB are uploaded to; if neither is, the
                    // stored set stays empty.
                    case AgentConnectDirect:
                        if (TypeConverters.stringToBoolean(itemAttr[1], false)) {
                            uploadLocations.addLocation(OpIntelAppSettings.UploadLocation.SENTIENCE);
                        }
                        break;
                    case AgentConnectStagingHub:
                        if (TypeConverters.stringToBoolean(itemAttr[1], false)) {
                            uploadLocations.addLocation(OpIntelAppSettings.UploadLocation.STAGING_HUB);
                        }
                        break;
                    case RequiresCharging: {
                        final boolean value = TypeConverters.stringToBoolean(itemAttr[1], false);
                        mOpIntelAppSettings.putRequiresCharging(value);
                        break;
                    }
                    case AbuseNotification: {
                        final boolean value = TypeConverters.stringToBoolean(itemAttr[1], false);
                        mOpIntelAppSettings.putAbuseNotification(value);
                        break;
                    }
                    case BatteryCutoff: {
                        // Non-numeric text or values outside 0..100 fall back to 30. For example,
                        // "150" gives 30, "-5" gives 30 and "45" gives 45.
                        int value = 30;
                        try {
                            value = Integer.parseInt(itemAttr[1]);
                        } catch (NumberFormatException e) {
                            // take default
                        }
                        if (value < 0 || value > 100) {
                            value = 30;
                        }
                        Timber.d("batteryCutOff %d", value);
                        mOpIntelAppSettings.putBatteryCutoff(value);
                        break;
                    }
                    case OfflineDataPointWatermark: {
                        // Valid range is 0..50, with 25 as both the fallback for text that does
                        // not parse and the replacement for out-of-range values. For example, "60"
                        // gives 25.
                        int value = TypeConverters.stringToInt(itemAttr[1], 25);
                        if (value < 0 || value > 50){
                            value = 25;
                        }
                        Timber.d("offlineDataPointWatermark %d", value);
                        mOpIntelAppSettings.putOfflineDataPointWatermark(value);
                        break;
                    }
                    case HeartBeat:
                        // The heartbeat is given in seconds, must lie within 30..7200 and falls
                        // back to 120. For example, "60" becomes 60000 ms, while "10" is out of
                        // range and becomes 120000 ms.
                        int value = 120;
                        int defaultIfParsingFails = value;
                        try {
                            value = TypeConverters.stringToInt(itemAttr[1], defaultIfParsingFails);
                        } catch (NumberFormatException e) {
                            // take default
                        }
                        if (value < 30 || value > 7200) {
                            value = 120;
                        }
                        // The largest allowed value, 7200, becomes 7200000 ms, which fits
                        // comfortably in an int.
                        value *= 1000; // seconds to ms
                        Timber.d("heartbeat %d", value);
                        mOpIntelAppSettings.putHeartBeat(value);
                        break;
                    default:
                        break;
                }
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Section");
        // Stored after the whole section has been read, so it reflects every connect flag
        // regardless of their order in the document.
        mOpIntelAppSettings.putUploadTo(uploadLocations);
    }
    /**
     * Each Key naming an OpIntelCommands constant becomes a command entry with a boolean state
     * that defaults to false.
     */
    private void handleCommands(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()){
                case "Key":
                    final String[] itemAttr = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", itemAttr[0], itemAttr[1]);
                    final OpIntelCommands cmd = Enums.getIfPresent(OpIntelCommands.class, itemAttr[0]).orNull();
                    if (cmd == null){
                        continue;
                    }
                    final boolean state = TypeConverters.stringToBoolean(itemAttr[1], false);
                    mCommandsMap.put(cmd, state);
                    break;
                default:
                    skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Section");
        // If the map has no entries after this section, NoOp is added as true, so callers always
        // find at least one command.
        if (mCommandsMap.size() == 0)
            mCommandsMap.put(OpIntelCommands.NoOp, true);
    }
}
