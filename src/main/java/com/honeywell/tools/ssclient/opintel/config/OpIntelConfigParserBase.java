/*
 * Normalizes the app, event and per-section settings read from an operational-intel XML config so
 * that they fit the schema version that was parsed, then forces the upload and transport settings
 * into a consistent state. The abstract readConfigDoc walks the document, and makeList,
 * normalizeInterval and clampInterval are parsing helpers for it. normalizeAppSettings expects the
 * three protected settings objects to be populated already. It picks a version-specific
 * normalizer, runs overrideSettings on the result and can dump the final settings to a text file.
 * Every normalizer and overrideSettings mutate those same objects in place, and overrideSettings
 * depends on the AgentCollect value the normalizer has just written.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.cloudkeys.CloudKeysUtils;
import com.honeywell.tools.ssclient.opintel.config.base.ConfigParserBase;
import com.honeywell.tools.ssclient.opintel.domain.PruneDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.helpers.TypeConverters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * Holds the settings objects shared by the parsing helpers and the normalization pipeline; it is
 * abstract because readConfigDoc is left to subclasses.
 */
public abstract class OpIntelConfigParserBase extends ConfigParserBase {

    /**
     * Spelled with a lowercase 's' in 'scope', unlike the GyroScopeIntel section key used in the
     * switches below.
     */
    protected static final String GYROSCOPE_MISMATCHED_VALUE = "GyroscopeIntel";
    /**
     * Interval bounds in minutes: 15 is both the lower clamp and the rounding step of
     * clampInterval, 1440 (one day) is the upper clamp, and 720 is the fallback handed to the
     * string conversion in normalizeInterval.
     */
    private static final int MIN_INTERVAL = 15;
    private static final int MAX_INTERVAL = 1440;
    private static final int DEFAULT_INTERVAL = 720;

    protected final Context mContext;
    /**
     * None of the three settings objects is created here; the normalize and override methods
     * dereference all of them, so they must be assigned before normalizeAppSettings is called.
     */
    protected OpIntelAppSettings mOpIntelAppSettings;
    protected OpIntelSectionSettings mOpIntelSectionSettings;
    protected OpIntelEventSettings mOpIntelEventSettings;

    /**
     * Returned as-is by getCommandsMap, so callers see and can change this same instance.
     */
    protected Map<OpIntelCommands, Boolean> mCommandsMap = new HashMap<>();
    /**
     * Used only by overrideSettings to prune stored data points on a background thread; nothing in
     * this class assigns it, so it must be supplied before overrideSettings runs, for example
     * through the component injection in the constructor.
     */
    protected PruneDataPointsUseCase mPruneDataPointsUseCase;

    /**
     * Declared checked exceptions from the XML walk propagate to the caller unchanged.
     */
    public abstract void readConfigDoc(final XmlPullParser parser)
            throws IOException, XmlPullParserException;

    /**
     * Package-private, so only subclasses in this package can create a parser.
     */
    OpIntelConfigParserBase(final Context context) {

        // The application context is cast to SSClientApp, so a context belonging to any other
        // Application class fails with ClassCastException; injection runs before mContext is
        // assigned.
        SSClientApp app = (SSClientApp) context.getApplicationContext();
        app.getApplicationComponent().inject(this);

        mContext = context;
    }

    public Map<OpIntelCommands, Boolean> getCommandsMap() {
        return mCommandsMap;
    }

