/*
 * Rebuilds the data-point collection and upload setup from stored settings each time
 * engageAppSettings runs. It resets both job jars, queues a one-time new-connection work request
 * and shuts down the clouds. It then walks every section key and turns each section's numeric
 * settings map and string multimap into a collector and, when upload is on, a distributor.
 * makeDataPointsCollector and makeDataPointsDistributor read and check the settings, while
 * makeDataPointCollector and makeDataPointDistributor pick the concrete class for each section
 * key. Built collectors go to the collection jar and start the periodic worker; built distributors
 * go to the distribution jar.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;

import com.google.common.collect.ListMultimap;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.bus.CloudAvailableBus;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.AbuseDataPointsCollector;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.AppCollector;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.BatteryDataPointsCollector;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.BatteryGaugeDataPointsCollector;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.DataPointsCollectorBase;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.DecoderDataPointsCollector;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.LocationDataPointsCollector;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.MainSysInfoDataPointsCollector;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.SensorCollectorFactory;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.WLANDataPointCollector;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.WWANDataPointCollector;
import com.honeywell.tools.ssclient.opintel.datapoints.distributors.AppDistributor;
import com.honeywell.tools.ssclient.opintel.datapoints.distributors.DataPointsDistributorBase;
import com.honeywell.tools.ssclient.opintel.datapoints.distributors.SensorDistributorFactory;
import com.honeywell.tools.ssclient.opintel.domain.UpdateDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.helpers.TypeConverters;
import com.honeywell.tools.ssclient.opintel.jobjar.CollectionJobJar;
import com.honeywell.tools.ssclient.opintel.jobjar.DistributionJobJar;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;
import com.honeywell.tools.ssclient.opintel.workers.PeriodicCollectionWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class OpIntelAppConfigurator extends TypeConverters {

    /**
     * Context passed to every collector and distributor built here and to the work-scheduling
     * calls.
     */
    private final Context mContext;

    private final OpIntelEventSettings mOpIntelEventSettings;
    private final CloudAvailableBus mCloudAvailableBus;
    private final OpIntelAppSettings mOpIntelAppSettings;
    private final OpIntelSectionSettings mOpIntelSectionSettings;

    /**
     * Jars that receive the built collectors and distributors; engageAppSettings resets both
     * before refilling them.
     */
    private final CollectionJobJar mCollectionJobJar;
    private final DistributionJobJar mDistributionJobJar;

    private final UpdateDataPointsUseCase mUpdateDataPointsUseCase;

    /**
     * Resolves every dependency once from the application's components, so the context's
     * application context must be an SSClientApp or the casts throw ClassCastException.
     * CloudAvailableBus comes from its static get() instead of a component.
     */
    public OpIntelAppConfigurator(final Context context) {
        mContext = context;
        mCloudAvailableBus = CloudAvailableBus.get();
        mOpIntelAppSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();
        mOpIntelEventSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideOpIntelEventSettings();
        mOpIntelSectionSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideOpIntelSectionSettings();

        mCollectionJobJar = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideCollectionJobJar();
        mDistributionJobJar = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideDistributionJobJar();

        mUpdateDataPointsUseCase = ((SSClientApp) context.getApplicationContext()).getDomainComponent().provideUpdateDataPointsUseCase();
    }

    /**
     * Maps a section key to its distributor class. The eight sensor keys go through
     * SensorDistributorFactory by enum name and ApplicationIntelSettings gets an AppDistributor.
     * The remaining data sections share the plain base class. CollectIntelSettings,
     * BatteryIntelSettings, Commands and any unlisted value give null.
     */
    private DataPointsDistributorBase makeDataPointDistributor(OpIntelSectionSettingsKeys key, long distributeInterval) {

        DataPointsDistributorBase dataPointsDistributor = null;

        switch (key) {
            case CollectIntelSettings:
            case BatteryIntelSettings:
            case Commands:
                // do nothing, these are not handled by the distribution
                break;
            case AccelerometerIntel:
            case GyroScopeIntel:
            case MagneticKeyIntel:
            case MagneticFieldIntel:
            case PressureSensorIntel:
            case AmbientLightIntel:
            case AmbientTemperatureIntel:
            case ProximitySensorIntel:
                dataPointsDistributor = SensorDistributorFactory.makeSensorDistributor(mContext, key.name(), distributeInterval);
                break;
            case ApplicationIntelSettings:
                dataPointsDistributor = new AppDistributor(mContext, distributeInterval);
                break;
            case AbuseIntelSettings:
                dataPointsDistributor = new DataPointsDistributorBase(mContext, distributeInterval);
                break;
            case BatteryIntel:
                dataPointsDistributor = new DataPointsDistributorBase(mContext, distributeInterval);
                break;
            case BatteryGaugeIntel:
                dataPointsDistributor = new DataPointsDistributorBase(mContext, distributeInterval);
                break;
            case LocationIntelSettings:
                dataPointsDistributor = new DataPointsDistributorBase(mContext, distributeInterval);
                break;
            case BarcodeScannerIntelSettings:
                dataPointsDistributor = new DataPointsDistributorBase(mContext, distributeInterval);
                break;
            case MainSysInfoIntelSettings:
                dataPointsDistributor = new DataPointsDistributorBase(mContext, distributeInterval);
                break;
            case WiFiIntelSettings:
                dataPointsDistributor = new DataPointsDistributorBase(mContext, distributeInterval);
                break;
            case WWANIntelSettings:
                dataPointsDistributor = new DataPointsDistributorBase(mContext, distributeInterval);
                break;
            default:
                break;
        }

        return dataPointsDistributor;
    }

    /**
     * Returns null when upload is off, the section has no distributor type, or
     * configureDistribution returns 0. As in the collector path, a missing UploadEnabled or
     * UploadInterval entry also gives null.
     */
    private DataPointsDistributorBase makeDataPointsDistributor(OpIntelSectionSettingsKeys sectionName,
                                                                Map<OpIntelSettingsKeys, Long> configSettings,
                                                                ListMultimap<String, String> distributionSettings) {

        DataPointsDistributorBase dataPointsDistributor;

        // Only a stored value of exactly 1 enables upload; a value such as 2 counts as disabled,
        // the same as a missing key.
        boolean uploadEnabled = configSettings.containsKey(OpIntelSettingsKeys.UploadEnabled)
                && (configSettings.get(OpIntelSettingsKeys.UploadEnabled) == 1);
        Timber.d("configureDistribution %s, %b", sectionName, uploadEnabled);
        if (!uploadEnabled) {
            return null;
        }

        if (!configSettings.containsKey(OpIntelSettingsKeys.UploadInterval)) {
            Timber.d("configureDistribution missing UploadInterval");
            return null;
        }

        // UploadInterval is passed on unchanged as the distributor's interval; no range check is
        // made here, so 0 or a negative value reaches the distributor as is.
        long distributeInterval = configSettings.get(OpIntelSettingsKeys.UploadInterval);
        Timber.d("configureDistribution %s, %d", sectionName, distributeInterval);

        dataPointsDistributor = makeDataPointDistributor(sectionName, distributeInterval);
        if (dataPointsDistributor == null) {
            return null;
        }

        // Only the TimeSeries and Metadata entries of the section's multimap are passed on; any
        // other keys in it are ignored here.
        if (dataPointsDistributor.configureDistribution(
                distributionSettings.get("TimeSeries"),
                distributionSettings.get("Metadata")) == 0) {
            return null;
        }

        return dataPointsDistributor;
    }

    /**
     * Array overload, used when CollectInterval is 0 and at least one per-destination interval is
     * set. It picks the same class per key as the scalar overload but hands over the interval
     * array. The Wi-Fi, WWAN and abuse collectors take no delta flag, so collectAsDelta is dropped
     * for them.
     */
    private DataPointsCollectorBase makeDataPointCollector(OpIntelSectionSettingsKeys key,
                                                           boolean collectAsDelta, long[] collectIntervals, boolean uploadEnabled) {

        DataPointsCollectorBase dataPointsCollector = null;

        switch (key) {
            case CollectIntelSettings:
            case BatteryIntelSettings:
            case Commands:
                // do nothing, these are not handled by the collection
                break;
            case AccelerometerIntel:
            case GyroScopeIntel:
            case MagneticKeyIntel:
            case MagneticFieldIntel:
            case PressureSensorIntel:
            case AmbientLightIntel:
            case AmbientTemperatureIntel:
            case ProximitySensorIntel:
                dataPointsCollector = SensorCollectorFactory.makeSensorCollector(mContext, key.name(), collectIntervals, uploadEnabled);
                break;
            case AbuseIntelSettings:
                dataPointsCollector = new AbuseDataPointsCollector(mContext, collectIntervals, uploadEnabled);
                break;
            case BatteryIntel:
                dataPointsCollector = new BatteryDataPointsCollector(mContext, collectAsDelta, collectIntervals, uploadEnabled);
                break;
            case BatteryGaugeIntel:
                dataPointsCollector = new BatteryGaugeDataPointsCollector(mContext, collectAsDelta, collectIntervals, uploadEnabled);
                break;
            case LocationIntelSettings:
                dataPointsCollector = new LocationDataPointsCollector(mContext, collectAsDelta, collectIntervals, uploadEnabled);
                break;
            case BarcodeScannerIntelSettings:
                dataPointsCollector = new DecoderDataPointsCollector(mContext, collectAsDelta, collectIntervals, uploadEnabled);
                break;
            case MainSysInfoIntelSettings:
                dataPointsCollector = new MainSysInfoDataPointsCollector(mContext, collectAsDelta, collectIntervals, uploadEnabled);
                break;
            case WiFiIntelSettings:
                dataPointsCollector = new WLANDataPointCollector(mContext, collectIntervals, uploadEnabled);
                break;
            case WWANIntelSettings:
                dataPointsCollector = new WWANDataPointCollector(mContext, collectIntervals, uploadEnabled);
                break;
            case ApplicationIntelSettings:
                dataPointsCollector = new AppCollector(mContext, collectAsDelta, collectIntervals, uploadEnabled);
                break;
            default:
                break;
        }

        return dataPointsCollector;
    }

    /**
     * Scalar overload for a single shared collection interval. Its key-to-class choice matches the
     * array overload case for case, so a new section must be added to both switches.
     */
    private DataPointsCollectorBase makeDataPointCollector(OpIntelSectionSettingsKeys key,
                                                           boolean collectAsDelta, long collectInterval, boolean uploadEnabled) {

        DataPointsCollectorBase dataPointsCollector = null;

        switch (key) {
            case CollectIntelSettings:
            case BatteryIntelSettings:
            case Commands:
                // do nothing, these are not handled by the collection
                break;
            case AccelerometerIntel:
            case GyroScopeIntel:
            case MagneticKeyIntel:
            case MagneticFieldIntel:
            case PressureSensorIntel:
            case AmbientLightIntel:
            case AmbientTemperatureIntel:
            case ProximitySensorIntel:
                dataPointsCollector = SensorCollectorFactory.makeSensorCollector(mContext, key.name(), collectInterval, uploadEnabled);
                break;
            case AbuseIntelSettings:
                dataPointsCollector = new AbuseDataPointsCollector(mContext, collectInterval, uploadEnabled);
                break;
            case BatteryIntel:
                dataPointsCollector = new BatteryDataPointsCollector(mContext, collectAsDelta, collectInterval, uploadEnabled);
                break;
            case BatteryGaugeIntel:
                dataPointsCollector = new BatteryGaugeDataPointsCollector(mContext, collectAsDelta, collectInterval, uploadEnabled);
                break;
            case LocationIntelSettings:
                dataPointsCollector = new LocationDataPointsCollector(mContext, collectAsDelta, collectInterval, uploadEnabled);
                break;
            case BarcodeScannerIntelSettings:
                dataPointsCollector = new DecoderDataPointsCollector(mContext, collectAsDelta, collectInterval, uploadEnabled);
                break;
            case MainSysInfoIntelSettings:
                dataPointsCollector = new MainSysInfoDataPointsCollector(mContext, collectAsDelta, collectInterval, uploadEnabled);
                break;
            case WiFiIntelSettings:
                dataPointsCollector = new WLANDataPointCollector(mContext, collectInterval, uploadEnabled);
                break;
            case WWANIntelSettings:
                dataPointsCollector = new WWANDataPointCollector(mContext, collectInterval, uploadEnabled);
                break;
            case ApplicationIntelSettings:
                dataPointsCollector = new AppCollector(mContext, collectAsDelta, collectInterval, uploadEnabled);
                break;
            default:
                break;
        }

        return dataPointsCollector;
    }

    /**
     * Checks a section's numeric settings and builds its configured collector. Returns null when
     * collection is off, CollectInterval is missing, the key has no collector class, or
     * configureCollection returns 0. As with the upload flag, only a stored value of exactly 1
     * turns on CollectEnabled or CollectAsDelta.
     */
    private DataPointsCollectorBase makeDataPointsCollector(OpIntelSectionSettingsKeys sectionName,
                                                            Map<OpIntelSettingsKeys, Long> configSettings,
                                                            ListMultimap<String, String> collectionSettings) {

        DataPointsCollectorBase dataPointsCollector;

        OpIntelSettingsKeys key = OpIntelSettingsKeys.CollectEnabled;
        boolean collectEnabled = configSettings.containsKey(key) && (configSettings.get(key) == 1);
        Timber.d("configureCollection %s, %b", sectionName, collectEnabled);
        if (!collectEnabled) {
            return null;
        }

        key = OpIntelSettingsKeys.CollectInterval;
        if (!configSettings.containsKey(key)) {
            Timber.d("configureCollection missing CollectInterval");
            return null;
        }

        long collectInterval = configSettings.get(key);
        long[] collectIntervals = null;
        // A CollectInterval of 0 asks for per-destination intervals from the Direct, StagingHub
        // and Foghorn entries; each missing entry stays at -1.
        if (collectInterval == 0) {

            key = OpIntelSettingsKeys.Direct;
            long sentienceInterval = -1;
            if (configSettings.containsKey(key)) {
                sentienceInterval = configSettings.get(key);
            }

            key = OpIntelSettingsKeys.StagingHub;
            long stagingHubInterval = -1;
            if (configSettings.containsKey(key)) {
                stagingHubInterval = configSettings.get(key);
            }

            key = OpIntelSettingsKeys.Foghorn;
            long foghornInterval = -1;
            if (configSettings.containsKey(key)) {
                foghornInterval = configSettings.get(key);
            }

            // The array is built only if at least one of the three entries is present, and an
            // entry of 0 counts as present. Example: Direct 60 with the others missing puts 60 in
            // the SENTIENCE slot and -1 in the STAGING_HUB and FOGHORN slots; any other slots keep
            // Java's default 0.
            if ((sentienceInterval > -1) || (stagingHubInterval > -1) || (foghornInterval > -1)) {
                int dim = OpIntelAppSettings.UploadLocation.MAX.getIndex();
                collectIntervals = new long[dim];
                collectIntervals[OpIntelAppSettings.UploadLocation.SENTIENCE.getIndex()] = sentienceInterval;
                collectIntervals[OpIntelAppSettings.UploadLocation.STAGING_HUB.getIndex()] = stagingHubInterval;
                collectIntervals[OpIntelAppSettings.UploadLocation.FOGHORN.getIndex()] = foghornInterval;
            }
        }

        key = OpIntelSettingsKeys.CollectAsDelta;
        boolean collectAsDelta = configSettings.containsKey(key) && (configSettings.get(key) == 1);

        key = OpIntelSettingsKeys.UploadEnabled;
        // The collector gets the same upload flag that makeDataPointsDistributor checks.
        boolean uploadEnabled = configSettings.containsKey(key) && (configSettings.get(key) == 1);

        // CollectInterval 0 with none of the three entries present falls to the scalar overload
        // with an interval of 0. Any non-zero CollectInterval, say 300, also goes there, and the
        // Direct, StagingHub and Foghorn entries are then not read.
        if ((collectInterval == 0) && (collectIntervals != null)) {
            Timber.d("configureCollection %s, %b, %s, %b", sectionName, collectAsDelta, Arrays.toString(collectIntervals), uploadEnabled);
            dataPointsCollector = makeDataPointCollector(sectionName, collectAsDelta, collectIntervals, uploadEnabled);

            if (dataPointsCollector != null) {
                // The collector is tagged with its section key before configureCollection runs on
                // it.
                dataPointsCollector.setOpIntelSectionSettingsKey(sectionName);
            }
        } else {
            Timber.d("configureCollection %s, %b, %d, %b", sectionName, collectAsDelta, collectInterval, uploadEnabled);
            dataPointsCollector = makeDataPointCollector(sectionName, collectAsDelta, collectInterval, uploadEnabled);

            if (dataPointsCollector != null) {
                dataPointsCollector.setOpIntelSectionSettingsKey((sectionName));
            }
        }

        if (dataPointsCollector == null) {
            return null;
        }

        if (dataPointsCollector.configureCollection(collectionSettings.get("TimeSeries"),
                collectionSettings.get("Metadata")) == 0) {
            return null;
        }

        return dataPointsCollector;
    }

    /**
     * Skips None, AppSettings and SensorIntelSettings, along with the three keys for which both
     * factory switches return null, so engageAppSettings never reads settings for any of them.
     */
    private boolean shouldSkipKey(final OpIntelSectionSettingsKeys key) {
        switch (key) {
            case None:
            case AppSettings:
            case CollectIntelSettings:
            case BatteryIntelSettings:
            case SensorIntelSettings:
            case Commands:
                return true;
            default:
                return false;
        }
    }

    private void shutdownClouds() {
        mCloudAvailableBus.shutdownClouds();
    }

    /**
     * Runs the whole rebuild on each call. The collect flag comes from AgentCollect, which
     * defaults to false, and upload is true when any upload destination is enabled.
     */
    public void engageAppSettings() {

        Timber.d("engageAppSettings");

        // Both jars are reset before anything is added, so each call's collectors and distributors
        // are added after that reset.
        mCollectionJobJar.reset();
        mDistributionJobJar.reset();

        OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
        // The one-time NEW_CONNECTION_EVENT work request is queued before shutdownClouds, so it is
        // scheduled even when no collector is built below.
        opIntelWorkerFactory.makeOneTimeWorkRequestWithKeep(mContext, OpIntelWorkerTypes.NEW_CONNECTION_EVENT);

        shutdownClouds();

        boolean collect = mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.AgentCollect, false);
        boolean upload = mOpIntelAppSettings.getUploadTo().isAnyUploadEnabled();

        Timber.d("engageAppSettings agentCollect %b", collect);
        Timber.d("engageAppSettings agentConnect %b", upload);

        List<DataPointsCollectorBase> dataPointsCollectors = new ArrayList<>();
        List<DataPointsDistributorBase> dataPointsDistributors = new ArrayList<>();

        Map<OpIntelSettingsKeys, Long> sectionSettingsMap;
        ListMultimap<String, String> sectionSettingsMultiMap;
        DataPointsCollectorBase dataPointsCollector;
        DataPointsDistributorBase dataPointsDistributor;

        // Keys are visited in enum declaration order, which is also the order in which collectors
        // and distributors land in their lists.
        for (OpIntelSectionSettingsKeys key : OpIntelSectionSettingsKeys.values()) {
            if (shouldSkipKey(key)) {
                continue;
            }
            Timber.d("engageAppSettings key %s", key);
            sectionSettingsMap = mOpIntelSectionSettings.getSettingsMap(key);
            sectionSettingsMultiMap = mOpIntelSectionSettings.getSettingsMultiMap(key);

            // A section needs entries in both its numeric map and its string multimap; if either
            // is empty, nothing is built for it.
            if ((sectionSettingsMap.size() == 0) || (sectionSettingsMultiMap.size() == 0)) {
                continue;
            }
            dataPointsCollector = null;

            if (collect) {
                dataPointsCollector = makeDataPointsCollector(key, sectionSettingsMap, sectionSettingsMultiMap);
                if (dataPointsCollector != null) {
                    Timber.d("adding collector %s", key);
                    dataPointsCollectors.add(dataPointsCollector);
                }
            }
            // A distributor is built only for a section that produced a collector in this pass.
            // With AgentCollect off, no distributors are built even when upload is enabled.
            if (upload && (dataPointsCollector != null)) {
                dataPointsDistributor = makeDataPointsDistributor(key, sectionSettingsMap, sectionSettingsMultiMap);
                if (dataPointsDistributor != null) {
                    Timber.d("adding distributor %s", key);
                    dataPointsDistributors.add(dataPointsDistributor);
                }
            }
        }

        Timber.d("engageAppSettings dataPointsCollectors %d", dataPointsCollectors.size());
        // The periodic collection worker is enqueued only when at least one collector exists; with
        // none, the jar is left in its reset state.
        if (dataPointsCollectors.size() > 0) {
            mCollectionJobJar.addDataPointCollectors(dataPointsCollectors);
            PeriodicCollectionWorker.enqueue(mContext);
        }

        Timber.d("engageAppSettings dataPointsDistributors %d", dataPointsDistributors.size());
        if (dataPointsDistributors.size() > 0) {
            mDistributionJobJar.addDataPointDistributors(dataPointsDistributors);
        }

        // For each of the two destinations whose upload is disabled, updateUploadToAndCommit is
        // called with that destination's number, 1 or 2. These calls run whether or not any
        // collector or distributor was built.
        if (!mOpIntelAppSettings.getUploadTo().isUploadToSentienceEnabled()) {
            mUpdateDataPointsUseCase.updateUploadToAndCommit(1);
        }
        if (!mOpIntelAppSettings.getUploadTo().isUploadToStagingHubEnabled()) {
            mUpdateDataPointsUseCase.updateUploadToAndCommit(2);
        }
    }
}
