/*
 * Collects main system data points for one collector instance, reading each value either from the
 * static HSMCountersObservable calls or from the MainSysInfoObservable instance fetched in
 * configureCollection. configureCollection must run first: it sets the observable and upload
 * target, prunes stored data for every requested ID, and builds one collection object per ID.
 * scheduleCollection is then called on each timer tick and decides, per single interval or per
 * upload location, whether collection is due. When it is due, it hands off to the base class
 * scheduler. runCollection then runs the metadata objects once per collector lifetime and the
 * time-series objects on each scheduled run, counting successes.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.hsmcounters.HSMCountersObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.mainsysinfo.MainSysInfoObservable;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.JobResult;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.List;

import timber.log.Timber;

/**
 * Main System collector, extends base class and includes specific collection classes for
 * the datapoints which it handles.
 */
public class MainSysInfoDataPointsCollector extends DataPointsCollectorBase {
    private static final boolean DBG = false;

    /**
     * Assigned only in configureCollection and read by runCollection and by the collection classes
     * that use instance getters, so it stays null until configureCollection has run.
     */
    private MainSysInfoObservable mMainSysInfoObservable;

    /**
     * Set before the first metadata pass in runCollection and never cleared here, so metadata
     * objects run at most once per collector, even if that pass throws part way through.
     */
    private boolean mMetadataCollected = false;

    /**
     * Constructor.
     * @param context the context
     * @param delta use delta or absolute values
     * @param interval the interval in milliseconds
     * @param uploadEnabled upload enabled?
     */
    public MainSysInfoDataPointsCollector(Context context, boolean delta, long interval, boolean uploadEnabled) {
        // Single-interval form, forwarded unchanged to the base class, which owns mInterval,
        // mIntervals and the upload flag read later by the scheduling methods.
        super(context, delta, interval, uploadEnabled);
    }

    /**
     * Constructor.
     * @param context the context
     * @param delta use delta or absolute values
     * @param intervals the interval in milliseconds per upload location
     * @param uploadEnabled upload enabled?
     */
    public MainSysInfoDataPointsCollector(Context context, boolean delta, long[] intervals, boolean uploadEnabled) {
        // Per-location form: the array is indexed by UploadLocation.getIndex() in
        // scheduleCollection, so it must hold an entry for every location read there.
        super(context, delta, intervals, uploadEnabled);
    }

    /**
     * Create the collection class to use for the given data point.
     * @param  dataPointName The metadata storage ID to use.
     * @return Newly constructed collection class.
     */
    @Override
    protected CollectionClass makeCollectionClass(String dataPointName) {

        // Each known data point name maps to its own collection class; the string must match the
        // name that class passes to its super constructor, or stored values would be filed under a
        // different ID.
        switch (dataPointName) {
            case "MainSysInfo.Runtime":
                return new GetRuntime();
            case "MainSysInfo.SizeSDCard":
                return new GetSizeSDCard();
            case "MainSysInfo.BacklightRuntime":
                return new GetBacklightRuntime();
            case "MainSysInfo.BluetoothRuntime":
                return new GetBluetoothRuntime();
            case "MainSysInfo.WIFIRuntime":
                return new GetWIFIRuntime();
            case "MainSysInfo.WWANRuntime":
                return new GetWWANRuntime();
            case "MainSysInfo.AvailableSDCard":
                return new GetAvailableSDCard();
            case "MainSysInfo.Resume":
                return new GetResume();
            case "MainSysInfo.ColdBoot":
                return new GetColdBoot();
            case "MainSysInfo.KeyBacklightRuntime":
                return new GetKeyBacklightRuntime();
            case "MainSysInfo.WarmBoot":
                return new GetWarmBoot();
            case "MainSysInfo.FlashlightRuntime":
                return new GetFlashlightRuntime();
            case "MainSysInfo.SuspendTime":
                return new GetSuspendTime();
            case "MainSysInfo.CPU":
                return new GetCPU();
            case "MainSysInfo.RAM":
                return new GetRAM();
            case "MainSysInfo.DockEvents":
                return new GetDockEvents();
            case "MainSysInfo.AvailableData":
                return new GetAvailableData();
            case "MainSysInfo.AvailableIPSM":
                return new GetAvailableIPSM();
            case "MainSysInfo.SystemTime":
                return new GetSystemTime();
            case "MainSysInfo.SizeData":
                return new GetSizeData();
            case "MainSysInfo.SizeIPSM":
                return new GetSizeIPSM();
            default:
                // Unknown names still produce an object, but NoOp is marked unsupported and
                // evicted, so runCollection skips it while configureCollection still counts it in
                // its returned size.
                return new NoOp();
        }
    }