    /**
     * Collects the first value returned by readKey for each Key child of the current element, in
     * document order, and skips any other child element; expects the parser to sit on the list's
     * start tag and returns an empty list when there are no Key children.
     */
    protected List<String> makeList(final XmlPullParser parser)
            throws IOException, XmlPullParserException {

        List<String> strings = new ArrayList<>();
        // The loop ends at the first END_TAG that next() reports, so readKey and skip have to
        // consume each child's own end tag for the loop to stop at the list's closing tag rather
        // than at a child's.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text, whitespace and other non-start events between children are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Key")) {
                String[] attribute = readKey(parser);
                strings.add(attribute[0]);
            } else {
                skip(parser);
            }
        }
        return strings;
    }

    /**
     * Rounds a minute count to the nearest multiple of MIN_INTERVAL and returns it in
     * milliseconds; remainders up to 7 round down and 8 to 14 round up, since MIN_INTERVAL / 2 is
     * integer 7.
     */
    protected long clampInterval(final int minutes) {

        // clamp interval to be a multiple of MIN_INTERVAL but
        // round value to nearest MIN_INTERVAL
        long minutesRemainder = minutes % MIN_INTERVAL;
        // Example: 23 minutes gives remainder 8, which exceeds 7, so 23 + 15 = 38 and 38 - 8 = 30
        // minutes, returned as 1800000 ms; 22 gives remainder 7, so 22 - 7 = 15 minutes, or 900000
        // ms.
        long minutesMod =
                minutesRemainder > MIN_INTERVAL / 2 ? (long) minutes + MIN_INTERVAL : minutes;
        // Only rounding happens here, no min/max bounds; for negative input Java's remainder is
        // zero or negative, so -20 has remainder -5 and becomes -15.
        long intervalInMin = minutesMod - minutesRemainder;
        return TimeUnit.MINUTES.toMillis(intervalInMin);
    }

    /**
     * Returns a minute count bounded to [15, 1440]; null yields MIN_INTERVAL (15), not
     * DEFAULT_INTERVAL, and the result is not rounded to a multiple of 15.
     */
    protected int normalizeInterval(final String intervalText) {

        if (intervalText == null) {
            return MIN_INTERVAL;
        }

        int minutes = 0;
        // DEFAULT_INTERVAL (720) is passed as the converter's fallback value.
        int interval = TypeConverters.stringToInt(intervalText, DEFAULT_INTERVAL);

        // Examples: "5" becomes 15, "2000" becomes 1440, "60" stays 60.
        if (interval < MIN_INTERVAL) {
            minutes = MIN_INTERVAL;
        } else if (interval > MAX_INTERVAL) {
            minutes = MAX_INTERVAL;

        } else {
            minutes = interval;
        }
        return minutes;
    }

    /**
     * Runs the normalizer matching the config's schema version, then overrideSettings, and
     * optionally writes the resulting settings to a file; versions outside 1 to 6 leave the
     * settings untouched but still reach the file-writing step.
     */
    protected void normalizeAppSettings(
            final Context context,
            final int xmlVersion,
            final String outputFilename
    ) {

        Timber.d("normalizeAppSettings");
        boolean normalize = true;

        // Versions 1 to 3 share one normalizer that branches on xmlVersion internally; 4 and 5
        // share one that has no version checks.
        switch (xmlVersion) {
            case 1:
            case 2:
            case 3:
                normalizeV3OrEarlier(context, xmlVersion);
                break;
            case 4:
            case 5:
                normalizeV4AndV5(context);
                break;
            case 6:
                normalizeV6(context);
                break;
            default:
                normalize = false;
                break;
        }

        // overrideSettings must follow normalization because it reads the AgentCollect flag the
        // normalizer has just recomputed; the toString logs assume all three settings objects are
        // non-null.
        if (normalize) {
            overrideSettings(xmlVersion);
            Timber.d("%s", mOpIntelAppSettings.toString());
            Timber.d("%s", mOpIntelEventSettings.toString());
            Timber.d("%s", mOpIntelSectionSettings.toString());
            Timber.d("end");
        }

        // write the resulting settings to a test results file when a name is given
        if (TextUtils.isEmpty(outputFilename)) {
            return;
        }
        // Results go to an OpIntelConfigTestResults folder under the app's external files
        // directory, created on first use.
        File externalFilesDir = mContext.getExternalFilesDir("");
        File dir = new File(externalFilesDir, "OpIntelConfigTestResults");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // For an outputFilename of "cfg" the file is OpIntelConfigTestResults/cfg_Results.txt; an
        // earlier file of that name is deleted so each run starts from a new file.
        final String file = outputFilename + "_" + "Results" + ".txt";
        File outFile = new File(dir, file);
        if (outFile.exists()) {
            outFile.delete();
        }
        // The three toFile calls write to one stream in the order app, event, section; an
        // IOException from opening or writing is logged rather than thrown.
        try {
            FileOutputStream outputStream = new FileOutputStream(outFile);
            mOpIntelAppSettings.toFile(outputStream);
            mOpIntelEventSettings.toFile(outputStream);
            mOpIntelSectionSettings.toFile(outputStream);
            outputStream.close();
        } catch (IOException e) {
            Timber.e(e, "unable to write results file %s", outFile);
        }
    }

    /**
     * Upgrades version 1 to 3 settings: adds the app and event keys each version lacks, drops the
     * SENTIENCE upload target when cloud keys are absent, fills every section's settings map,
     * keeps upload off wherever collect is off, and sets AgentCollect from whether any section
     * still collects.
     */
    private void normalizeV3OrEarlier(final Context context, final int xmlVersion) {

        Timber.d("normalizeV3OrEarlier");
        boolean dirty;

        // add Metered and Unmetered app settings
        if (xmlVersion == 1) {
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.Metered, false);
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.Unmetered, false);
            // add BatteryCharging
            mOpIntelEventSettings.put(OpIntelEventSettings.IntelEventKeys.BatteryCharging, true);
        }

        // Version 2 files get WiFi, Ethernet and WWANData as booleans set to false;
        // overrideWWANData has no case for version 2, so this is the only place WWANData is
        // written for it.
        if (xmlVersion == 2) {
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.WiFi, false);
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.Ethernet, false);
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.WWANData, false);
        }

        // Version 3 gets the same Metered/Unmetered defaults as version 1 plus event-level
        // CollectAsDelta and WiFiRoaming, both false.
        if (xmlVersion == 3) {
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.Metered, false);
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.Unmetered, false);
            mOpIntelEventSettings.put(OpIntelSettingsKeys.CollectAsDelta, false);
            mOpIntelEventSettings.put(OpIntelEventSettings.InternalEventKeys.WiFiRoaming, false);
        }

        // A new CloudKeysUtils is built on each call to test for the secure key files; when they
        // are missing only SENTIENCE is removed from the current upload set, which is then written
        // back.
        if (!new CloudKeysUtils(context.getApplicationContext()).secureFilesExistsInSecureFolder()) {
            // remove Sentience upload location if keys are missing
            OpIntelAppSettings.UploadLocations uploadLocations = mOpIntelAppSettings.getUploadTo();
            uploadLocations.removeLocation(OpIntelAppSettings.UploadLocation.SENTIENCE);
            mOpIntelAppSettings.putUploadTo(uploadLocations);
        }

        // check each section's settings
        for (OpIntelSectionSettingsKeys sectionKey : OpIntelSectionSettingsKeys.values()) {
            // shouldSkipKey filters out seven keys such as None, AppSettings and Commands;
            // IntelEvents is not among them, so it is normalized here.
            if (shouldSkipKey(sectionKey)) {
                continue;
            }
            // dirty tracks whether this section's map changed, so putSettingsMap is called only
            // for sections that were modified.
            dirty = false;

            Map<OpIntelSettingsKeys, Long> memberMap =
                    mOpIntelSectionSettings.getSettingsMap(sectionKey);

            // skip section if it does not have any settings
            if (memberMap.size() == 0) {
                continue;
            }

            // add CollectAsDelta to version 1 xml files
            if (xmlVersion == 1) {
                memberMap.put(OpIntelSettingsKeys.CollectAsDelta, (long) 0);
                dirty = true;
            }

            // sensor sections do not collect as delta in version 2 and 3
            if (xmlVersion == 2 || xmlVersion == 3) {
                // The listed sensor-type sections are forced to CollectAsDelta 0 on every load of
                // a version 2 or 3 file, even when the file set it.
                switch (sectionKey) {
                    case AbuseIntelSettings:
                    case AccelerometerIntel:
                    case GyroScopeIntel:
                    case MagneticFieldIntel:
                    case PressureSensorIntel:
                    case AmbientLightIntel:
                    case AmbientTemperatureIntel:
                    case ProximitySensorIntel:
                        memberMap.put(OpIntelSettingsKeys.CollectAsDelta, (long) 0);
                        dirty = true;
                        break;
                    default:
                        break;
                }

            }

            // add missing members, except the upload routing ones
            for (OpIntelSettingsKeys settingKey : OpIntelSettingsKeys.values()) {

                // Example: a section whose file omits CollectEnabled gets 0 here, and the
                // collect-off check below then also sets its UploadEnabled to 0.
                switch (settingKey) {
                    case Direct:
                    case StagingHub:
                    case Foghorn:
                        break;
                    default:
                        if (!memberMap.containsKey(settingKey)) {
                            memberMap.put(settingKey, (long) 0);
                            dirty = true;
                        }
                        break;
                    }
            }
            // if a section's collect is off, then make sure its upload is also off.
            Long collectEnabled = memberMap.get(OpIntelSettingsKeys.CollectEnabled);
            // The null test matters only if the map holds a null value, since the fill loop above
            // has already added CollectEnabled when it was absent.
            if (collectEnabled == null || collectEnabled == 0) {
                Timber.d("section %s not collecting", sectionKey);
                memberMap.put(OpIntelSettingsKeys.UploadEnabled, (long) 0);
                dirty = true;
            }

            if (dirty) {
                mOpIntelSectionSettings.putSettingsMap(sectionKey, memberMap);
            }
        }

        // if none of the sections are collecting, then disable mOpIntelAppSettings AgentCollect
        boolean anySectionCollecting = isAnySectionCollecting();
        if (!anySectionCollecting) {
            Timber.d("all sections not collecting");
        }
        // AgentCollect is overwritten whatever the file said, so a config that enables it with no
        // collecting section ends up false.
        mOpIntelAppSettings.put(OpIntelAppSettingKeys.AgentCollect, anySectionCollecting);
    }

    /**
     * Same section pass as for versions 1 to 3, except that the sensor sections always get
     * CollectAsDelta 0 and the app and event defaults are applied unconditionally after the loop
     * rather than per version.
     */
    private void normalizeV4AndV5(final Context context) {

        Timber.d("normalizeV4AndV5");
        boolean dirty;

        if (!new CloudKeysUtils(context.getApplicationContext()).secureFilesExistsInSecureFolder()) {
            // remove Sentience upload location if keys are missing
            OpIntelAppSettings.UploadLocations uploadLocations = mOpIntelAppSettings.getUploadTo();
            uploadLocations.removeLocation(OpIntelAppSettings.UploadLocation.SENTIENCE);
            mOpIntelAppSettings.putUploadTo(uploadLocations);
        }

        // check each section's settings
        for (OpIntelSectionSettingsKeys sectionKey : OpIntelSectionSettingsKeys.values()) {
            if (shouldSkipKey(sectionKey)
            ) {
                continue;
            }
            dirty = false;

            Map<OpIntelSettingsKeys, Long> memberMap =
                    mOpIntelSectionSettings.getSettingsMap(sectionKey);

            // skip section if it does not have any settings
            if (memberMap.size() == 0) {
                continue;
            }

            // add CollectAsDelta to some sections
            switch (sectionKey) {
                case AbuseIntelSettings:
                case AccelerometerIntel:
                case GyroScopeIntel:
                case MagneticFieldIntel:
                case PressureSensorIntel:
                case AmbientLightIntel:
                case AmbientTemperatureIntel:
                case ProximitySensorIntel:
                    memberMap.put(OpIntelSettingsKeys.CollectAsDelta, (long) 0);
                    dirty = true;
                    break;
                default:
                    break;
            }

            // add missing members, except the upload routing ones
            for (OpIntelSettingsKeys settingKey : OpIntelSettingsKeys.values()) {

                switch (settingKey) {
                    case Direct:
                    case StagingHub:
                    case Foghorn:
                        break;
                    default:
                        if (!memberMap.containsKey(settingKey)) {
                            memberMap.put(settingKey, (long) 0);
                            dirty = true;
                        }
                        break;
                }
            }

            // if a section's collect is off, then make sure its upload is also off.
            Long collectEnabled = memberMap.get(OpIntelSettingsKeys.CollectEnabled);
            if (collectEnabled == null || collectEnabled == 0) {
                Timber.d("section %s not collecting", sectionKey);
                memberMap.put(OpIntelSettingsKeys.UploadEnabled, (long) 0);
                dirty = true;
            }

            if (dirty) {
                mOpIntelSectionSettings.putSettingsMap(sectionKey, memberMap);
            }

        }

        // Metered and Unmetered are reset to false for every version 4 or 5 file, whatever it
        // contained.
        mOpIntelAppSettings.put(OpIntelAppSettingKeys.Metered, false);
        mOpIntelAppSettings.put(OpIntelAppSettingKeys.Unmetered, false);

        // if at least one section is collecting then enable AgentCollect
        mOpIntelEventSettings.put(OpIntelSettingsKeys.CollectAsDelta, false);
        mOpIntelEventSettings.put(OpIntelEventSettings.InternalEventKeys.WiFiRoaming, false);

        // Evaluated only after every section map has been written back, because it reads them
        // again through getSettingsMap.
        boolean anySectionCollecting = isAnySectionCollecting();
        if (!anySectionCollecting) {
            Timber.d("all sections not collecting");
        }
        mOpIntelAppSettings.put(OpIntelAppSettingKeys.AgentCollect, anySectionCollecting);
    }

    /**
     * Like the version 4 and 5 pass, but first checks whether the agent has any connection path;
     * if both staging hub and direct connect are off, collection and all transports are forced
     * off.
     */
    private void normalizeV6(final Context context) {

        Timber.d("normalizeV6");

        if (!new CloudKeysUtils(context.getApplicationContext()).secureFilesExistsInSecureFolder()) {

            // remove Sentience upload location if secure folder keys are missing
            OpIntelAppSettings.UploadLocations uploadLocations = mOpIntelAppSettings.getUploadTo();
            uploadLocations.removeLocation(OpIntelAppSettings.UploadLocation.SENTIENCE);
            mOpIntelAppSettings.putUploadTo(uploadLocations);
        }

        // determine if staging hub connect is off and direct agent connect is disabled
        // if true then set compliant settings to false
        boolean hasDirectConnectStagingHub = mOpIntelAppSettings.getAgentConnectStagingHub();
        boolean compliantAgentOff = false;
        OpIntelAppSettings.AgentConnectDirect agentConnectDirect =
                mOpIntelAppSettings.getAgentConnectDirect();
        // Example: staging hub false and AgentConnectDirect Disabled switch compliantAgentOff on;
        // any other direct value, or staging hub true, leaves the file's settings in place.
        if (!hasDirectConnectStagingHub &&
                agentConnectDirect == OpIntelAppSettings.AgentConnectDirect.Disabled) {

            compliantAgentOff = true;
            // This AgentCollect value is provisional; it is recomputed from the sections at the
            // end of the method.
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.AgentCollect, false);
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.WiFi, false);
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.Ethernet, false);
            mOpIntelAppSettings.putWWANData(OpIntelAppSettings.WWANData.Disabled);
        }

        for (OpIntelSectionSettingsKeys sectionKey : OpIntelSectionSettingsKeys.values()) {

            if (shouldSkipKey(sectionKey)) {
                continue;
            }

            Map<OpIntelSettingsKeys, Long> memberMap =
                    mOpIntelSectionSettings.getSettingsMap(sectionKey);

            // skip section if it does not have any settings
            if (memberMap.size() == 0) {
                continue;
            }

            boolean dirty = false;

            // add CollectAsDelta to some sections
            switch (sectionKey) {
                case AbuseIntelSettings:
                case AccelerometerIntel:
                case GyroScopeIntel:
                case MagneticFieldIntel:
                case PressureSensorIntel:
                case AmbientLightIntel:
                case AmbientTemperatureIntel:
                case ProximitySensorIntel:
                    memberMap.put(OpIntelSettingsKeys.CollectAsDelta, (long) 0);
                    dirty = true;
                    break;
                default:
                    break;
            }

            // Zeroing CollectEnabled before the collect-off check makes that check zero
            // UploadEnabled too, and the final isAnySectionCollecting pass then sees every
            // processed section as not collecting, so AgentCollect stays false.
            if (compliantAgentOff) {
                memberMap.put(OpIntelSettingsKeys.CollectEnabled, (long) 0);
                dirty = true;
            }

            // add missing members, except the upload routing ones
            for (OpIntelSettingsKeys settingKey : OpIntelSettingsKeys.values()) {

                switch (settingKey) {
                    case Direct:
                    case StagingHub:
                    case Foghorn:
                        break;
                    default:
                        if (!memberMap.containsKey(settingKey)) {
                            memberMap.put(settingKey, (long) 0);
                            dirty = true;
                        }
                        break;
                }
            }

            // if a section's collect is off, then make sure its upload is also off.
            Long collectEnabled = memberMap.get(OpIntelSettingsKeys.CollectEnabled);
            if (collectEnabled == null || collectEnabled == 0) {
                Timber.d("section %s not collecting", sectionKey);
                memberMap.put(OpIntelSettingsKeys.UploadEnabled, (long) 0);
                dirty = true;
            }

            if (dirty) {
                mOpIntelSectionSettings.putSettingsMap(sectionKey, memberMap);
            }
        }

        mOpIntelAppSettings.put(OpIntelAppSettingKeys.Metered, false);
        mOpIntelAppSettings.put(OpIntelAppSettingKeys.Unmetered, false);

        // if at least one section is collecting then enable AgentCollect
        mOpIntelEventSettings.put(OpIntelSettingsKeys.CollectAsDelta, false);
        mOpIntelEventSettings.put(OpIntelEventSettings.InternalEventKeys.WiFiRoaming, false);

        boolean anySectionCollecting = isAnySectionCollecting();
        if (!anySectionCollecting) {
            Timber.d("all sections not collecting");
        }
        mOpIntelAppSettings.put(OpIntelAppSettingKeys.AgentCollect, anySectionCollecting);
    }

    /**
     * Rebuilds settings so that each section collects exactly when it names an upload route, then
     * derives the app-level connection flags and the upload set from those routes.
     */
    private void normalizeV7(final Context context) {

        Timber.d("normalizeV7");

        if (!new CloudKeysUtils(context.getApplicationContext()).secureFilesExistsInSecureFolder()) {

            // remove Sentience upload location if secure folder keys are missing
            OpIntelAppSettings.UploadLocations uploadLocations = mOpIntelAppSettings.getUploadTo();
            uploadLocations.removeLocation(OpIntelAppSettings.UploadLocation.SENTIENCE);
            mOpIntelAppSettings.putUploadTo(uploadLocations);
        }

        for (OpIntelSectionSettingsKeys sectionKey : OpIntelSectionSettingsKeys.values()) {

            if (shouldSkipKey(sectionKey)) {
                continue;
            }

            Map<OpIntelSettingsKeys, Long> memberMap =
                    mOpIntelSectionSettings.getSettingsMap(sectionKey);

            // skip section if it does not have any settings
            if (memberMap.size() == 0) {
                continue;
            }

            // add CollectAsDelta to some sections
            switch (sectionKey) {
                case AbuseIntelSettings:
                case AccelerometerIntel:
                case GyroScopeIntel:
                case MagneticFieldIntel:
                case PressureSensorIntel:
                case AmbientLightIntel:
                case AmbientTemperatureIntel:
                case ProximitySensorIntel:
                    memberMap.put(OpIntelSettingsKeys.CollectAsDelta, (long) 0);
                    break;
                default:
                    break;
            }

            // reset collect interval and set upload interval to 15 minutes
            memberMap.put(OpIntelSettingsKeys.CollectInterval, (long) 0);
            // The upload interval is stored in milliseconds: 15 minutes becomes 900000.
            memberMap.put(
                    OpIntelSettingsKeys.UploadInterval,
                    TimeUnit.MINUTES.toMillis(MIN_INTERVAL));

            // add all missing members
            for (OpIntelSettingsKeys settingKey : OpIntelSettingsKeys.values()) {

                // Unlike the other normalizers, this fill also adds Direct, StagingHub and
                // Foghorn, so the route checks below read 0 rather than null for an absent route;
                // every section is written back, with no dirty flag.
                if (!memberMap.containsKey(settingKey)) {
                    memberMap.put(settingKey, (long) 0);
                }
            }
            mOpIntelSectionSettings.putSettingsMap(sectionKey, memberMap);
        }

        //
        // set other app settings
        //

        mOpIntelAppSettings.put(OpIntelAppSettingKeys.Metered, false);
        mOpIntelAppSettings.put(OpIntelAppSettingKeys.Unmetered, false);

        mOpIntelEventSettings.put(OpIntelSettingsKeys.CollectAsDelta, false);
        mOpIntelEventSettings.put(OpIntelEventSettings.InternalEventKeys.WiFiRoaming, false);

        //
        // set directConnect, stagingHubConnect, and foghornConnect app settings
        // and uploadTo locations
        //
        OpIntelAppSettings.UploadLocations uploadLocations =
                new OpIntelAppSettings().new UploadLocations();

        // The upload set built just above comes from a new OpIntelAppSettings instance because
        // UploadLocations is an inner class; it and these three method-wide flags gather the
        // routes seen across all sections.
        boolean directConnect = false;
        boolean stagingHubConnect = false;
        boolean foghornConnect = false;

        // Second pass over the same sections, reading the maps written back by the first pass.
        for (OpIntelSectionSettingsKeys sectionKey : OpIntelSectionSettingsKeys.values()) {

            if (shouldSkipKey(sectionKey)) {
                continue;
            }

            Map<OpIntelSettingsKeys, Long> memberMap =
                    mOpIntelSectionSettings.getSettingsMap(sectionKey);

            // skip section if it does not have any settings
            if (memberMap.size() == 0) {
                continue;
            }

            boolean directEnabled = false;
            boolean stagingHubEnabled = false;
            boolean foghornEnabled = false;

            // Any non-zero route value counts as enabled; the per-section flags decide this
            // section's CollectEnabled, the method-wide ones decide the app settings below.
            Long direct = memberMap.get(OpIntelSettingsKeys.Direct);

            if (direct != null && direct != 0) {
                directEnabled = true;
                directConnect = true;
            }

            Long stagingHub = memberMap.get(OpIntelSettingsKeys.StagingHub);

            if (stagingHub != null && stagingHub != 0) {
                stagingHubEnabled = true;
                stagingHubConnect = true;
            }

            Long fogHorn = memberMap.get(OpIntelSettingsKeys.Foghorn);

            if (fogHorn != null && fogHorn != 0) {
                foghornEnabled = true;
                foghornConnect = true;
            }

            //
            // collect only when the section uploads somewhere
            //
            memberMap.put(OpIntelSettingsKeys.CollectEnabled, (long) 0);

            // Example: a section with Direct 1 and the other routes 0 ends with CollectEnabled 1;
            // a section with all three routes 0 ends with CollectEnabled 0 even if the file
            // enabled collection.
            if (directEnabled || stagingHubEnabled || foghornEnabled) {
                memberMap.put(OpIntelSettingsKeys.CollectEnabled, (long) 1);
            }

            mOpIntelSectionSettings.putSettingsMap(sectionKey, memberMap);
        }

        // if none of the sections are collecting, then disable mOpIntelAppSettings AgentCollect
        boolean anySectionCollecting = isAnySectionCollecting();
        if (!anySectionCollecting) {
            Timber.d("all sections not collecting");
        }
        // Runs after the second pass, so it sees the route-derived CollectEnabled values.
        mOpIntelAppSettings.put(OpIntelAppSettingKeys.AgentCollect, anySectionCollecting);

        // if direct connect is enabled, then set it
        if (directConnect) {
            // Connection flags are only switched on here: a route absent from every section leaves
            // the matching app setting as it was, and its location is not added to the new upload
            // set.
            mOpIntelAppSettings.putAgentConnectDirect(
                    OpIntelAppSettings.AgentConnectDirect.NotSet);
            uploadLocations.addLocation(OpIntelAppSettings.UploadLocation.SENTIENCE);
        }

        // if staging hub connect is enabled, then set it
        if (stagingHubConnect) {
            mOpIntelAppSettings.putAgentConnectStagingHub(true);
            uploadLocations.addLocation(OpIntelAppSettings.UploadLocation.STAGING_HUB);
        }

        // if foghorn connect is enabled, then set it
        if (foghornConnect) {
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.AgentConnectFoghorn, true);
            uploadLocations.addLocation(OpIntelAppSettings.UploadLocation.FOGHORN);
        }

        mOpIntelAppSettings.putUploadTo(uploadLocations);

    }

    /**
     * Returns true at the first counted section whose CollectEnabled is non-zero, and false when
     * none is found, including when every map is empty.
     */
    private boolean isAnySectionCollecting() {

        for (OpIntelSectionSettingsKeys sectionKey : OpIntelSectionSettingsKeys.values()) {
            // This list is shouldSkipKey's plus IntelEvents, so IntelEvents is normalized by the
            // loops above but never counts as collecting.
            switch (sectionKey) {
                case None:
                case AppSettings:
                case CollectIntelSettings:
                case IntelEvents:
                case WiFiIntelSettings:
                case BatteryIntelSettings:
                case SensorIntelSettings:
                case Commands:
                    continue;
                default:
                    break;
            }
            Map<OpIntelSettingsKeys, Long> memberMap =
                    mOpIntelSectionSettings.getSettingsMap(sectionKey);

            // skip section if it does not have any settings
            if (memberMap.size() == 0) {
                continue;
            }
            // skip section if it is not collecting
            Long collectEnabled = memberMap.get(OpIntelSettingsKeys.CollectEnabled);
            if (collectEnabled != null && collectEnabled != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reconciles collection, upload targets and network transports through an eight-row decision
     * table over three booleans: AgentCollect, whether any upload location is enabled, and whether
     * any transport is on.
     */
    private void overrideSettings(final int xmlVersion) {

        // Transport flags differ by schema: versions 1, 3 and 4 read WiFi, Ethernet and WWANData
        // as booleans, version 2 reads Metered/Unmetered, and versions 5 and 6 read WiFi, Ethernet
        // and the WWANData enum; other versions leave transport false.
        boolean transport = false;

        // determine if there is a transport ----
        switch (xmlVersion) {
            case 1:
            case 3:
            case 4:
                if (
                        mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.WiFi, false) ||
                                mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.Ethernet, false) ||
                                mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.WWANData, false)
                ) {
                    transport = true;
                }
                break;
            case 2:
                if (
                        mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.Metered, false) ||
                                mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.Unmetered, false)
                ) {
                    transport = true;
                }
                break;
            case 5:
            case 6:
                // WWANData counts as a transport only when it is TransportOnly or Full.
                OpIntelAppSettings.WWANData wwan = mOpIntelAppSettings.getWWANData();
                boolean wwanData =
                        wwan.equals(OpIntelAppSettings.WWANData.TransportOnly) ||
                                wwan.equals(OpIntelAppSettings.WWANData.Full);

                if (mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.WiFi, false) ||
                        mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.Ethernet, false) ||
                        wwanData
                ) {
                    transport = true;
                }
                break;
            default:
                break;
        }

        // determine if any upload location is enabled
        boolean agentCollectEnabled =
                mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.AgentCollect, false);
        // agentConnectEnabled comes from the upload set, which the normalizer may just have
        // stripped of SENTIENCE.
        boolean agentConnectEnabled = mOpIntelAppSettings.getUploadTo().isAnyUploadEnabled();

        Timber.d("agentCollect %b", agentCollectEnabled);
        Timber.d("agentConnect %b", agentConnectEnabled);
        Timber.d("hasTransport %b", transport);

        // && binds tighter than ||, so this reads (neither collect nor connect) or no transport:
        // the four no-transport combinations plus collect off, connect off, transport on make up
        // rows 1 to 5.
        if (!agentCollectEnabled && !agentConnectEnabled || !transport) {
            // rows 1 - 5
            Timber.d("Rows 1 - 5");
            // Uploads are narrowed to the local DATABASE target and the data points already stored
            // are pruned.
            mOpIntelAppSettings.putUploadTo(OpIntelAppSettings.UploadLocation.DATABASE);

            // Pruning runs on its own single-thread executor; shutdown lets the queued task finish
            // but does not wait, so this method can return while pruning is still running.
            ExecutorService pruneExecutor = Executors.newSingleThreadScheduledExecutor();
            pruneExecutor.execute(new Runnable() {

                @Override public void run() {
                    mPruneDataPointsUseCase.pruneExisting();
                }
            });
            pruneExecutor.shutdown();

            // Transport is only true here in the collect off, connect off row; the transport flags
            // are then cleared, with WWANData in the form its version uses.
            if (transport) {
                mOpIntelAppSettings.put(OpIntelAppSettingKeys.WiFi, false);
                mOpIntelAppSettings.put(OpIntelAppSettingKeys.Ethernet, false);
                overrideWWANData(xmlVersion);
                mOpIntelAppSettings.put(OpIntelAppSettingKeys.Metered, false);
                mOpIntelAppSettings.put(OpIntelAppSettingKeys.Unmetered, false);
            }
            // Disabled and Enabled are reset to Unknown, while other AgentConnectDirect values
            // such as NotSet are kept.
            if (
                    (mOpIntelAppSettings.getAgentConnectDirect()).equals(OpIntelAppSettings.AgentConnectDirect.Disabled) ||
                            (mOpIntelAppSettings.getAgentConnectDirect()).equals(OpIntelAppSettings.AgentConnectDirect.Enabled)
            ) {
                mOpIntelAppSettings.putAgentConnectDirect(OpIntelAppSettings.AgentConnectDirect.Unknown);
            }
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.AgentConnectStagingHub, false);
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.AgentConnectFoghorn, false);
            return;
        }

        // Row 6, collect off with connect and transport on: uploads drop to DATABASE and stored
        // data is pruned, but transports and connect flags stay as they are.
        if (!agentCollectEnabled && agentConnectEnabled) {
            // row 6
            Timber.d("Row 6");
            mOpIntelAppSettings.putUploadTo(OpIntelAppSettings.UploadLocation.DATABASE);

            ExecutorService pruneExecutor = Executors.newSingleThreadScheduledExecutor();
            pruneExecutor.execute(new Runnable() {

                @Override public void run() {
                    mPruneDataPointsUseCase.pruneExisting();
                }
            });
            pruneExecutor.shutdown();
            return;
        }

        // Row 7, collect on with no upload target but transport on: the same reset as rows 1 to 5,
        // with transports always cleared.
        if (agentCollectEnabled && !agentConnectEnabled) {
            // row 7
            Timber.d("Row 7");
            mOpIntelAppSettings.putUploadTo(OpIntelAppSettings.UploadLocation.DATABASE);

            ExecutorService pruneExecutor = Executors.newSingleThreadScheduledExecutor();
            pruneExecutor.execute(new Runnable() {

                @Override public void run() {
                    mPruneDataPointsUseCase.pruneExisting();
                }
            });
            pruneExecutor.shutdown();

            mOpIntelAppSettings.put(OpIntelAppSettingKeys.WiFi, false);
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.Ethernet, false);
            overrideWWANData(xmlVersion);
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.Metered, false);
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.Unmetered, false);
            if (
                    (mOpIntelAppSettings.getAgentConnectDirect()).equals(OpIntelAppSettings.AgentConnectDirect.Disabled) ||
                            (mOpIntelAppSettings.getAgentConnectDirect()).equals(OpIntelAppSettings.AgentConnectDirect.Enabled)
            ) {
                mOpIntelAppSettings.putAgentConnectDirect(OpIntelAppSettings.AgentConnectDirect.Unknown);
            }
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.AgentConnectStagingHub, false);
            mOpIntelAppSettings.put(OpIntelAppSettingKeys.AgentConnectFoghorn, false);
            return;
        }

        // Row 8, all three on, changes nothing beyond the log line.
        if (agentCollectEnabled && agentConnectEnabled) {
            // row 8
            Timber.d("Row 8");
        }
    }

    /**
     * Returns true for seven keys whose per-section processing the normalizers skip; every other
     * section key, including IntelEvents, is processed.
     */
    private boolean shouldSkipKey(final OpIntelSectionSettingsKeys key) {

        switch (key) {
            case None:
            case AppSettings:
            case CollectIntelSettings:
            case WiFiIntelSettings:
            case BatteryIntelSettings:
            case SensorIntelSettings:
            case Commands:
                return true;
            default:
                return false;
        }
    }

    /**
     * Clears WWANData in the form each schema stores it: boolean false for versions 1, 3 and 4,
     * the Disabled enum for 5 and 6; version 2 and other versions are left unchanged.
     */
    private void overrideWWANData(final int xmlVersion) {
        switch (xmlVersion) {
            case 1:
            case 3:
            case 4:
                // WWANData is a boolean
                mOpIntelAppSettings.put(OpIntelAppSettingKeys.WWANData, false);
                break;
            case 5:
            case 6:
                mOpIntelAppSettings.putWWANData(OpIntelAppSettings.WWANData.Disabled);
                break;
            default:
                break;
        }
    }

}
