/*
 * Reads a version-3 XML configuration through an XmlPullParser and fills the settings stores
 * inherited from the base parser. readConfigDoc initializes the app, section and event stores,
 * walks the event stream and hands each named Section start tag to a handler chosen by its name
 * attribute. Each handler must be entered on a Section start tag and leaves the parser on the
 * matching end tag, so the outer loop's next() resumes after that section. Inside a section, Key
 * children are split into name and value by readKey, and the name is matched to an enum constant
 * with Guava's Enums.getIfPresent. Unmatched names are dropped, values are converted and
 * range-checked, and other children are passed to skip.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;

import com.google.common.base.Enums;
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
 * Package-private. It calls skip, readKey, getAttributeValue, makeList, normalizeInterval and
 * clampInterval without defining them here, and writes to the store fields mCommandsMap,
 * mOpIntelAppSettings, mOpIntelSectionSettings and mOpIntelEventSettings, all taken from its
 * superclass chain.
 */
class OpIntelConfigParserV3 extends OpIntelConfigParserBase{

    /**
     * Passes the context straight to the base parser and adds no state of its own.
     */
    OpIntelConfigParserV3(Context context)  {
        super(context);
    }

    /**
     * Handle Commands node
     * @param parser
     */
    private void handleCommands(final XmlPullParser parser) throws IOException, XmlPullParserException
    {
        // Throws XmlPullParserException unless the caller has left the parser on a Section start
        // tag, so this must only be called from a dispatch on that tag.
        parser.require(XmlPullParser.START_TAG, null, "Section");       //Commands

        // Stops at the first END_TAG at this level. That works only because readKey and skip leave
        // the parser at the end of each child, so the END_TAG that ends the loop is the section's
        // own.
        while (parser.next() != XmlPullParser.END_TAG)
        {
            // Text, whitespace and other non-start events between children are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String tag = parser.getName();

            switch (tag)
            {
                case "Key":
                    String[] nameValue = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", nameValue[0], nameValue[1]);

                    // getIfPresent returns an absent Optional for a name with no matching
                    // constant, and orNull turns that into null instead of an exception.
                    final OpIntelCommands intelCmdKey = Enums.getIfPresent(OpIntelCommands.class, nameValue[0]).orNull();

                    if (intelCmdKey == null)
                    {
                        // Inside the switch, continue applies to the while loop, so an
                        // unrecognised key is dropped without writing to the map.
                        continue;
                    }

                    // Any recognised command key gets a boolean, with false passed as the fallback
                    // to the converter.
                    final boolean commandValue = TypeConverters.stringToBoolean(nameValue[1], false);
                    mCommandsMap.put(intelCmdKey, commandValue);
                    break;

                default:
                    skip(parser);
                    break;
            }
        }

        // Confirms the parser stopped on this section's end tag, which readConfigDoc then steps
        // past.
        parser.require(XmlPullParser.END_TAG, null, "Section");       //Commands
    }

    /**
     * Builds two containers for one settings section: numeric key values and lists of names from
     * nested TimeSeries or Metadata sections. Both are handed to mOpIntelSectionSettings under the
     * given section key once the section has closed.
     */
    private void handleIntelSettings(OpIntelSectionSettingsKeys key, XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, "Section");

        Map<OpIntelSettingsKeys, Long> mapValue = new HashMap<>();
        ArrayListMultimap<String, String> multimapValue = ArrayListMultimap.create();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();