    /**
     * Decides whether one interval is due on this tick by two tests: elapsed wall-clock time since
     * mPreviousUnixTime, or the tick counter landing on a multiple of the interval measured in
     * MIN_INTERVAL ticks.
     */
    private boolean scheduleCollectionInner(long counter, long interval) {
        // Integer division, so an interval shorter than JobRequest.MIN_INTERVAL gives 0 ticks; for
        // example, an interval of 3 × MIN_INTERVAL gives nb = 3, making ticks 0, 3, 6 and so on
        // due.
        int nb = (int) (interval / JobRequest.MIN_INTERVAL);
        if (nb == 0) {
            // An interval under one tick is never due, and returning here also keeps the modulo
            // below from dividing by zero.
            return false;
        }

        // Catches ticks whose gap from the last recorded time already exceeds the interval,
        // regardless of where the counter stands.
        if (((System.currentTimeMillis() - mPreviousUnixTime) > interval)) {
            return true;
        }

        // Falls back to the tick count: with nb = 3, counter 4 gives 4 % 3 = 1 (not due) and
        // counter 6 gives 0 (due).
        return (counter % nb) == 0 ? true : false;
    }

    /**
     * Find collection classes that need to be run, and setup jobs to do so
     * (based on the time since they were last scheduled).
     * @param  counter Count of timer event (used if the granularity of the timer is large).
     * @return Count of collection classes scheduled
     */
    @Override
    public int scheduleCollection(long counter) {
        boolean check = false;
        // Long.MIN_VALUE means no single interval, so each upload location is tested on its own
        // interval. mUploadTo becomes a bitmask of only the locations due on this tick, unless
        // upload is disabled.
        if (mInterval == Long.MIN_VALUE) {
            check = true;
            // Cleared first so locations that were due on an earlier tick do not carry over into
            // this tick's bitmask.
            mUploadTo = 0;

            // The interval is looked up with getIndex() while the bit is set with getValue(), so
            // index and bit value are separate properties of each location.
            if (scheduleCollectionInner(counter, mIntervals[OpIntelAppSettings.UploadLocation.SENTIENCE.getIndex()])) {
                mUploadTo |= OpIntelAppSettings.UploadLocation.SENTIENCE.getValue();
            }

            if (scheduleCollectionInner(counter, mIntervals[OpIntelAppSettings.UploadLocation.STAGING_HUB.getIndex()])) {
                mUploadTo |= OpIntelAppSettings.UploadLocation.STAGING_HUB.getValue();
            }

            if (scheduleCollectionInner(counter, mIntervals[OpIntelAppSettings.UploadLocation.FOGHORN.getIndex()])) {
                mUploadTo |= OpIntelAppSettings.UploadLocation.FOGHORN.getValue();
            }

            // No location due means nothing to schedule, even though the per-location branch was
            // taken.
            if (mUploadTo == 0) {
                check = false;
            } else if (!mUploadEnabled) {
                // With upload disabled, the due locations are replaced by the database location
                // alone, so data is still collected but only stored locally; the earlier due test
                // still decides whether anything runs.
                mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
            }

        } else {
            // Single-interval mode simply uses the one due test; mUploadTo keeps whatever
            // configureCollection set.
            check = scheduleCollectionInner(counter, mInterval);
        }

        if (!check) {
            // The timestamp is refreshed on every idle tick, so the elapsed-time test mainly
            // catches a gap between two ticks longer than the interval, such as a long pause in
            // the timer.
            mPreviousUnixTime = System.currentTimeMillis();
            // Zeroing the count makes the next runCollection return 0 at once without touching any
            // observable.
            mScheduledJobsCount = 0;
            return 0;
        }

        // When collection is due, the base class no-argument scheduler does the actual scheduling,
        // and its return value becomes this method's result.
        return scheduleCollection();
    }

