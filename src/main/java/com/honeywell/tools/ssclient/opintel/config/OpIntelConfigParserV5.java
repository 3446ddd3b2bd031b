/*
 * Reads an XML configuration with a pull parser and spreads its values into several settings
 * stores. readConfigDoc walks the whole document. For each start tag whose name attribute matches
 * a section key, it hands the parser to a section handler, which reads that section's child
 * Section and Key elements and returns with the parser on the section's end tag. The app, event
 * and section stores used here are initialized before any handler writes to them, while the
 * troubleshooting and application-disruption stores come from the application component. Unknown
 * names are skipped, and numeric values are range-checked with fallbacks before they are stored.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Enums;
import com.google.common.collect.ArrayListMultimap;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.helpers.TypeConverters;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;
import com.honeywell.tools.ssclient.opintel.workers.ApplicationDisruptionsSettings;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * Adds to its base class one handler per named section. Instances must be built with a Context
 * whose application object is an SSClientApp.
 */
class OpIntelConfigParserV5 extends OpIntelConfigParserBase {
    /**
     * Troubleshooting store that receives the firewall URL and port from the
     * TroubleshootingSettings section.
     */
    private final TroubleshootSettings mTroubleshootSettings;
    /**
     * Store for the application-disruption keys. Its upload flag and its two upload times decide
     * whether the disruption workers are started or stopped.
     */
    private final ApplicationDisruptionsSettings mApplicationDisruptionsSettings;

    OpIntelConfigParserV5(Context context) {
        super(context);
        // The cast requires the application context to be an SSClientApp; any other Application
        // class makes the constructor throw ClassCastException. Both stores come from the same
        // application component.
        mTroubleshootSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideTroubleshootSettings();
        mApplicationDisruptionsSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideApplicationDisruptionsSettings();
    }