            switch (tag) {
                case "Key":
                    // Sentinel value. A recognised OpIntelSettingsKeys constant with no case in
                    // the inner switch is still stored, with -1.
                    long value = -1;

                    // <Key value="CollectEnabled" ...
                    String[] nameValue = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", nameValue[0], nameValue[1]);

                    final OpIntelSettingsKeys intelKey = Enums.getIfPresent(OpIntelSettingsKeys.class, nameValue[0]).orNull();

                    if (intelKey == null) {
                        continue;
                    }

                    switch (intelKey) {
                        case CollectEnabled:
                            // The three flag keys are read as ints with 0 as the fallback and
                            // widened to long for the map.
                            value = TypeConverters.stringToInt(nameValue[1], 0);

                            break;

                        case CollectAsDelta:
                            value = TypeConverters.stringToInt(nameValue[1], 0);
                            break;

                        case UploadEnabled:
                            value = TypeConverters.stringToInt(nameValue[1], 0);
                            break;

                        case CollectInterval:
                        case UploadInterval: {
                            // Both interval keys are normalized from the raw text and then passed
                            // through clampInterval. The cast narrows the long to int before
                            // clamping.
                            value = normalizeInterval(nameValue[1]);

                            //adjust lower range of intervals
                            value = clampInterval((int) value);
                        }
                        break;
                    }

                    // A repeated key within the same section replaces the earlier value in this
                    // map.
                    mapValue.put(intelKey, value);
                    break;

                case "Section":
                    // <Section name="TimeSeries" ...
                    String intelSettingsKeyName = getAttributeValue(parser, "name");
                    Timber.d("attrValue %s", intelSettingsKeyName);

                    // A nested section whose name matches no OpIntelKnownAttrs constant is skipped
                    // whole, with all its children.
                    final OpIntelKnownAttrs intelVal = Enums.getIfPresent(OpIntelKnownAttrs.class, intelSettingsKeyName).orNull();

                    if (intelVal == null) {
                        skip(parser);
                        continue;
                    }

                    switch (intelVal) {

                        case TimeSeries:
                        case Metadata:
                            List<String> valueList = makeList(parser);
                            // ArrayListMultimap appends, so two TimeSeries sections in one
                            // settings section yield one key whose list holds both sections'
                            // entries in document order.
                            multimapValue.putAll(intelSettingsKeyName, valueList);
                            break;

                        default:
                            // Known attribute names other than TimeSeries and Metadata are skipped
                            // whole.
                            skip(parser);
                            break;
                    }
                    break;
                default:
                    skip(parser);
            }
        }

        // Both containers are stored only after the end tag is verified. If parsing throws before
        // this point, nothing from this section reaches mOpIntelSectionSettings.
        parser.require(XmlPullParser.END_TAG, null, "Section");
        mOpIntelSectionSettings.putSettingsMap(key, mapValue);
        mOpIntelSectionSettings.putSettingsMultiMap(key, multimapValue);
    }

    /**
     * Handle events names nodes
     * @param parser
     */
    private void handleIntelEventsNames(final XmlPullParser parser) throws IOException, XmlPullParserException
    {
        // Called only from handleIntelEvents, on a nested Section whose name attribute is
        // EventNames.
        parser.require(XmlPullParser.START_TAG, null, "Section");       //EventNames

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String tag = parser.getName();

            switch (tag)
            {
                case "Key":
                    // <Key value="XXX, ...
                    String[] nameValue = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", nameValue[0], nameValue[1]);
                    // Event-name keys are matched against IntelEventKeys and stored as booleans,
                    // with false as the fallback.
                    final OpIntelEventSettings.IntelEventKeys intelKey = Enums.getIfPresent(OpIntelEventSettings.IntelEventKeys.class, nameValue[0]).orNull();

                    if (intelKey == null)
                    {
                        continue;
                    }
                    final boolean eventValue = TypeConverters.stringToBoolean(nameValue[1], false);
                    mOpIntelEventSettings.put(intelKey, eventValue);
                    break;

                default:
                    skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Section");       //EventNames
    }

    /**
     * Handle IntelEvents node
     * @param parser
     */
    private void handleIntelEvents(final XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, null, "Section");       //IntelEvents

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String tag = parser.getName();

            switch (tag)
            {
                case "Key":
                    String[] nameValue = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", nameValue[0], nameValue[1]);

                    // Keys directly inside IntelEvents are matched against OpIntelSettingsKeys,
                    // not IntelEventKeys, and the boolean goes into the event settings store.
                    final OpIntelSettingsKeys intelKey = Enums.getIfPresent(OpIntelSettingsKeys.class, nameValue[0]).orNull();

                    if (intelKey == null)
                    {
                        continue;
                    }

                    final boolean eventValue = TypeConverters.stringToBoolean(nameValue[1], false);
                    mOpIntelEventSettings.put(intelKey, eventValue);
                    break;

                case "Section":

                    String intelSettingsKeyName = getAttributeValue(parser, "name");

                    // The break sits inside the if. A nested section with any other name falls
                    // through to default and is skipped whole.
                    if (intelSettingsKeyName.equals("EventNames"))
                    {
                        handleIntelEventsNames(parser);
                        break;
                    }

                default:
                    skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Section");
    }

    /**
     * Handle AppSettings section of config file.
     * @param parser
     */
    private void handleAppSettings(final XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, null, "Section");       //AppSettings
        // UploadLocations is an inner class, so a separate OpIntelAppSettings instance is created
        // only to construct it. Locations collect here across keys and are stored once after the
        // loop.
        final OpIntelAppSettings.UploadLocations uploadToLoc = new OpIntelAppSettings().new UploadLocations();

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String tag = parser.getName();

            switch (tag)
            {
                case "Key":
                    String[] nameValue = readKey(parser);
                    Timber.d("attrName %s, attrValue %s", nameValue[0], nameValue[1]);

                    // create our enum ref to new key/value
                    final OpIntelAppSettingKeys appSettingKey = Enums.getIfPresent(OpIntelAppSettingKeys.class, nameValue[0]).orNull();

                    if (appSettingKey == null)
                    {
                        continue;
                    }

                    switch (appSettingKey)
                    {
                        case AgentConnectDirect:
                            // OpIntel Agent upload directly to sentience
                            final boolean uploadDirectValue = TypeConverters.stringToBoolean(nameValue[1], false);

                            // A location is added only for a true value. With both connect keys
                            // true, both SENTIENCE and STAGING_HUB are added, and with neither,
                            // nothing is added.
                            if (uploadDirectValue)
                            {
                                // update location enum object for later.
                                uploadToLoc.addLocation(OpIntelAppSettings.UploadLocation.SENTIENCE);
                            }
                            break;

                        case AgentConnectStagingHub:
                            // OpIntel Agent upload directly to SH
                            final boolean uploadStageHubValue = TypeConverters.stringToBoolean(nameValue[1], false);

                            if (uploadStageHubValue)
                            {
                                // update location enum object for later.
                                uploadToLoc.addLocation(OpIntelAppSettings.UploadLocation.STAGING_HUB);
                            }
                            break;

                        case RequiresCharging:
                            final boolean requiresCharging = TypeConverters.stringToBoolean(nameValue[1], false);
                            mOpIntelAppSettings.putRequiresCharging(requiresCharging);
                            break;

                        case BatteryCutoff:
                            // Text that does not parse as an int keeps BATTERY_CUTOFF_DEFAULT. For
                            // example "abc" yields the default, while "40" yields 40.
                            int cutoffLevel = OpIntelAppSettings.BATTERY_CUTOFF_DEFAULT;

                            try
                            {
                                cutoffLevel = Integer.parseInt(nameValue[1]);
                            }
                            catch (NumberFormatException nfe)
                            {
                                // keep the default level
                            }

                            // Out-of-range values become 100, not the default. For example "150"
                            // or "-5" both give 100.
                            if ((cutoffLevel < 0) || (cutoffLevel > 100))
                            {
                                cutoffLevel = 100;
                            }
                            Timber.d("batteryCutOff %d", cutoffLevel);
                            mOpIntelAppSettings.putBatteryCutoff(cutoffLevel);
                            break;

                        case OfflineDataPointWatermark:
                            int offlineDataPointWatermark = TypeConverters.stringToInt(nameValue[1], OpIntelAppSettings.OFFLINE_DATA_POINT_WATERMARK_DEFAULT);

                            // Here an out-of-range value falls back to
                            // OFFLINE_DATA_POINT_WATERMARK_DEFAULT. The accepted range is 0
                            // through OFFLINE_DATA_POINT_WATERMARK_MAX inclusive.
                            if ((offlineDataPointWatermark < 0) || (offlineDataPointWatermark > OpIntelAppSettings.OFFLINE_DATA_POINT_WATERMARK_MAX))
                            {
                                offlineDataPointWatermark = OpIntelAppSettings.OFFLINE_DATA_POINT_WATERMARK_DEFAULT;
                            }
                            Timber.d("offlineDataPointWatermark %d", offlineDataPointWatermark);
                            mOpIntelAppSettings.putOfflineDataPointWatermark(offlineDataPointWatermark);
                            break;

                        case WWANData:
                            // explicitly set the WWAN type
                            mOpIntelAppSettings.changeWWANDataType(3);

                        case AgentCollect:
                        case WiFi:
                        case Ethernet:
                            // Recognised keys with no case in this switch are ignored without
                            // storing anything.
                            final boolean value = TypeConverters.stringToBoolean(nameValue[1], false);
                            mOpIntelAppSettings.put(appSettingKey, value);
                            break;
                    }
                    break;

                default:
                    skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Section");
        // Stores the accumulated upload locations, possibly none, once the section end tag is
        // verified.
        mOpIntelAppSettings.putUploadTo(uploadToLoc);
    }

    /**
     * Reads the config document, dispatching each named Section to its handler.
     * @param parser
     */
    @Override
    public void readConfigDoc(final XmlPullParser parser) throws IOException, XmlPullParserException
    {
        int event = 0;
        String value = null;
        Timber.d("start");

        // The three stores are initialized before any section is read. mCommandsMap is not touched
        // here.
        mOpIntelAppSettings.initialize();
        mOpIntelSectionSettings.initialize();
        mOpIntelEventSettings.initialize();

        event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT)
        {

            if (event == XmlPullParser.START_TAG)
            {
                // A start tag without a name attribute is not skipped. The loop only advances by
                // one event, so its children are still visited and any named Section inside is
                // dispatched.
                value = getAttributeValue(parser, "name");

                if (value == null)
                {
                    event = parser.next();
                    continue;
                }

                Timber.d("attrValue %s", value);

                String tag = parser.getName();

                // A named element that is not a Section is also not skipped, so the loop walks
                // into its children.
                if (tag.equals("Section"))
                {
                    switch (value)
                    {
                        case "AppSettings":
                            handleAppSettings(parser);
                            break;

                        case "IntelEvents":
                            handleIntelEvents(parser);
                            break;

                        case "Commands":
                            handleCommands(parser);
                            break;

                        case "ApplicationIntelSettings":
                            handleIntelSettings(OpIntelSectionSettingsKeys.ApplicationIntelSettings, parser);
                            break;

                        case "CoreIntelSettings":
                            handleIntelSettings(OpIntelSectionSettingsKeys.CoreIntelSettings, parser);
                            break;

                        case "BarcodeScannerIntelSettings":
                            handleIntelSettings(OpIntelSectionSettingsKeys.BarcodeScannerIntelSettings, parser);
                            break;

                        // Ignored sections are not skipped. The loop steps into their children,
                        // and a recognised named Section nested inside one is still dispatched.
                        case "BatteryIntelSettings":
                            // ignored
                            break;

                        case "SensorIntelSettings":
                            // ignored
                            break;

                        case "CollectIntelSettings":
                            // ignored
                            break;

                        case "WiFiIntelSettings":
                            // ignored
                            break;

                        case "WWANIntelSettings":
                            handleIntelSettings(OpIntelSectionSettingsKeys.WWANIntelSettings, parser);
                            break;

                        case "AbuseIntelSettings":
                            handleIntelSettings(OpIntelSectionSettingsKeys.AbuseIntelSettings, parser);
                            break;

                        case "BatteryGaugeIntel":
                            handleIntelSettings(OpIntelSectionSettingsKeys.BatteryGaugeIntel, parser);
                            break;

                        case "BackupBatteryIntel":
                            handleIntelSettings(OpIntelSectionSettingsKeys.BackupBatteryIntel, parser);
                            break;

                        case "BatteryIntel":
                            handleIntelSettings(OpIntelSectionSettingsKeys.BatteryIntel, parser);
                            break;

                        case "AdapterIntel":
                            handleIntelSettings(OpIntelSectionSettingsKeys.AdapterIntel, parser);
                            break;

                        case "AccessPointIntel":
                            handleIntelSettings(OpIntelSectionSettingsKeys.AccessPointIntel, parser);
                            break;

                        case "AssociationIntel":
                            handleIntelSettings(OpIntelSectionSettingsKeys.AssociationIntel, parser);
                            break;

                        case "PressureSensorIntel":
                            handleIntelSettings(OpIntelSectionSettingsKeys.PressureSensorIntel, parser);
                            break;

                        case "AmbientTemperatureIntel":
                            handleIntelSettings(OpIntelSectionSettingsKeys.AmbientTemperatureIntel, parser);
                            break;

                        case "AmbientLightIntel":
                            handleIntelSettings(OpIntelSectionSettingsKeys.AmbientLightIntel, parser);
                            break;

                        case "ProximitySensorIntel":
                            handleIntelSettings(OpIntelSectionSettingsKeys.ProximitySensorIntel, parser);
                            break;

                        case "AccelerometerIntel":
                            handleIntelSettings(OpIntelSectionSettingsKeys.AccelerometerIntel, parser);
                            break;

                        case "MagneticFieldIntel":
                            handleIntelSettings(OpIntelSectionSettingsKeys.MagneticFieldIntel, parser);
                            break;

                        // The document name GyroscopeIntel maps to the constant spelled
                        // GyroScopeIntel.
                        case "GyroscopeIntel":
                            handleIntelSettings(OpIntelSectionSettingsKeys.GyroScopeIntel, parser);
                            break;

                        // An unlisted section name is skipped whole, with all its children.
                        default:
                            Timber.d("default");
                            skip(parser);
                            break;
                    }
                }
            }

            // After a handler returns on a Section end tag, this next() moves past it. In every
            // other case it advances one event.
            event = parser.next();  //iter...

        }
    }

}