    /**
     * Called prior to running inspectors to configure anything that may have changed since the last call.
     */
    @Override
    public void updateCollection() {
        // Only the offline watermark is refreshed here; the upload target and interval choice set
        // in configureCollection are not re-read.
        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();
    }

    /**
     * Run all scheduled collection classes.
     * @return # of collection classes that ran successfully.
     */
    @Override
    public int runCollection() {
        // Depends on scheduleCollection having run for this tick; a zero count skips both metadata
        // and time-series work.
        if (mScheduledJobsCount == 0) {
            return 0;
        }

        // Force is set on the shared observable before any getter runs, so every collection class
        // in this pass reads through the same forced state.
        mMainSysInfoObservable.setForce(true);

        if (!mMetadataCollected) {
            mMetadataCollected = true;

            try {
                // Metadata results are ignored; these calls run only for their side effects.
                for (CollectionClass ci : mMetadataClasses) {
                    // Unsupported and evicted objects are skipped; every metadata object made by
                    // makeMetadataClass is currently a NoOp with both flags set.
                    if (ci.isUnsupported())
                        continue;

                    if (ci.isEvicted())
                        continue;

                    ci.call();
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }

        int total = 0;
        try {
            // Runs every time-series object in configuration order; any result other than Success,
            // such as one returned early from updateState, is simply not counted.
            for (CollectionClass ci : mCollectionClasses) {
                if (ci.isUnsupported())
                    continue;

                if (ci.isEvicted())
                    continue;

                JobResult r = ci.call();
                if (r == JobResult.Success) {
                    ++total;
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return total;
    }

    /**
     * Factory method to create metadata objects.
     * @param metaDataName Name of the metadata.
     * @return Created metadata collection class.
     */
    @Override
    protected CollectionClass makeMetadataClass(String metaDataName) {
        // Every metadata name currently yields a NoOp, so metadata configuration creates only
        // skipped placeholders.
        switch (metaDataName) {
            default:
                return new NoOp();
        }
    }

    /**
     * Configure the Collector to collect the desired instrumentation;
     * often involves setting up metadata/time series inspectors.
     * @param  timeSeriesIntel IDs of the metrics used for time-series data.
     * @param  metadataIntel   IDs of the metrics used for meta-data.
     * @return count of objects that will collect data.
     */
    @Override
    public int configureCollection(List<String> timeSeriesIntel, List<String> metadataIntel) {
        // Must happen before any collection class calls an instance getter on the observable.
        mMainSysInfoObservable = MainSysInfoObservable.get(mContext);

        // Upload locations are taken from the app settings only when the first per-location
        // interval holds the Long.MIN_VALUE marker; otherwise mUploadTo keeps its prior value.
        if (mIntervals[0] == Long.MIN_VALUE) {
            mUploadTo = mOpIntelAppSettings.getUploadTo().getLocations();
        }

        // Applied after the settings lookup so a disabled upload always overrides it with the
        // database location.
        if (!mUploadEnabled) {
            mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
        }

        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();

        // The time-series list is rebuilt from scratch on each configuration; the metadata list is
        // only appended to here.
        mCollectionClasses.clear();

        for (String id : timeSeriesIntel) {
            // Stored data for each ID is pruned before its collector object is created; duplicate
            // IDs are pruned again and get a second object.
            pruneDB(id);
            mCollectionClasses.add(makeCollectionClass(id));
        }

        for (String id : metadataIntel) {
            pruneDB(id);
            mMetadataClasses.add(makeMetadataClass(id));
        }

        // The returned count includes NoOp placeholders for unrecognized names, so it can exceed
        // the number of objects that actually collect.
        return mCollectionClasses.size();
    }

    /**
     * Device runtime counter, read from the static HSMCountersObservable, so it does not depend on
     * the observable set in configureCollection.
     */
    private class GetRuntime extends CollectionClass {
        /**
         * Holds the last value passed to update; -1 marks that no reading has been stored yet by
         * this object.
         */
        long mValue = -1;

        GetRuntime() {
            super("MainSysInfo.Runtime");
        }

        @Override
        public JobResult call() {
            Result<Long> result = HSMCountersObservable.getRunTime();

            // A non-Success state from updateState ends the call before update, leaving mValue at
            // its previous reading.
            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            // update receives the previous and new readings and returns the value to keep for the
            // next call, which is how delta mode can compare successive readings.
            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads from the instance observable, so it needs configureCollection to have assigned it
     * before the first call.
     */
    private class GetSizeSDCard extends CollectionClass {
        long mValue = -1;

        GetSizeSDCard() {
            super("MainSysInfo.SizeSDCard");
        }

        @Override
        public JobResult call() {
            Result<Long> result = mMainSysInfoObservable.getSizeSDCard();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Display backlight runtime, read from the static counters source.
     */
    private class GetBacklightRuntime extends CollectionClass {
        long mValue = -1;

        GetBacklightRuntime() {
            super("MainSysInfo.BacklightRuntime");
        }

        @Override
        public JobResult call() {
            Result<Long> result = HSMCountersObservable.getBacklightRuntime();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Bluetooth runtime, read from the static counters source, and stored in the same way as
     * GetRuntime.
     */
    private class GetBluetoothRuntime extends CollectionClass {
        long mValue = -1;

        GetBluetoothRuntime() {
            super("MainSysInfo.BluetoothRuntime");
        }

        @Override
        public JobResult call() {
            Result<Long> result = HSMCountersObservable.getBluetoothRuntime();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * WLAN runtime, read from the static counters source.
     */
    private class GetWIFIRuntime extends CollectionClass {
        long mValue = -1;

        GetWIFIRuntime() {
            super("MainSysInfo.WIFIRuntime");
        }

        @Override
        public JobResult call() {
            Result<Long> result = HSMCountersObservable.getWIFIRuntime();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * WWAN runtime, read from the static counters source.
     */
    private class GetWWANRuntime extends CollectionClass {
        long mValue = -1;

        GetWWANRuntime() {
            super("MainSysInfo.WWANRuntime");
        }

        @Override
        public JobResult call() {
            Result<Long> result = HSMCountersObservable.getWWANRuntime();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Free SD card space, taken from the instance observable that runCollection forces beforehand.
     */
    private class GetAvailableSDCard extends CollectionClass {
        long mValue = -1;

        GetAvailableSDCard() {
            super("MainSysInfo.AvailableSDCard");
        }

        @Override
        public JobResult call() {
            Result<Long> result = mMainSysInfoObservable.getAvailableSDCard();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Resume event count from the static counters source; like the other counters, it is passed to
     * update with the previous reading.
     */
    private class GetResume extends CollectionClass {
        long mValue = -1;

        GetResume() {
            super("MainSysInfo.Resume");
        }

        @Override
        public JobResult call() {
            Result<Long> result = HSMCountersObservable.getResumeCount();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Cold boot count from the static counters source.
     */
    private class GetColdBoot extends CollectionClass {
        long mValue = -1;

        GetColdBoot() {
            super("MainSysInfo.ColdBoot");
        }

        @Override
        public JobResult call() {
            Result<Long> result = HSMCountersObservable.getColdBootCount();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Keypad backlight runtime from the static counters source.
     */
    private class GetKeyBacklightRuntime extends CollectionClass {
        long mValue = -1;

        GetKeyBacklightRuntime() {
            super("MainSysInfo.KeyBacklightRuntime");
        }

        @Override
        public JobResult call() {
            Result<Long> result = HSMCountersObservable.getKeyBacklightRuntime();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Warm boot count from the static counters source.
     */
    private class GetWarmBoot extends CollectionClass {
        long mValue = -1;

        GetWarmBoot() {
            super("MainSysInfo.WarmBoot");
        }

        @Override
        public JobResult call() {
            Result<Long> result = HSMCountersObservable.getWarmBootCount();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Flashlight runtime from the static counters source.
     */
    private class GetFlashlightRuntime extends CollectionClass {
        long mValue = -1;

        GetFlashlightRuntime() {
            super("MainSysInfo.FlashlightRuntime");
        }

        @Override
        public JobResult call() {
            Result<Long> result = HSMCountersObservable.getFlashlightRuntime();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * System time value from the static counters source, kept as a long like the counters.
     */
    private class GetSystemTime extends CollectionClass {
        long mValue = -1;

        GetSystemTime() {
            super("MainSysInfo.SystemTime");
        }

        @Override
        public JobResult call() {
            Result<Long> result = HSMCountersObservable.getSystemTime();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Suspend time from the static counters source.
     */
    private class GetSuspendTime extends CollectionClass {
        long mValue = -1;

        GetSuspendTime() {
            super("MainSysInfo.SuspendTime");
        }

        @Override
        public JobResult call() {
            Result<Long> result = HSMCountersObservable.getSuspendTime();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * String-valued data point; the empty string plays the part that -1 plays in the long-valued
     * classes before the first reading.
     */
    private class GetCPU extends CollectionClass {
        String mValue = "";

        GetCPU() {
            super("MainSysInfo.CPU");
        }

        @Override
        public JobResult call() {
            Result<String> result = mMainSysInfoObservable.getCPUData();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * RAM data comes as a string from the instance observable and goes through the String form of
     * update.
     */
    private class GetRAM extends CollectionClass {
        String mValue = "";

        GetRAM() {
            super("MainSysInfo.RAM");
        }

        @Override
        public JobResult call() {
            Result<String> result = mMainSysInfoObservable.getRAMData();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Dock event count from the static counters source.
     */
    private class GetDockEvents extends CollectionClass {
        long mValue = -1;

        GetDockEvents() {
            super("MainSysInfo.DockEvents");
        }

        @Override
        public JobResult call() {
            Result<Long> result = HSMCountersObservable.getDockEventsCount();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Free data partition space from the instance observable.
     */
    private class GetAvailableData extends CollectionClass {
        long mValue = -1;

        GetAvailableData() {
            super("MainSysInfo.AvailableData");
        }

        @Override
        public JobResult call() {
            Result<Long> result = mMainSysInfoObservable.getAvailableData();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Free IPSM space from the instance observable.
     */
    private class GetAvailableIPSM extends CollectionClass {
        long mValue = -1;

        GetAvailableIPSM() {
            super("MainSysInfo.AvailableIPSM");
        }

        @Override
        public JobResult call() {
            Result<Long> result = mMainSysInfoObservable.getAvailableIPSM();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Total data partition size from the instance observable.
     */
    private class GetSizeData extends CollectionClass {
        long mValue = -1;

        GetSizeData() {
            super("MainSysInfo.SizeData");
        }

        @Override
        public JobResult call() {
            Result<Long> result = mMainSysInfoObservable.getSizeData();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Total IPSM size from the instance observable; like every class here, its super name must
     * match the key used in makeCollectionClass.
     */
    private class GetSizeIPSM extends CollectionClass {
        long mValue = -1;

        GetSizeIPSM() {
            super("MainSysInfo.SizeIPSM");
        }

        @Override
        public JobResult call() {
            Result<Long> result = mMainSysInfoObservable.getSizeIPSM();

            JobResult r = updateState(result);
            if (r != JobResult.Success)
                return r;

            mValue = update(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }
}