    /**
     * Handles the ApplicationDisruptionsSettings section, and by recursion a nested
     * NetworkSelection section. It converts and stores each known Key, then decides worker
     * scheduling from the stored values.
     */
    private void handleApplicationDisruptionsSettings(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");

        // The loop stops at the first END_TAG seen at this level. That is the section's own end
        // tag as long as every child handler reads its element through to its end tag; the next
        // line passes over text and other non-start events.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()) {
                case "Section": {
                    final String valueString = getAttributeValue(parser, "name");
                    // Enums.getIfPresent gives an absent Optional when the name matches no
                    // constant. orNull turns that into null, so an unknown section name is skipped
                    // with all its children.
                    final OpIntelSettingsKeys key = Enums.getIfPresent(OpIntelSettingsKeys.class, valueString).orNull();
                    if (key == null) {
                        skip(parser);
                        continue;
                    }
                    if (key == OpIntelSettingsKeys.NetworkSelection) {
                        // A nested NetworkSelection section is parsed by this same method and
                        // writes into the same store. Its own scheduling step at the end runs
                        // before the outer section's loop resumes.
                        handleApplicationDisruptionsSettings(parser);
                    } else {
                        skip(parser);
                    }
                    break;
                }
                case "Key": {
                    // The key's name is at index 0 of the returned array and its value at index 1.
                    final String[] keyValuePair = readKey(parser);
                    final String attrName = keyValuePair[0];
                    final String attrValue = keyValuePair[1];
                    Timber.d("attrName %s, attrValue %s", attrName, attrValue);

                    final OpIntelSettingsKeys attrKey = Enums.getIfPresent(OpIntelSettingsKeys.class, attrName).orNull();
                    // A Key whose name matches no OpIntelSettingsKeys constant is dropped without
                    // storing anything.
                    if (attrKey == null) continue;
                    switch (attrKey) {
                        case UploadEnabled:
                            // The second argument of stringToBoolean is the fallback passed in. It
                            // is false for UploadEnabled, dock, screen-off and WWAN data, but true
                            // for WiFi and Ethernet.
                            mApplicationDisruptionsSettings.put(IConstants.ApplicationDisruptionsKeys.UPLOAD_ENABLE, TypeConverters.stringToBoolean(attrValue, false));
                            break;
                        case LogFileCount:

                            // The fallback count is 3. The value is stored without the range check
                            // that handleAppSettings applies to its own limits.
                            mApplicationDisruptionsSettings.put(IConstants.ApplicationDisruptionsKeys.LOGFILE_COUNT, TypeConverters.stringToInt(attrValue, 3));
                            break;
                        case LogFileMaxSize:
                            // The fallback size is 100, and the value is stored as converted with
                            // no range check.
                            mApplicationDisruptionsSettings.put(IConstants.ApplicationDisruptionsKeys.LOGFILE_SIZE, TypeConverters.stringToInt(attrValue, 100));
                            break;
                        case FileUploadStartTime:
                            // Start and end times are stored as raw strings. They are checked by
                            // validatingTime only after the loop, so an ill-formed time is still
                            // stored.
                            mApplicationDisruptionsSettings.put(IConstants.ApplicationDisruptionsKeys.FILE_UPLOAD_START_TIME, attrValue);
                            break;
                        case FileUploadEndTime:
                            mApplicationDisruptionsSettings.put(IConstants.ApplicationDisruptionsKeys.FILE_UPLOAD_END_TIME, attrValue);
                            break;
                        case WiFi:
                            mApplicationDisruptionsSettings.put(IConstants.ApplicationDisruptionsKeys.WIFI, TypeConverters.stringToBoolean(attrValue, true));
                            break;
                        case Ethernet:
                            mApplicationDisruptionsSettings.put(IConstants.ApplicationDisruptionsKeys.ETHERNET, TypeConverters.stringToBoolean(attrValue, true));
                            break;
                        case CollectLogsOnDock:
                            mApplicationDisruptionsSettings.put(IConstants.ApplicationDisruptionsKeys.DOCK, TypeConverters.stringToBoolean(attrValue, false));
                            break;
                        case CollectLogsOnScreenOff:
                            mApplicationDisruptionsSettings.put(IConstants.ApplicationDisruptionsKeys.SLEEP_MODE, TypeConverters.stringToBoolean(attrValue, false));
                            break;
                        case WWANData:
                            mApplicationDisruptionsSettings.put(IConstants.ApplicationDisruptionsKeys.WWANData, TypeConverters.stringToBoolean(attrValue, false));
                            break;
                        default:
                            skip(parser);
                            break;

                    }
                    break;
                }
                default:
                    skip(parser);
                    break;
            }
        }

        // There are three outcomes. Upload enabled with two valid times starts both workers.
        // Upload disabled stops both. Upload enabled with either time invalid leaves the workers
        // untouched.
        final OpIntelWorkerFactory factory = new OpIntelWorkerFactory();
        if (mApplicationDisruptionsSettings.getBoolean(IConstants.ApplicationDisruptionsKeys.UPLOAD_ENABLE)) {
            // Starting the worker and process
            // Process should only start if the start and end time of log upload is valid
            if (validatingTime(mApplicationDisruptionsSettings.getString(IConstants.ApplicationDisruptionsKeys.FILE_UPLOAD_START_TIME)) && validatingTime(mApplicationDisruptionsSettings.getString(IConstants.ApplicationDisruptionsKeys.FILE_UPLOAD_END_TIME))) {
                // The disruption worker is requested with a 1-second delay and the log upload
                // worker with a 1-minute delay, both through the replace variant of the factory
                // call.
                factory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.APPLICATION_DISRUPTIONS_WORKER, 1L, TimeUnit.SECONDS);
                factory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.APPLICATION_DISRUPTIONS_LOG_UPLOAD_WORKER, 1L, TimeUnit.MINUTES);
            }
        } else {
            // When upload is disabled, both workers are stopped whatever the stored times are.
            factory.stopWorker(mContext, OpIntelWorkerTypes.APPLICATION_DISRUPTIONS_WORKER);
            factory.stopWorker(mContext, OpIntelWorkerTypes.APPLICATION_DISRUPTIONS_LOG_UPLOAD_WORKER);
        }
    }

    /**
     * Reads the TroubleshootingSettings section. Only the Url and Port keys are kept, both stored
     * as raw strings; nested elements are skipped whole.
     */
    private void handleFirewallUrls(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()) {

                case "Key": {
                    final String[] keyValuePair = readKey(parser);
                    final String attrName = keyValuePair[0];
                    final String attrValue = keyValuePair[1];
                    Timber.d("attrName %s, attrValue %s", attrName, attrValue);

                    final OpIntelSettingsKeys attrKey = Enums.getIfPresent(OpIntelSettingsKeys.class, attrName).orNull();
                    if (attrKey == null) continue;
                    switch (attrKey) {
                        case Url:
                            mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.FIREWALL_URL, attrValue);
                            break;
                        case Port:
                            mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.FIREWALL_PORT, attrValue);
                            break;
                        default:
                            break;

                    }
                    break;
                }
                default:
                    skip(parser);
                    break;
            }
        }
    }

    /**
     * Reads AbuseDetectionSettings into the app settings store. HighGSensorData becomes a boolean
     * with fallback false, and Models is stored as the raw string.
     */
    private void handleAbuseDetectionSettings(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()) {
                case "Section": {
                    final String valueString = getAttributeValue(parser, "name");
                    final OpIntelSettingsKeys key = Enums.getIfPresent(OpIntelSettingsKeys.class, valueString).orNull();
                    if (key == null) {
                        skip(parser);
                        continue;
                    }
                    if (key == OpIntelSettingsKeys.NetworkSelection) {
                        // A nested NetworkSelection section here is routed to
                        // handleApplicationDisruptionsSettings. Its values land in the disruption
                        // store, and that method's worker start/stop step runs as well.
                        handleApplicationDisruptionsSettings(parser);
                    } else {
                        skip(parser);
                    }
                    break;
                }
                case "Key": {
                    final String[] keyValuePair = readKey(parser);
                    final String attrName = keyValuePair[0];
                    final String attrValue = keyValuePair[1];
                    Timber.d("attrName %s, attrValue %s", attrName, attrValue);

                    final OpIntelSettingsKeys attrKey = Enums.getIfPresent(OpIntelSettingsKeys.class, attrName).orNull();
                    if (attrKey == null) continue;
                    switch (attrKey) {
                        case HighGSensorData:
                            mOpIntelAppSettings.putHighGSensorData_Enabled(TypeConverters.stringToBoolean(attrValue, false));
                            break;
                        case Models:
                            mOpIntelAppSettings.putModelNumber(attrValue);
                            break;
                        default:
                            skip(parser);
                            break;
                    }
                    break;
                }
                default:
                    skip(parser);
                    break;
            }
        }
    }

    /**
     * Reads the Commands section into the inherited mCommandsMap. Each Key named after an
     * OpIntelCommands constant is stored as a boolean with fallback false.
     */
    private void handleCommands(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()) {
                case "Key": {
                    final String[] keyValuePair = readKey(parser);
                    final String attrName = keyValuePair[0];
                    final String attrValue = keyValuePair[1];
                    Timber.d("attrName %s, attrValue %s", attrName, attrValue);

                    final OpIntelCommands attrKey = Enums.getIfPresent(OpIntelCommands.class, attrName).orNull();
                    if (attrKey == null) continue;
                    // A value that stringToBoolean cannot read as true gets the false fallback, so
                    // a listed command is stored as disabled.
                    final boolean value = TypeConverters.stringToBoolean(attrValue, false);
                    mCommandsMap.put(attrKey, value);
                    break;
                }
                default:
                    skip(parser);
                    break;
            }
        }

        // require throws XmlPullParserException if the parser is not on a Section end tag. A
        // malformed section therefore fails the whole parse instead of leaving the parser out of
        // step.
        parser.require(XmlPullParser.END_TAG, null, "Section");

        // The emptiness check looks at the whole map, not only at keys from this section. NoOp is
        // added only when the map holds no command at all, for example when the section has no
        // keys or only unknown names.
        if (mCommandsMap.size() == 0) {
            mCommandsMap.put(OpIntelCommands.NoOp, true);
        }
    }

    /**
     * Generic handler for the per-intel sections. Scalar Keys go into a fresh map of longs and the
     * TimeSeries/Metadata subsections into a fresh multimap; once the section ends, both are filed
     * under the section key passed in.
     */
    private void handleIntelSettings(final OpIntelSectionSettingsKeys section, final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");

        // New collections are made on each call, so each section starts empty, and a key missing
        // from the XML is missing from the map.
        final Map<OpIntelSettingsKeys, Long> settingsMap = new HashMap<>();
        final ArrayListMultimap<String, String> settingsMultiMap = ArrayListMultimap.create();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()) {
                case "Section": {
                    final String attrValue = getAttributeValue(parser, "name");
                    Timber.d("attrValue %s", attrValue);
                    // Only subsections named TimeSeries or Metadata are read. Other known or
                    // unknown names are skipped whole.
                    final OpIntelKnownAttrs knownAttr = Enums.getIfPresent(OpIntelKnownAttrs.class, attrValue).orNull();
                    if (knownAttr == null) {
                        skip(parser);
                        continue;
                    }
                    switch (knownAttr) {
                        case TimeSeries:
                        case Metadata:
                            // The multimap is keyed by the subsection's own name, so TimeSeries
                            // and Metadata lists stay apart. A repeated subsection appends its
                            // list to the earlier one.
                            settingsMultiMap.putAll(attrValue, makeList(parser));
                            break;
                        default:
                            skip(parser);
                            break;
                    }
                    break;
                }
                case "Key": {
                    final String[] keyValuePair = readKey(parser);
                    final String attrName = keyValuePair[0];
                    final String attrValue = keyValuePair[1];
                    Timber.d("attrName %s, attrValue %s", attrName, attrValue);
                    final OpIntelSettingsKeys settingsKey = Enums.getIfPresent(OpIntelSettingsKeys.class, attrName).orNull();
                    if (settingsKey == null) continue;
                    // Long.MAX_VALUE marks "no branch handled this key", so a recognized key that
                    // has no case here is never stored.
                    long value = Long.MAX_VALUE;
                    switch (settingsKey) {
                        case CollectInterval:
                        case UploadInterval:
                            // Interval strings go through normalizeInterval and then clampInterval
                            // from the base class, and the result is stored as a long.
                            value = clampInterval(normalizeInterval(attrValue));
                            break;
                        case CollectEnabled:
                        case UploadEnabled:
                        case CollectAsDelta:
                            // Flags are stored as ints widened to long, with 0 passed as the
                            // fallback. For example, "1" becomes 1L.
                            value = TypeConverters.stringToInt(attrValue, 0);
                            break;
                        default:
                            break;
                    }
                    if (value != Long.MAX_VALUE) {
                        settingsMap.put(settingsKey, value);
                    }
                    break;
                }
                default:
                    skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Section");

        // Both collections are passed on even when they are empty, so every handled section gets
        // an entry under its key.
        mOpIntelSectionSettings.putSettingsMap(section, settingsMap);
        mOpIntelSectionSettings.putSettingsMultiMap(section, settingsMultiMap);
    }

    /**
     * Reads the EventNames subsection. Each Key whose name is an IntelEventKeys constant becomes a
     * boolean event flag with fallback false; nested elements are skipped.
     */
    private void handleIntelEventsNames(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()) {
                case "Key": {
                    final String[] keyValuePair = readKey(parser);
                    final String attrName = keyValuePair[0];
                    final String attrValue = keyValuePair[1];
                    Timber.d("attrName %s, attrValue %s", attrName, attrValue);
                    final OpIntelEventSettings.IntelEventKeys attrKey = Enums.getIfPresent(OpIntelEventSettings.IntelEventKeys.class, attrName).orNull();
                    if (attrKey == null) continue;
                    final boolean value = TypeConverters.stringToBoolean(attrValue, false);
                    mOpIntelEventSettings.put(attrKey, value);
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
     * Reads IntelEvents. The EventNames subsection is handed to its own handler, and direct Keys
     * are looked up in OpIntelSettingsKeys and stored in the same event store as booleans.
     */
    private void handleIntelEvents(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()) {
                case "Section": {
                    final String attrValue = getAttributeValue(parser, "name");
                    // The subsection name is compared exactly, case included. Any other nested
                    // section is skipped whole.
                    if (attrValue.equals("EventNames")) {
                        handleIntelEventsNames(parser);
                    } else {
                        skip(parser);
                    }
                    break;
                }
                case "Key": {
                    final String[] keyValuePair = readKey(parser);
                    final String attrName = keyValuePair[0];
                    final String attrValue = keyValuePair[1];
                    Timber.d("attrName %s, attrValue %s", attrName, attrValue);
                    // Direct keys use OpIntelSettingsKeys, while EventNames entries use
                    // IntelEventKeys. Both end up in mOpIntelEventSettings through put overloads
                    // for the two key types.
                    final OpIntelSettingsKeys attrKey = Enums.getIfPresent(OpIntelSettingsKeys.class, attrName).orNull();
                    if (attrKey == null) continue;
                    final boolean value = TypeConverters.stringToBoolean(attrValue, false);
                    mOpIntelEventSettings.put(attrKey, value);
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
     * Reads AppSettings into mOpIntelAppSettings, converting and range-checking each value. Upload
     * locations are gathered locally and stored once, after the section's end tag is confirmed.
     */
    private void handleAppSettings(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");
        // UploadLocations is an inner class, so it needs an enclosing instance. A separate
        // OpIntelAppSettings is created only to host it, and the gathered locations object is what
        // gets stored.
        final OpIntelAppSettings.UploadLocations locations = new OpIntelAppSettings().new UploadLocations();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()) {

                case "Key": {
                    final String[] keyValuePair = readKey(parser);
                    final String attrName = keyValuePair[0];
                    final String attrValue = keyValuePair[1];
                    Timber.d("attrName %s, attrValue %s", attrName, attrValue);
                    final OpIntelAppSettingKeys attrKey = Enums.getIfPresent(OpIntelAppSettingKeys.class, attrName).orNull();
                    if (attrKey == null) continue;
                    switch (attrKey) {
                        //region Upload Locations

                        case AgentConnectDirect:
                            if (TypeConverters.stringToBoolean(attrValue, false)) {
                                // Each connect flag that reads as true adds one location, and a
                                // false or unreadable flag adds nothing. So both, one or neither
                                // location may end up stored.
                                locations.addLocation(OpIntelAppSettings.UploadLocation.SENTIENCE);
                            }
                            break;

                        case AgentConnectStagingHub:
                            if (TypeConverters.stringToBoolean(attrValue, false)) {
                                locations.addLocation(OpIntelAppSettings.UploadLocation.STAGING_HUB);
                            }
                            break;
                        //endregion

                        case AgentCollect:
                        case WiFi:
                        case Ethernet: {
                            final boolean value = TypeConverters.stringToBoolean(attrValue, false);
                            // These three keys share the generic put, keyed by the enum constant
                            // itself, with fallback false.
                            mOpIntelAppSettings.put(attrKey, value);
                            break;
                        }
                        case RequiresCharging: {
                            final boolean value = TypeConverters.stringToBoolean(attrValue, false);
                            mOpIntelAppSettings.putRequiresCharging(value);
                            break;
                        }
                        case AbuseNotification: {
                            final boolean value = TypeConverters.stringToBoolean(attrValue, false);
                            mOpIntelAppSettings.putAbuseNotification(value);
                            break;
                        }
                        case RemoteViewerConsent: {
                            final boolean value = TypeConverters.stringToBoolean(attrValue, false);
                            mOpIntelAppSettings.putRemoteViewerConsent(value);
                            break;
                        }
                        case WlanDiagnostics: {
                            final boolean value = TypeConverters.stringToBoolean(attrValue, false);
                            mOpIntelAppSettings.putWlanDiagnostics(value);
                            break;
                        }
                        case AgentAwake: {
                            final boolean value = TypeConverters.stringToBoolean(attrValue, false);
                            mOpIntelAppSettings.putAgentAwakeStatus(value);
                            break;
                        }
                        case RemoteViewerNotificationBeep: {
                            // The beep and version-check flags fall back to true, unlike the other
                            // flags in this section.
                            final boolean value = TypeConverters.stringToBoolean(attrValue, true);
                            mOpIntelAppSettings.putRemoteViewerNotificationBeep(value);
                            break;
                        }
                        case FotaVersionCheck: {
                            final boolean value = TypeConverters.stringToBoolean(attrValue, true);
                            mOpIntelAppSettings.putFotaVersionCheck(value);
                            break;
                        }
                        case WWANData: {
                            // We change data type before putting value
                            mOpIntelAppSettings.changeWWANDataType(5);
                            // The value 2 is used when parsing throws. An integer outside the
                            // Disabled..Full range is replaced by Full's value instead, so "99"
                            // maps to Full while "x" maps to 2.
                            int wwanDataInt = 2;
                            try {
                                // Check the validity of the input
                                wwanDataInt = Integer.parseInt(attrValue);
                                if (wwanDataInt < OpIntelAppSettings.WWANData.Disabled.getValue() || wwanDataInt > OpIntelAppSettings.WWANData.Full.getValue()) {
                                    wwanDataInt = OpIntelAppSettings.WWANData.Full.getValue();
                                }
                            } catch (NumberFormatException e) {
                                Timber.e(e);
                                wwanDataInt = 2;
                            }
                            // Put the System constant as value
                            OpIntelAppSettings.WWANData wwanData = OpIntelAppSettings.WWANData.valueOf(wwanDataInt);
                            // The checked integer is turned back into a WWANData constant by
                            // valueOf before it is stored.
                            mOpIntelAppSettings.putWWANData(wwanData);
                            break;
                        }
                        case BatteryCutoff: {
                            // The battery cutoff must be 0..100 inclusive, and both unreadable and
                            // out-of-range input end at 30. For example, "150" gives 30, "abc"
                            // gives 30 and "0" stays 0.
                            int batteryCutOff = 30;
                            try {
                                batteryCutOff = Integer.parseInt(attrValue);
                            } catch (NumberFormatException e) {
                                // Ignore
                            }
                            // Validate the value
                            if (batteryCutOff < 0 || batteryCutOff > 100) {
                                batteryCutOff = 30;
                            }
                            Timber.d("batteryCutOff %d", batteryCutOff);
                            mOpIntelAppSettings.putBatteryCutoff(batteryCutOff);
                            break;
                        }
                        case OfflineDataPointWatermark: {
                            // The watermark range is 0..50 inclusive with fallback 25. For
                            // example, "60" gives 25, while "50" and "0" are kept.
                            int offlineDataPointWatermark = TypeConverters.stringToInt(attrValue, 25);
                            // Validate the value to the schema policy
                            if (offlineDataPointWatermark < 0 || offlineDataPointWatermark > 50) {
                                offlineDataPointWatermark = 25;
                            }
                            Timber.d("offlineDataPointWatermark %d", offlineDataPointWatermark);
                            mOpIntelAppSettings.putOfflineDataPointWatermark(offlineDataPointWatermark);
                            break;
                        }
                        case HeartBeat: {
                            // The heartbeat is read in seconds and must be 30..7200. For example,
                            // "60" is stored as 60000, and "10" falls back to 120 and is stored as
                            // 120000; the largest value, 7,200,000, fits easily in an int.
                            int heartbeat = 120;
                            try {
                                heartbeat = TypeConverters.stringToInt(attrValue, 120);
                            } catch (NumberFormatException e) {
                                // Ignore
                            }
                            // Validate the value
                            if (heartbeat < 30 || heartbeat > 7200) {
                                heartbeat = 120;
                            }
                            // Convert the heartbeat to milliseconds
                            heartbeat = heartbeat * 1000;
                            Timber.d("heartbeat %d", heartbeat);
                            mOpIntelAppSettings.putHeartBeat(heartbeat);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    skip(parser);
                    break;
            }
        }
        // The end tag is confirmed before locations are stored, so a malformed section throws
        // before putUploadTo runs.
        parser.require(XmlPullParser.END_TAG, null, "Section");
        // Do some post processing with parsed values.
        mOpIntelAppSettings.putUploadTo(locations);
    }

    /**
     * Entry point. It initializes the three stores, then steps through every event until
     * END_DOCUMENT and sends named Section start tags to their handlers.
     */
    @Override
    public void readConfigDoc(final XmlPullParser parser) throws IOException, XmlPullParserException {
        Timber.d("start");

        // Initialize application settings
        mOpIntelAppSettings.initialize();
        // Initialize Section settings
        mOpIntelSectionSettings.initialize();
        //  Initialize intel settings
        mOpIntelEventSettings.initialize();

        // tagKind first holds the tag name's hash code, then a small code: 0 for Section, 1 for
        // Key, -1 for anything else.
        int tagKind;

        // Starts from the parser's current event, so the first tag is examined even if the caller
        // has already advanced the parser onto it.
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {
                case XmlPullParser.START_TAG: {
                    final String attrValue = getAttributeValue(parser, "name");
                    // Only start tags with a non-empty name attribute are considered.
                    // TextUtils.isEmpty returns true for null as well as for an empty string.
                    if (!TextUtils.isEmpty(attrValue)) {
                        Timber.d("attrValue %s", attrValue);

                        final OpIntelSectionSettingsKeys sectionKey;
                        if (attrValue.equals("GyroscopeIntel")) {
                            // The config may spell this section with a lowercase 's'.
                            sectionKey = Enums.getIfPresent(OpIntelSectionSettingsKeys.class, OpIntelSectionSettingsKeys.GyroScopeIntel.name()).orNull();
                        } else {
                            // Any other name must match an OpIntelSectionSettingsKeys constant
                            // exactly, case included.
                            sectionKey = Enums.getIfPresent(OpIntelSectionSettingsKeys.class, attrValue).orNull();
                        }

                        // An unknown named element is skipped together with all its children.
                        if (sectionKey == null) {
                            Timber.d("attrValue %s not in enum", attrValue);
                            skip(parser);
                            // Re-examine the current event without advancing the parser.
                            continue;
                        }

                        // Each hash case is confirmed with equals, so a different name that shares
                        // a hash still ends up as -1.
                        tagKind = parser.getName().hashCode();
                        switch (tagKind) {
                            case -660072763:
                                if (parser.getName().equals("Section")) {
                                    tagKind = 0;
                                } else {
                                    tagKind = -1;
                                }
                                break;

                            case 75327:
                                if (parser.getName().equals("Key")) {
                                    tagKind = 1;
                                } else {
                                    tagKind = -1;
                                }
                                break;

                            default:
                                tagKind = -1;
                                break;
                        }

                        // Only tagKind 0, a Section element, is dispatched. Named Key elements at
                        // this level do nothing here, and the loop steps past them.
                        switch (tagKind) {
                            case 0:
                                switch (sectionKey) {
                                    // Entry keys.
                                    case AppSettings:
                                        handleAppSettings(parser);
                                        break;
                                    case IntelEvents:
                                        handleIntelEvents(parser);
                                        break;
                                    case CollectIntelSettings:
                                    // These container sections are not consumed. The loop's next()
                                    // walks into their children, so each nested named section is
                                    // dispatched by this same switch.
                                    case BatteryIntelSettings:
                                    case SensorIntelSettings:
                                        // We are leaving things flat for now.
                                        break;
                                    case WiFiIntelSettings:
                                        // Each intel section passes its own key, so
                                        // handleIntelSettings files its collected settings under
                                        // that section.
                                        handleIntelSettings(OpIntelSectionSettingsKeys.WiFiIntelSettings, parser);
                                        break;
                                    case AccessPointIntel:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.AccessPointIntel, parser);
                                        break;
                                    case AdapterIntel:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.AdapterIntel, parser);
                                        break;

                                    case AssociationIntel:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.AssociationIntel, parser);
                                        break;
                                    case BackupBatteryIntel:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.BackupBatteryIntel, parser);
                                        break;
                                    case BatteryIntel:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.BatteryIntel, parser);
                                        break;
                                    case BatteryGaugeIntel:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.BatteryGaugeIntel, parser);
                                        break;
                                    case AbuseIntelSettings:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.AbuseIntelSettings, parser);
                                        break;
                                    case WWANIntelSettings:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.WWANIntelSettings, parser);
                                        break;
                                    case BarcodeScannerIntelSettings:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.BarcodeScannerIntelSettings, parser);
                                        break;
                                    case CoreIntelSettings:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.CoreIntelSettings, parser);
                                        break;

                                    case AccelerometerIntel:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.AccelerometerIntel, parser);
                                        break;
                                    case GyroScopeIntel:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.GyroScopeIntel, parser);
                                        break;
                                    case MagneticFieldIntel:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.MagneticFieldIntel, parser);
                                        break;
                                    case PressureSensorIntel:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.PressureSensorIntel, parser);
                                        break;
                                    case AmbientLightIntel:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.AmbientLightIntel, parser);
                                        break;
                                    case AmbientTemperatureIntel:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.AmbientTemperatureIntel, parser);
                                        break;
                                    case ProximitySensorIntel:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.ProximitySensorIntel, parser);
                                        break;


                                    case ApplicationIntelSettings:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.ApplicationIntelSettings, parser);
                                        break;
                                    case LocationIntelSettings:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.LocationIntelSettings, parser);
                                        break;
                                    case MainSysInfoIntelSettings:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.MainSysInfoIntelSettings, parser);
                                        break;

                                    case Commands:
                                        // Commands, troubleshooting, disruption, alias and
                                        // abuse-detection sections each have a dedicated handler,
                                        // because their keys go to stores other than the section
                                        // settings.
                                        handleCommands(parser);
                                        break;

                                    case TroubleshootingSettings:
                                        handleFirewallUrls(parser);
                                        break;

                                    case ApplicationDisruptionsSettings:
                                        handleApplicationDisruptionsSettings(parser);
                                        break;
                                    case AliasSettings:
                                        handleAliasSettings(parser);
                                        break;
                                    case BatteryDischargeRateSettings:
                                        handleIntelSettings(OpIntelSectionSettingsKeys.BatteryDischargeRateSettings, parser);
                                        break;
                                    case AbuseDetectionSettings:
                                        handleAbuseDetectionSettings(parser);
                                        break;

                                    // A known section key with no case above is skipped together
                                    // with its children.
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
                }
                default:
                    break;
            }
            // Handlers return on their section's end tag, so this advance moves past it to the
            // next event.
            event = parser.next();
        }
    }

    /**
     * Accepts only "HH:MM:SS" with exactly two digits per part, hours below 24 and minutes and
     * seconds below 60. For example, "08:30:00" passes, while "24:00:00", "8:30:00" and "08:30"
     * fail.
     */
    private boolean validatingTime(String time) {
        String[] split = time.split(":");
            if (split.length != 3) return false;
            for (int i = 0; i < split.length; i++) {
                // The length and digit checks run before parseInt, so parseInt only ever sees two
                // plain digits and cannot throw here.
                if (split[i].length() != 2) return false;
                // check for invalid strings
                if (!split[i].matches("[0-9]+")) return false;
                // check the value range of hours, minutes and seconds
                int value = Integer.parseInt(split[i]);
                if (i == 0 && (value >= 24)) return false;
                if ((i == 1 || i == 2) && (value >= 60)) return false;
            }
        Timber.d("Validation success");
        return true;
    }

    /**
     * Reads AliasSettings into the app settings store. AliasSync becomes a boolean with fallback
     * false, and AliasPath is stored as the raw string.
     */
    private void handleAliasSettings(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Section");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()) {

                case "Key": {

                    final String[] keyValuePair = readKey(parser);
                    final String attrName = keyValuePair[0];
                    final String attrValue = keyValuePair[1];
                    Timber.d("attrName %s, attrValue %s", attrName, attrValue);

                    final OpIntelSettingsKeys attrKey = Enums.getIfPresent(OpIntelSettingsKeys.class, attrName).orNull();
                    // An alias key whose name matches no OpIntelSettingsKeys constant is ignored
                    // without being stored.
                    if (attrKey == null) continue;
                    switch (attrKey) {
                        case AliasSync:
                            mOpIntelAppSettings.putAliasSync(TypeConverters.stringToBoolean(attrValue, false));
                            break;
                        case AliasPath:
                            mOpIntelAppSettings.putAliasPath(attrValue);
                            break;
                        default:
                            skip(parser);
                            break;
                    }
                    break;
                }
                default:
                    skip(parser);
                    break;
            }

        }
    }
}
