/*
 * Gathers Wi-Fi access point readings (SSID, BSSID, signal strength and frequency band) by polling
 * a WiFiObservable and passing each reading to the base collector's update methods under a fixed
 * data point name. configureCollection must run first, because it fetches the observable, picks
 * upload destinations and builds the per-name collection classes. When WLAN diagnostics are on, it
 * moves the names in WLAN_OOB_TIME_SERIES to one-second out-of-band collectors instead. On each
 * tick scheduleCollection decides whether anything is due and for which destinations, and
 * runCollection then calls each usable collection class and counts the successes.
 * makeMetadataClass only ever returns a NoOp.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.wifi.IWifiConstants;
import com.honeywell.tools.ssclient.opintel.datapoints.wifi.WiFiObservable;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.JobResult;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class WLANDataPointCollector extends DataPointsCollectorBase implements IWifiConstants {
    private static final boolean DBG = false;

    private WiFiObservable mWiFiObservable;
    /**
     * Set on the first metadata attempt, so the metadata pass in runCollection happens at most
     * once per collector instance.
     */
    private boolean mMetadataCollected = false;

    public WLANDataPointCollector(final Context context, final long collectInterval, boolean uploadEnabled) {
        super(context, false, collectInterval, uploadEnabled);
    }


    public WLANDataPointCollector(final Context context, final long[] collectInterval, boolean uploadEnabled) {
        super(context, false, collectInterval, uploadEnabled);
    }

    /*
     * Class to get Wi-Fi operating frequency band.
     */
    private class GetWiFiFrequencyBand extends CollectionClass {
        /**
         * Previous recorded value: it is passed into update and replaced by what update returns.
         */
        String mValue = "";
        /**
         * True only for instances built through the out-of-band factory; it selects the update
         * overload that also takes mOneTimeCollectionTimeStamp.
         */
        boolean mOOB = false;

        GetWiFiFrequencyBand() {
            super("WLAN.AccessPoint.Frequency");
        }

        GetWiFiFrequencyBand(boolean OOB) {
            super("WLAN.AccessPoint.Frequency");
            mOOB = OOB;
        }

        @Override
        public JobResult call() {
            Result<String> result = mWiFiObservable.getFrequencyBand();
            // A non-success state from the observable is returned unchanged and no value is
            // recorded for this pass.
            JobResult jresult = updateState(result);
            if (jresult != JobResult.Success) {
                return jresult;
            }

            if (mOOB) {
                mValue = update(mDataPointName, "Good", mValue, result.getValue(), mOneTimeCollectionTimeStamp);
            } else {
                mValue = update(mDataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;

        }
    }


    /*
         * Class to get the Received Signal Strength Indicator (RSSI).
         */
    private class GetRSSI extends CollectionClass {
        /**
         * Holds 0 until the first successful reading is recorded.
         */
        int mValue = 0;
        boolean mOOB = false;

        GetRSSI() {
            super("WLAN.AccessPoint.RSSI");
        }

        GetRSSI(boolean OOB) {
            super("WLAN.AccessPoint.RSSI");
            mOOB = OOB;
        }

        @Override
        public JobResult call() {
            Result<Integer> result = mWiFiObservable.getRSSI();
            JobResult jresult = updateState(result);
            if (jresult != JobResult.Success) {
                return jresult;
            }

            if (mOOB) {
                // The result of the five-argument update is cast back to int to fit this field.
                mValue = (int) update(mDataPointName, "Good", mValue, result.getValue(), mOneTimeCollectionTimeStamp);
            } else {
                mValue = update(mDataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;
        }
    }

    /*
     * Class to get Service Set Identifier (SSID) to which the mobile or
     * tablet device is currently connected.
     */
    private class GetSSID extends CollectionClass {
        String mValue = "";
        boolean mOOB = false;

        GetSSID() {
            super("WLAN.AccessPoint.SSID");
        }

        GetSSID(boolean OOB) {
            super("WLAN.AccessPoint.SSID");
            mOOB = OOB;
        }

        @Override
        public JobResult call() {
            Result<String> result = mWiFiObservable.getWiFiSSID();

            // On a non-success state the previous SSID in mValue is kept as is.
            JobResult jresult = updateState(result);
            if (jresult != JobResult.Success) {
                return jresult;
            }

            if (mOOB) {
                mValue = update(mDataPointName, "Good", mValue, result.getValue(), mOneTimeCollectionTimeStamp);
            } else {
                mValue = update(mDataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;
        }
    }

    /*
     * Class to get Basic Service Set Identifier (BSSID) of the
     * AP to which the mobile or tablet device is currently connected.
     */
    private class GetBSSID extends CollectionClass {
        String mValue = "";
        boolean mOOB = false;

        GetBSSID() {
            super("WLAN.AccessPoint.BSSID");
        }

        GetBSSID(boolean OOB) {
            super("WLAN.AccessPoint.BSSID");
            mOOB = OOB;
        }

        @Override
        public JobResult call() {
            // Same flow as the SSID class: check the state first, then record the value through
            // the plain or timestamped update.
            Result<String> result = mWiFiObservable.getBSSID();
            JobResult jresult = updateState(result);
            if (jresult != JobResult.Success) {
                return jresult;
            }

            if (mOOB) {
                mValue = update(mDataPointName, "Good", mValue, result.getValue(), mOneTimeCollectionTimeStamp);
            } else {
                mValue = update(mDataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;
        }
    }


    /*
     * Class to get ScanResults.
     */
    private class GetScanResults extends CollectionClass {
        String mValue = "";

        GetScanResults() {
            super("WLAN.AccessPoint.ScanResults");
        }

        @Override
        public JobResult call() {
            // Only the state of the scan results is checked; nothing is passed to update, so a
            // successful pass records no value.
            JobResult jresult = updateState(mWiFiObservable.getScanResults());
            if (jresult != JobResult.Success) {
                return jresult;
            }

            return JobResult.Success;
        }
    }


    @Override
    protected CollectionClass makeCollectionClass(String sName) {
        CollectionClass cc;
        // Maps a data point name to its collector; any name without a case gets a NoOp.
        switch (sName) {
            case "WLAN.AccessPoint.SSID":
                cc = new GetSSID();
                break;
            case "WLAN.AccessPoint.BSSID":
                cc = new GetBSSID();
                break;
            case "WLAN.AccessPoint.RSSI":
                cc = new GetRSSI();
                break;
            case "WLAN.AccessPoint.Frequency":
                cc = new GetWiFiFrequencyBand();
                break;
            default:
                cc = new NoOp(); // never instantiate a collection class with a null!
                break;
        }
        return cc;
    }


    @Override
    protected CollectionClass makeCollectionClass(String sName, boolean OOB) {
        CollectionClass cc;
        // Same mapping as the single-argument version, but it forwards the OOB flag so the chosen
        // class stamps its values with the one-time collection timestamp.
        switch (sName) {
            case "WLAN.AccessPoint.SSID":
                cc = new GetSSID(OOB);
                break;
            case "WLAN.AccessPoint.BSSID":
                cc = new GetBSSID(OOB);
                break;
            case "WLAN.AccessPoint.RSSI":
                cc = new GetRSSI(OOB);
                break;
            case "WLAN.AccessPoint.Frequency":
                cc = new GetWiFiFrequencyBand(OOB);
                break;
            default:
                cc = new NoOp(); // never instantiate a collection class with a null!
                break;
        }

        return cc;
    }


    @Override
    protected CollectionClass makeMetadataClass(String sName) {
        // Each metadata name yields a NoOp, so the one-off metadata pass in runCollection does no
        // collection work here.
        return new NoOp();
    }


    @Override
    public int runCollection() {
        int successful = 0;
        // The last scheduleCollection found nothing due, so no classes are run.
        if (mScheduledJobsCount == 0) {
            return 0;
        }
        /*
         * Collect metadata one off during the life of the app
         */
        if (!mMetadataCollected) {
            // The flag is set before the loop, so an exception from a metadata class is logged
            // once and the pass is not repeated on later runs.
            mMetadataCollected = true;
            try {
                for (CollectionClass cc : mMetadataClasses) {
                    if (cc.isUnsupported() || cc.isEvicted()) {
                        continue;
                    }
                    cc.call();
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        // A failure aborts the pass and reports no successful collections
        try {
            int count = 0;
            for (CollectionClass cc : mCollectionClasses) {
                // Unsupported or evicted classes are skipped, and a non-success result is simply
                // not counted.
                if (cc.isUnsupported() || cc.isEvicted()) {
                    continue;
                }
                JobResult result = cc.call();
                if (result == JobResult.Success) {
                    count++;
                }
            }
            successful = count;
        } catch (Exception e) {
            Timber.e(e);
        }
        return successful;
    }

    private boolean scheduleCollectionInner(final long counter, final long interval) {
        // Integer division: an interval of three times MIN_INTERVAL gives a step of 3, so counters
        // 0, 3 and 6 are due. An interval below MIN_INTERVAL gives a step of 0 and returns false
        // instead of taking a modulo by zero.
        int step = (int) (interval / JobRequest.MIN_INTERVAL);
        if (step == 0) {
            return false;
        }
        // A run is also due once more than interval milliseconds have passed since
        // mPreviousUnixTime, even if the counter is not a multiple of step.
        return ((System.currentTimeMillis() - mPreviousUnixTime) > interval) ||
                (counter % step) == 0;
    }


    @Override
    public int scheduleCollection(long counter) {
        boolean needsRun;
        // Long.MIN_VALUE as the single interval means each upload destination has its own interval
        // in mIntervals, and each due destination is OR-ed into the mUploadTo bitmask. For
        // example, if only the Sentience and Foghorn intervals are due, mUploadTo holds those two
        // bits and needsRun is true.
        if (mInterval == Long.MIN_VALUE) {
            mUploadTo = 0;
            if (scheduleCollectionInner(counter, mIntervals[OpIntelAppSettings.UploadLocation.SENTIENCE.getIndex()])) {
                mUploadTo |= OpIntelAppSettings.UploadLocation.SENTIENCE.getValue();
            }
            if (scheduleCollectionInner(counter, mIntervals[OpIntelAppSettings.UploadLocation.STAGING_HUB.getIndex()])) {
                mUploadTo |= OpIntelAppSettings.UploadLocation.STAGING_HUB.getValue();
            }
            if (scheduleCollectionInner(counter, mIntervals[OpIntelAppSettings.UploadLocation.FOGHORN.getIndex()])) {
                mUploadTo |= OpIntelAppSettings.UploadLocation.FOGHORN.getValue();
            }
            needsRun = mUploadTo != 0;
            // With uploads disabled, the run still happens when any destination is due, but its
            // data is sent only to the database.
            if (!mUploadEnabled) mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
        } else {
            needsRun = scheduleCollectionInner(counter, mInterval);
        }
        if (!needsRun) {
            // Nothing due on this tick; reset the timestamp and the job count
            mPreviousUnixTime = System.currentTimeMillis();
            mScheduledJobsCount = 0;
            return 0;
        }
        // Something is due, so the base class schedules the jobs and its count is returned.
        return scheduleCollection();
    }


    @Override
    public int configureCollection(List<String> intelList, List<String> metadata) {
        int count = 0;

        // Fetched here, before any call() runs, because each collection class reads
        // mWiFiObservable.
        mWiFiObservable = WiFiObservable.get(mContext);

        // With per-destination intervals, the destinations start from settings; scheduleCollection
        // recomputes mUploadTo on each tick.
        if (mIntervals[0] == Long.MIN_VALUE) {
            mUploadTo = mOpIntelAppSettings.getUploadTo().getLocations();
        }

        if (!mUploadEnabled) {
            mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
        }
        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();

        mCollectionClasses.clear();
        for (String collectionIntel : intelList) {
            boolean skip = false;
            // With WLAN diagnostics on, names in WLAN_OOB_TIME_SERIES are kept out of the regular
            // list but still counted, since they are collected out of band below.
            if (mOpIntelAppSettings.getWlanDiagnostics()) {
                for (String oob : WLAN_OOB_TIME_SERIES) {
                    if (collectionIntel.equals(oob)) {
                        skip = true;
                        break;
                    }
                }
            }
            if (skip) {
                count++;
                continue;
            }
            // Stored data for each kept name is pruned with pruneDB before its collection class is
            // added.
            pruneDB(collectionIntel);
            mCollectionClasses.add(makeCollectionClass(collectionIntel));
        }

        for (String collectionIntel : metadata) {
            pruneDB(collectionIntel);
            // Each metadata entry becomes a NoOp, but the name is still pruned first.
            mMetadataClasses.add(makeMetadataClass(collectionIntel));
        }

        if (mOpIntelAppSettings.getWlanDiagnostics()) {
            for (String oob : WLAN_OOB_TIME_SERIES) {
                pruneDB(oob);
                CollectionClass cc = makeCollectionClass(oob, true);
                // Each out-of-band series is wrapped with a one-second (1000 ms) period and handed
                // to addOOBCollector.
                addOOBCollector(new CollectionClassOuter(TimeUnit.SECONDS.toMillis(1L), cc));

            }
        }


        // Example: four requested names, two of them out-of-band with diagnostics on, give two
        // regular classes plus two skipped, so 4 is returned.
        return mCollectionClasses.size() + count;
    }


    @Override
    public void updateCollection() {
        // Only the offline watermark is refreshed; intervals, destinations and the class lists
        // stay as configured.
        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();
    }
}
