/*
 * Reads a V6 XML configuration with a pull parser and fills the settings held by the base class:
 * app settings, per-section intel settings, event settings and the command map. readConfigDoc
 * walks the whole document and hands each Section whose name attribute matches a section key to
 * one handler. Each handler must be entered on that Section's start tag, and it confirms the
 * matching end tag before returning so the outer walk resumes after it. Inside a section, Key
 * elements are read as name/value pairs through readKey, names missing from the relevant enum are
 * ignored, and other child elements are skipped whole. Malformed or out-of-range numbers in the
 * app settings fall back to fixed defaults.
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
 * This class is used for parsing V6 style configuration files.
 */

class OpIntelConfigParserV6 extends OpIntelConfigParserBase {
    OpIntelConfigParserV6(Context context) {
        super(context);
    }

    /**
     * Records each recognized command Key as a boolean in mCommandsMap, using false when the value
     * does not convert. The loop stops at the first END_TAG it meets at this level, so readKey and
     * skip must consume each child through its own end tag or the section would end early. If
     * mCommandsMap is still empty once the section closes, for example because the section held no
     * recognized key, NoOp is set to true, so the map is never empty after this method returns
     * normally.
     */
    private void handleCommands(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        xmlPullParser.require(XmlPullParser.START_TAG, null, "Section");
        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG){
                continue;}
            String name = xmlPullParser.getName();

            // Starts by looking for the Key tag
            switch (name) {
                case "Key":
                    String[] attrs = readKey(xmlPullParser);
                    Timber.d("attrName %s, attrValue %s", attrs[0], attrs[1]);
                    
                    // Enums.getIfPresent matches the constant name exactly, so a key differing
                    // only in case or spelling is silently dropped and the loop moves on to the
                    // next sibling.
                    Optional<OpIntelCommands> eopt = Enums.getIfPresent(OpIntelCommands.class, attrs[0]);
                    if (!eopt.isPresent()) {
                        continue;
                    }
                    OpIntelCommands commandsEnum = eopt.get();

                    boolean value = TypeConverters.stringToBoolean(attrs[1], false);

                    mCommandsMap.put(commandsEnum, value);
                    break;
                default:
                    skip(xmlPullParser);
                    break;
            }
        }
        xmlPullParser.require(XmlPullParser.END_TAG, null, "Section");
        
        if(mCommandsMap.size() == 0){
            mCommandsMap.put(OpIntelCommands.NoOp, Boolean.TRUE);
        }
    }

    /**
     * Parses one intel section into a new map of numeric settings and a multimap of named lists.
     * Both are stored under sectionSettingsKey only after the section's end tag has been
     * confirmed, so a call that fails part way through stores nothing.
     */
    private void handleIntelSettings(OpIntelSectionSettingsKeys sectionSettingsKey, XmlPullParser xmlPullParser) throws IOException, XmlPullParserException { xmlPullParser.require(XmlPullParser.START_TAG, null, "Section");
        Map<OpIntelSettingsKeys , Long> settingsMap = new HashMap<>();
        ArrayListMultimap<String, String> settingsMultiMap = ArrayListMultimap.create();

        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG){
                continue;}
            String name = xmlPullParser.getName();

            // Starts by looking for the Section, Key tag
            switch (name) {
                // A nested Section is kept only when its name is a known attribute and is
                // TimeSeries or Metadata. Its list from makeList is appended under that name, so
                // two nested sections with the same name accumulate into one list instead of
                // replacing each other.
                case "Section":
                    String attrValue = getAttributeValue(xmlPullParser, "name");
                    Timber.d("attrValue %s", attrValue);

                    Optional<OpIntelKnownAttrs> aopt = Enums.getIfPresent(OpIntelKnownAttrs.class, attrValue);
                    if (!aopt.isPresent()) {
                        skip(xmlPullParser);
                        continue;
                    }
                    OpIntelKnownAttrs knownAttr = aopt.get();
                    switch (knownAttr) {
                        case TimeSeries:
                        case Metadata:
                            settingsMultiMap.putAll(attrValue, makeList(xmlPullParser));
                            break;

                        default:
                            skip(xmlPullParser);
                            break;
                    }
                    break;
                case "Key":
                    String[] attrs = readKey(xmlPullParser);
                    Timber.d("attrName %s, attrValue %s", attrs[0], attrs[1]);
                    
                    Optional<OpIntelSettingsKeys> eopt = Enums.getIfPresent(OpIntelSettingsKeys.class, attrs[0]);
                    if (!eopt.isPresent()) {
                        continue;
                    }
                    OpIntelSettingsKeys settingsKeys = eopt.get();

                    // Long.MAX_VALUE marks "no value". Keys that the enum recognizes but that are
                    // not listed below keep it and are not stored, so only the five handled keys
                    // can ever reach settingsMap.
                    long value = Long.MAX_VALUE;
                    switch (settingsKeys) {
                        case CollectEnabled:
                        case UploadEnabled:
                        case CollectAsDelta:
                            // Flags are stored as integers, and text that does not convert becomes
                            // 0.
                            value = TypeConverters.stringToInt(attrs[1], 0);
                            break;
                        case CollectInterval:
                        case UploadInterval:
                            // The stored number is whatever clampInterval returns for the result
                            // of normalizeInterval. Both methods are inherited, since neither is
                            // defined in this class.
                            int intervalTime = normalizeInterval(attrs[1]);
                            value = clampInterval(intervalTime);
                            break;
                        default:
                            break;
                    }
                    if( value != Long.MAX_VALUE) {
                        settingsMap.put(settingsKeys, value);
                    }
                    break;
                default:
                    skip(xmlPullParser);
                    break;
            }
        }
        xmlPullParser.require(XmlPullParser.END_TAG, null, "Section");
        // Both containers are stored even when empty, so a section with no recognized keys still
        // gets an entry under its key.
        mOpIntelSectionSettings.putSettingsMap(sectionSettingsKey, settingsMap);
        mOpIntelSectionSettings.putSettingsMultiMap(sectionSettingsKey, settingsMultiMap);
    }

    /**
     * Reads the EventNames subsection. Every Key named after an IntelEventKeys constant is stored
     * as a boolean in mOpIntelEventSettings, with false when the value does not convert, and
     * non-Key children are skipped. It is entered from handleIntelEvents on the nested Section's
     * start tag and returns on its end tag, which lets the caller's loop carry on with the next
     * sibling.
     */
    private void handleIntelEventsNames( final XmlPullParser xmlPullParser) throws IOException, XmlPullParserException{
        xmlPullParser.require(XmlPullParser.START_TAG, null, "Section");

        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG){
                continue;}
            String name = xmlPullParser.getName();
            if (name.equals("Key")) {
                // Starts by looking for the Key tag.
                String[] attrs = readKey(xmlPullParser);
                Timber.d("attrName %s, attrValue %s", attrs[0], attrs[1]);
                
                Optional<OpIntelEventSettings.IntelEventKeys> eopt = Enums.getIfPresent(OpIntelEventSettings.IntelEventKeys.class, attrs[0]);
                if (!eopt.isPresent()) {
                    continue;
                }
                OpIntelEventSettings.IntelEventKeys settingsKeys = eopt.get();

                boolean value = TypeConverters.stringToBoolean(attrs[1], false);

                mOpIntelEventSettings.put(settingsKeys, value);

            } else {
                skip(xmlPullParser);
            }
        }

        xmlPullParser.require(XmlPullParser.END_TAG, null, "Section");

    }

    /**
     * Reads the IntelEvents section. A nested Section named EventNames goes to
     * handleIntelEventsNames and any other nested Section is skipped. Direct Key children are
     * looked up in OpIntelSettingsKeys rather than in the event key enum, then stored as booleans
     * in the same mOpIntelEventSettings.
     */
    private void handleIntelEvents( final XmlPullParser xmlPullParser) throws IOException, XmlPullParserException{
        xmlPullParser.require(XmlPullParser.START_TAG, null, "Section");
        
        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG){
                continue;}
            String name = xmlPullParser.getName();

            // Starts by looking for the Section, Key tag.
            switch (name) {
                case "Section":
                    String attrValue = getAttributeValue(xmlPullParser, "name");
                    // The comparison is exact and case-sensitive, so any other spelling of the
                    // name is skipped.
                    if (attrValue.equals("EventNames")) {
                        handleIntelEventsNames(xmlPullParser);
                    } else {
                        skip(xmlPullParser);
                    }
                    break;
                case "Key":
                    // Starts by looking for the Key tag.
                    String[] attrs = readKey(xmlPullParser);
                    Timber.d("attrName %s, attrValue %s", attrs[0], attrs[1]);
                    
                    Optional<OpIntelSettingsKeys> eopt = Enums.getIfPresent(OpIntelSettingsKeys.class, attrs[0]);
                    if (!eopt.isPresent()) {
                        continue;
                    }
                    OpIntelSettingsKeys settingsKeys = eopt.get();

                    boolean value = TypeConverters.stringToBoolean(attrs[1], false);

                    mOpIntelEventSettings.put(settingsKeys, value);

                    break;
                default:
                    skip(xmlPullParser);
                    break;
            }
        }
        xmlPullParser.require(XmlPullParser.END_TAG, null, "Section");
    }

    /**
     * Reads the AppSettings section into mOpIntelAppSettings, converting each recognized key with
     * its own parser and range. Upload destinations are collected in a local UploadLocations while
     * the keys are read. They are saved with putUploadTo only after the end tag is confirmed, so
     * the result reflects every AgentConnectDirect and AgentConnectStagingHub key in the section.
     */
    private void handleAppSettings( final XmlPullParser xmlPullParser) throws IOException, XmlPullParserException{
        xmlPullParser.require(XmlPullParser.START_TAG, null, "Section");

        // UploadLocations is an inner class, so this OpIntelAppSettings exists only to serve as
        // its enclosing instance. It is a separate object, not the shared mOpIntelAppSettings.
        OpIntelAppSettings outerClazz = new OpIntelAppSettings();
        OpIntelAppSettings.UploadLocations uploadTo = outerClazz.new UploadLocations();

        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG){
                continue;}
            String name = xmlPullParser.getName();

            // Starts by looking for the Key tag
            if (name.equals("Key")) {
                String[] attrs = readKey(xmlPullParser);
                Timber.d("attrName %s, attrValue %s", attrs[0], attrs[1]);
                
                Optional<OpIntelAppSettingKeys> eopt = Enums.getIfPresent(OpIntelAppSettingKeys.class, attrs[0]);
                if (!eopt.isPresent()) {
                    continue;
                }
                OpIntelAppSettingKeys settingsKeys = eopt.get();

                switch (settingsKeys) {
                    case AgentCollect:
                    case WiFi:
                    case Ethernet:
          	            // boolValue is declared here but is in scope for the whole switch block,
          	            // which is why later cases can assign it without declaring it.
          	            boolean boolValue = TypeConverters.stringToBoolean(attrs[1], false);
                        mOpIntelAppSettings.put( settingsKeys, boolValue);
                        break;

                    case WWANData:
                        int wwanEnum;
                        // changeWWANDataType runs before the value is parsed, so it takes effect
                        // even when the value is bad.
                        mOpIntelAppSettings.changeWWANDataType(6);

                        try {
                            wwanEnum = Integer.parseInt(attrs[1]);
                            // A number below Disabled's value or above Full's value is replaced by
                            // Full's value, while text that is not a number falls back to 2. The
                            // chosen int is then turned into a constant by WWANData.valueOf.
                            if (wwanEnum < OpIntelAppSettings.WWANData.Disabled.getValue() || wwanEnum > OpIntelAppSettings.WWANData.Full.getValue()) {
                                wwanEnum = OpIntelAppSettings.WWANData.Full.getValue();
                            }
                        } catch (NumberFormatException e) {
                            wwanEnum = 2;
                        }

                        OpIntelAppSettings.WWANData wwanData = OpIntelAppSettings.WWANData.valueOf(wwanEnum);
                        mOpIntelAppSettings.putWWANData(wwanData);
                        break;

                    case AgentConnectDirect:
                        int agentConnectDirect;

                        try {
                            agentConnectDirect = Integer.parseInt(attrs[1]);
                            // Numbers outside the NotSet to Enabled range and text that is not a
                            // number both become Unknown, which, by the check below, still adds
                            // the SENTIENCE location.
                            if (agentConnectDirect < OpIntelAppSettings.AgentConnectDirect.NotSet.getValue() ||
                                    agentConnectDirect > OpIntelAppSettings.AgentConnectDirect.Enabled.getValue()) {
                                agentConnectDirect = OpIntelAppSettings.AgentConnectDirect.Unknown.getValue();
                            }
                        } catch (NumberFormatException e) {
                            agentConnectDirect = OpIntelAppSettings.AgentConnectDirect.Unknown.getValue();
                        }
                        OpIntelAppSettings.AgentConnectDirect agentConnectDirectEnum = OpIntelAppSettings.AgentConnectDirect.valueOf(agentConnectDirect);

                        // NotSet, Enabled and Unknown all upload to Sentience
                        if (agentConnectDirectEnum.equals(OpIntelAppSettings.AgentConnectDirect.NotSet) ||
                                agentConnectDirectEnum.equals(OpIntelAppSettings.AgentConnectDirect.Enabled) ||
                                agentConnectDirectEnum.equals(OpIntelAppSettings.AgentConnectDirect.Unknown)) {
                            uploadTo.addLocation(OpIntelAppSettings.UploadLocation.SENTIENCE);
                        }
                        // The parsed constant is stored whether or not it added an upload
                        // location.
                        mOpIntelAppSettings.putAgentConnectDirect(agentConnectDirectEnum);
                        break;

                    case AgentConnectStagingHub:
 		                // STAGING_HUB is added only for a true value, but the flag is stored
 		                // either way. A false value does not remove a location that an earlier key
 		                // already added.
 		                boolValue = TypeConverters.stringToBoolean(attrs[1], false);
                        if (boolValue) {
                            uploadTo.addLocation(OpIntelAppSettings.UploadLocation.STAGING_HUB);
                        }
                        mOpIntelAppSettings.putAgentConnectStagingHub(boolValue);
                        break;
                    case RequiresCharging:
                        boolValue = TypeConverters.stringToBoolean(attrs[1], false);
                        mOpIntelAppSettings.putRequiresCharging(boolValue);
                        break;

                    case AbuseNotification:
                        boolValue = TypeConverters.stringToBoolean(attrs[1], false);
                        mOpIntelAppSettings.putAbuseNotification(boolValue);
                        break;

                    case BatteryCutoff:
                        // Text that is not a number gives 30, while a number outside 0 to 100
                        // gives 100. For example, "150" and "-5" both become 100, and "abc"
                        // becomes 30.
                        int batteryCutoff = 30;
                        try {
                            batteryCutoff = Integer.parseInt(attrs[1]);
                        } catch (NumberFormatException e) {
                            batteryCutoff = 30;
                        }
                        if (batteryCutoff < 0 || batteryCutoff > 100) {
                            batteryCutoff = 100;
                        }
                        Timber.d("batteryCutOff %d", batteryCutoff);
                        mOpIntelAppSettings.putBatteryCutoff(batteryCutoff);
                        break;

                    case OfflineDataPointWatermark:
                        // Unlike the battery cutoff, an out-of-range value here returns to the
                        // default. For example, "60" becomes 25, while "0" and "50" are kept.
                        int offlineDataPointWatermark = TypeConverters.stringToInt(attrs[1], 25);
                        if (offlineDataPointWatermark < 0 || offlineDataPointWatermark > 50) {
                            offlineDataPointWatermark = 25;
                        }
                        Timber.d("offlineDataPointWatermark %d", offlineDataPointWatermark);
                        mOpIntelAppSettings.putOfflineDataPointWatermark(offlineDataPointWatermark);
                        break;

                    case HeartBeat:
                        // Values outside 30 to 7200 become 120, and the result is stored
                        // multiplied by 1000, so "60" is stored as 60000 and "10" as 120000. The
                        // range check runs first, so the product is at most 7200000 and stays
                        // within int.
                        int heartBeat = 120;
                        try {
                            heartBeat = TypeConverters.stringToInt(attrs[1], 120);
                        } catch (NumberFormatException e) {
                            heartBeat = 120;
                        }

                        if(heartBeat < 30 || heartBeat > 7200)
                        {
                            heartBeat = 120;
                        }
                        mOpIntelAppSettings.putHeartBeat(heartBeat * 1000);
                        break;

                    default:
                        break;
                }

            } else {
                skip(xmlPullParser);
            }
        }

        xmlPullParser.require(XmlPullParser.END_TAG, null, "Section");

        mOpIntelAppSettings.putUploadTo(uploadTo);
    }

    /**
     * Reads the whole configuration document and hands each known section to its handler.
     *
     * @param xmlPullParser reference to the parser
     */
    @Override
    public  void readConfigDoc(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException{
        Timber.d("start");
        // These three settings objects are initialized before the walk because the handlers only
        // add or overwrite entries in them.
        mOpIntelAppSettings.initialize();
        mOpIntelSectionSettings.initialize();
        mOpIntelEventSettings.initialize();

        int eventType = xmlPullParser.getEventType();
        String tagName = "";

        // Start tags with no non-empty name attribute are not handled themselves. The walk simply
        // moves into their children, which is how named sections nested inside unnamed wrapper
        // elements are still found.
        while(eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String attrValue = getAttributeValue(xmlPullParser, "name");
                if (!TextUtils.isEmpty(attrValue)) {
                    Timber.d("attrValue %s", attrValue);
                    // Accept the alternate spelling of the gyroscope section name
                    if (attrValue.equals("GyroscopeIntel")) {
                        attrValue = OpIntelSectionSettingsKeys.GyroScopeIntel.name();
                    }
                    Optional<OpIntelSectionSettingsKeys> eopt = Enums.getIfPresent(OpIntelSectionSettingsKeys.class, attrValue);
                    if (!eopt.isPresent()) {
                        Timber.d("attrValue %s not in enum", attrValue);
                        // An unknown section name is skipped whole, so nothing inside it is
                        // dispatched, even children whose names are known.
                        skip(xmlPullParser);
                        continue;
                    }

                    OpIntelSectionSettingsKeys sectionSettingsKey = eopt.get();

                    tagName = xmlPullParser.getName();
                    // Only Section elements are dispatched. Another element whose name attribute
                    // matches a section key falls through this switch, and the walk descends into
                    // it.
                    switch (tagName) {
                        case "Section":
                            switch (sectionSettingsKey) {
                                case AppSettings:
                                    handleAppSettings(xmlPullParser);
                                    break;
                                // These four keys act as containers and consume nothing here. The
                                // next call to next() enters their children, and each nested named
                                // section is dispatched on its own as the walk reaches it.
                                case CollectIntelSettings:
                                case WiFiIntelSettings:
                                case BatteryIntelSettings:
                                case SensorIntelSettings:
                                    break;
                                case AbuseIntelSettings:
                                case AccessPointIntel:
                                case AdapterIntel:
                                case AmbientLightIntel:
                                case AmbientTemperatureIntel:
                                case AssociationIntel:
                                case ApplicationIntelSettings:
                                case AccelerometerIntel:
                                case BarcodeScannerIntelSettings:
                                case BatteryIntel:
                                case BackupBatteryIntel:
                                case BatteryGaugeIntel:
                                case CoreIntelSettings:
                                case GyroScopeIntel:
                                case LocationIntelSettings:
                                case MagneticFieldIntel:
                                case MainSysInfoIntelSettings:
                                case PressureSensorIntel:
                                case ProximitySensorIntel:
                                case WWANIntelSettings:
                                    // These sections share one handler, and the key is passed so
                                    // the parsed maps are filed under the right section.
                                    handleIntelSettings(sectionSettingsKey, xmlPullParser);
                                    break;
                                case IntelEvents:
                                    handleIntelEvents(xmlPullParser);
                                    break;
                                case Commands:
                                	handleCommands(xmlPullParser);
                                	break;
                                // Section keys that are in the enum but not listed above are
                                // skipped whole.
                                default:
                                    Timber.d("default");
                                    skip(xmlPullParser);
                                    break;
                            }
                            break;
                    }
                }
            }
            // After a handler returns, the parser sits on that section's end tag, so this call
            // moves past it to the next sibling or ancestor event.
            eventType = xmlPullParser.next();
        }
    }
}
