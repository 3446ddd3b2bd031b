/*
 * Collects battery fuel-gauge readings as time-series data points on a schedule.
 * configureCollection gets the gauge and battery observables for the device type and resets both.
 * It then picks the upload targets and turns each configured name into an inner collection class
 * through makeCollectionClass, with NoOp for names it does not read. On each job tick,
 * scheduleCollection decides whether a run is due and which upload locations get it. runCollection
 * then refreshes the shared battery serial prefix, sets the force flag on the gauge observable and
 * calls each active class, which reads one value and records it under the serial-prefixed name.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.battery.BatteryObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.batterygauge.BatteryGaugeObservable;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.JobResult;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.List;

import timber.log.Timber;

/**
 * Keeps one CollectionClass per configured data point in mCollectionClasses. The inner classes
 * read the outer observables and mBatterySerialNumber directly, so they only work after
 * configureCollection has run and are driven from runCollection.
 */
public class BatteryGaugeDataPointsCollector extends DataPointsCollectorBase {

    private static final boolean DBG = false;

    /**
     * Assigned and reset in configureCollection and read by every inner collection class, so
     * configureCollection has to run before any collection.
     */
    private BatteryGaugeObservable mBatteryGaugeObservable;
    /**
     * Used here only to read the battery serial number in updateBatterySerialNumber;
     * configureCollection assigns and resets it.
     */
    private BatteryObservable mBatteryObservable;
    /**
     * Static, so every instance of this collector shares one prefix. updateBatterySerialNumber
     * rewrites it at the start of each run, and every inner class puts it in front of its data
     * point name.
     */
    private static String mBatterySerialNumber = "";



    /**
     *
     * @param interval the interval for the data point collection
     */
    public BatteryGaugeDataPointsCollector(Context context, boolean collectAsDelta, long interval, boolean uploadEnabled) {
        super(context, collectAsDelta, interval, uploadEnabled);
    }

    /**
     * Takes one interval per upload location. When mInterval is Long.MIN_VALUE, scheduleCollection
     * reads this array by each UploadLocation's getIndex().
     */
    public BatteryGaugeDataPointsCollector(Context context, boolean collectAsDelta, long[] intervals, boolean uploadEnabled) {
        super(context, collectAsDelta, intervals, uploadEnabled);
    }

    /**
     * Builds the key prefix from the battery observable's serial, adding a dot so it joins cleanly
     * to a data point name. For example, serial S1 gives prefix "S1." and key "S1.Battery.SOH". An
     * empty serial gets no dot, so the keys fall back to the bare data point name.
     */
    private void updateBatterySerialNumber() {
        Timber.d("updateBatterySerialNumber");
        mBatterySerialNumber = mBatteryObservable.getBatterySerialNumber().getValue();
        if (!mBatterySerialNumber.isEmpty()) {
            mBatterySerialNumber = mBatterySerialNumber + ".";
        }
        Timber.d("mBatterySerialNumber %s", mBatterySerialNumber);
    }

    @Override
    protected CollectionClass makeCollectionClass(String dataPointName) {

        // Most readings accept a short alias and a Gauge-qualified alias, and both build the same
        // class. That class's constructor passes the short name to its base, so for example
        // Battery.Gauge.SOH is recorded as Battery.SOH.
        switch (dataPointName) {
            case "Battery.VFSOC":
            case "Battery.Gauge.VFSOC":
                return new GetBatteryGaugeVFSOC();

            case "Battery.VFOCV":
            case "Battery.Gauge.VFOCV":
                return new GetBatteryGaugeVFOCV();

            case "Battery.TimerH":
            case "Battery.Gauge.TimerH":
                return new GetBatteryGaugeTimerH();

            case "Battery.TTF":
            case "Battery.Gauge.TTF":
                return new GetBatteryGaugeTTF();

            case "Battery.TTE":
            case "Battery.Gauge.TTE":
                return new GetBatteryGaugeTTE();

            case "Battery.SafetyStatus":
            case "Battery.Gauge.SafetyStatus":
                return new GetBatteryGaugeSafetyStatus();

            case "Battery.SOH":
            case "Battery.Gauge.SOH":
                return new GetBatteryGaugeSOH();

            case "Battery.RepSOC":
            case "Battery.Gauge.RepSOC":
                return new GetBatteryGaugeRepSOC();

            case "Battery.RepCap":
            case "Battery.Gauge.RepCap":
                return new GetBatteryGaugeRepCap();

            case "Battery.RemainCap":
            case "Battery.Gauge.RemainCap":
                return new GetBatteryGaugeRemainCap();

            case "Battery.MixSOC":
            case "Battery.Gauge.MixSOC":
                return new GetBatteryGaugeMixSOC();

            case "Battery.MixCap":
            case "Battery.Gauge.MixCap":
                return new GetBatteryGaugeMixCap();

            // Min/Max volt and temperature accept only the short form, with no Gauge-qualified
            // alias.
            case "Battery.MinVolt":
                return new GetBatteryGaugeMinVolt();

            case "Battery.MinTemp":
                return new GetBatteryGaugeMinTemp();

            // Both spellings build one class, and that class passes Battery.MinCurrent to its base
            // for either.
            case "Battery.MinCurrent":
            case "Battery.MinCurr":
                return new GetBatteryGaugeMinCurr();

            case "Battery.MaxVolt":
                return new GetBatteryGaugeMaxVolt();

            case "Battery.MaxTemp":
                return new GetBatteryGaugeMaxTemp();

            case "Battery.MaxCurrent":
            case "Battery.MaxCurr":
                return new GetBatteryGaugeMaxCurr();

            case "Battery.FullSocThr":
            case "Battery.Gauge.FullSocThr":
                return new GetBatteryGaugeFullSocThr();

            case "Battery.FullCapRep":
            case "Battery.Gauge.FullCapRep":
                return new GetBatteryGaugeFullCapRep();

            case "Battery.FullCapNom":
            case "Battery.Gauge.FullCapNom":
                return new GetBatteryGaugeFullCapNom();

            case "Battery.FullCap":
            case "Battery.Gauge.FullCap":
                return new GetBatteryGaugeFullCap();

            case "Battery.DesignCap":
            case "Battery.Gauge.DesignCap":
                return new GetBatteryGaugeDesignCap();

            // CycleCount is also reachable only through its short name.
            case "Battery.CycleCount":
                return new GetBatteryGaugeCycleCount();

            case "Battery.AvgVCell":
            case "Battery.Gauge.AvgVCell":
                return new GetBatteryGaugeAvgVCell();

            case "Battery.AvSoc":
            case "Battery.Gauge.AvSoc":
                return new GetBatteryGaugeAvSOC();

            case "Battery.AvCap":
            case "Battery.Gauge.AvCap":
                return new GetBatteryGaugeAvCap();

            case "Battery.AtTTE":
            case "Battery.Gauge.AtTTE":
                return new GetBatteryGaugeAtTTE();

            case "Battery.AtRate":
            case "Battery.Gauge.AtRate":
                return new GetBatteryGaugeAtRate();

            case "Battery.AgeForecast":
            case "Battery.Gauge.AgeForecast":
                return new GetBatteryGaugeAgeForecast();

            case "Battery.Age":
            case "Battery.Gauge.Age":
                return new GetBatteryGaugeAge();

            // The names from here down are recognised but return NoOp, so no reading is taken for
            // them.
            case "Battery.Authenticated":
                return new NoOp();

            case "Battery.RFast":
            case "Battery.Gauge.RFast":
                return new NoOp();

            case "Battery.RSlow":
            case "Battery.Gauge.RSlow":
                return new NoOp();

            case "Battery.MaxMinCurr":
            case "Battery.Gauge.MaxMinCurr":
                return new NoOp();

            case "Battery.MaxMinTemp":
            case "Battery.Gauge.MaxMinTemp":
                return new NoOp();

            case "Battery.MaxMinVolt":
            case "Battery.Gauge.MaxMinVolt":
                return new NoOp();

            case "Battery.Vripple":
            case "Battery.Gauge.Vripple":
                return new NoOp();


        }

        // Unknown names also fall back to NoOp, so makeCollectionClass never returns null here and
        // configureCollection adds exactly one entry per configured name.
        return new NoOp();
    }

    /**
     * No metadata is collected. configureCollection clears mMetadataClasses and adds nothing to
     * it.
     */
    @Override
    protected CollectionClass makeMetadataClass(String metaDataName) {
        return new NoOp();
    }

    @Override
    public int runCollection() {
        // scheduleCollection zeroes mScheduledJobsCount on a tick that is not due, so such ticks
        // return 0 before any observable is touched.
        if (mScheduledJobsCount == 0) return 0;

        // The serial is refreshed once per run, before any class builds its key, so every value
        // recorded in one run shares the same prefix.
        updateBatterySerialNumber();
        // The force flag is set on the gauge observable before the loop, so it is in effect for
        // every read in this run.
        mBatteryGaugeObservable.setForce(true);

        int executed = 0;
        // One try wraps the whole loop, so an exception from any class is logged and ends the run,
        // and the count reached so far is returned.
        try {
            for (CollectionClass collectionClass : mCollectionClasses) {
                // Unsupported and evicted classes are skipped and not counted.
                if (collectionClass.isUnsupported()) continue;
                if (collectionClass.isEvicted()) continue;

                // Only Success is counted. A current-not-available reading still returns Success
                // and is counted although nothing is recorded. For example, five classes with one
                // evicted and one returning a non-Success state give 3.
                if (collectionClass.call() == JobResult.Success) {
                    executed++;
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return executed;
    }

    private boolean scheduleCollectionInner(long intervalCounter, long interval) {
        // Integer division gives the interval as a number of job ticks. For example, if interval
        // is 3 × MIN_INTERVAL, collection falls on intervalCounter values 0, 3, 6 and so on.
        int uploadInterval = (int) (interval / JobRequest.MIN_INTERVAL);
        // An interval shorter than MIN_INTERVAL rounds down to 0 ticks, and returning here keeps
        // the modulo below from dividing by zero.
        if (uploadInterval == 0) {
            return false; // Not scheduled
        }
        // Elapsed time is a second trigger. It catches a due collection even when the intervalCounter
        // does not line up.
        boolean timedCollection = (System.currentTimeMillis() - mPreviousUnixTime) > interval;
        // mPreviousUnixTime is stamped by scheduleCollection on each tick that is not due. For
        // example, with an interval of 60000 ms and 61000 ms elapsed since that stamp, the run is
        // due whatever the counter says.
        return timedCollection || ((intervalCounter % uploadInterval) == 0);
    }

    @Override
    public int scheduleCollection(long intervalCounter) {
        boolean isDue;
        // Long.MIN_VALUE in mInterval means each upload location has its own interval in
        // mIntervals. mUploadTo is then rebuilt as a bitmask of the locations due on this tick.
        // Otherwise the single mInterval decides and mUploadTo is left as configured.
        if (mInterval == Long.MIN_VALUE) {
            // Cleared first, so locations that were due on an earlier tick do not carry over into
            // this one.
            mUploadTo = 0;
            isDue = scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.SENTIENCE.getIndex()]);
            // For example, if only SENTIENCE and FOGHORN are due, mUploadTo ends as the OR of
            // their two values and STAGING_HUB gets nothing this tick.
            if (isDue) mUploadTo |= OpIntelAppSettings.UploadLocation.SENTIENCE.getValue();

            isDue = scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.STAGING_HUB.getIndex()]);
            if (isDue) mUploadTo |= OpIntelAppSettings.UploadLocation.STAGING_HUB.getValue();

            isDue = scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.FOGHORN.getIndex()]);
            if (isDue) mUploadTo |= OpIntelAppSettings.UploadLocation.FOGHORN.getValue();

            // The run is due when at least one location is due. This is decided before the
            // upload-disabled override, so a disabled collector still runs on the same schedule
            // but writes only to the database.
            isDue = (mUploadTo != 0);
            // Disabling uploads still wins and limits output to the database.
            if (!mUploadEnabled) mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();

        } else {
            isDue = scheduleCollectionInner(intervalCounter, mInterval);
        }

        // A tick that is not due stamps the time that the elapsed-time test in
        // scheduleCollectionInner measures from. It also zeroes the job count, which makes
        // runCollection return 0.
        if (!isDue) {
            mPreviousUnixTime = System.currentTimeMillis();
            mScheduledJobsCount = 0;
            return 0;
        }

        // Due ticks go on to the no-argument scheduleCollection, and its result is returned.
        return scheduleCollection();
    }

    @Override
    public void updateCollection() {
        // Refreshes only the offline watermark from settings. The data point list, observables and
        // upload targets stay as configureCollection set them.
        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();
    }

    @Override
    public int configureCollection(List<String> timeSeriesData, List<String> metaData) {
        // Has to run before scheduling and collection, because it binds both observables that
        // updateBatterySerialNumber and the inner classes read. The return value is the number of
        // collection classes, which equals the number of names given.
        mBatteryGaugeObservable = BatteryGaugeObservable.get(mContext, mOpIntelAppSettings.getDeviceType());
        // Each configure resets both observables right after fetching them, before any read takes
        // place.
        mBatteryGaugeObservable.reset();

        mBatteryObservable = BatteryObservable.get(mContext, mOpIntelAppSettings.getDeviceType());
        mBatteryObservable.reset();

        // With per-location intervals, the upload targets start from the settings' locations, and
        // scheduleCollection then rebuilds them on every tick.
        if (mIntervals[0] == Long.MIN_VALUE) {
            mUploadTo = mOpIntelAppSettings.getUploadTo().getLocations();
        }
        // Applied after the settings value, so a disabled upload always narrows the output to the
        // database.
        if (!mUploadEnabled) {
            mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
        }

        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();

        // Rebuilt from scratch, so reconfiguring with the same names does not duplicate entries.
        // It also creates new class instances, whose previous values start over.
        mCollectionClasses.clear();
        for (String dataPointName : timeSeriesData) {
            // pruneDB runs for every name before its class is added, including names that map to
            // NoOp.
            pruneDB(dataPointName);
            mCollectionClasses.add(makeCollectionClass(dataPointName));
        }

        mMetadataClasses.clear();

        return mCollectionClasses.size();
    }


    /**
     * Reads VFSOC as a string. The readers below follow the same flow: a non-Success state from
     * updateState is returned as is, and a current-not-available result records nothing but still
     * reports Success. Otherwise update gets the prefixed key, the quality "Good", the previous
     * value and the new value, and its return replaces mValue.
     */
    class GetBatteryGaugeVFSOC extends CollectionClass{
        /**
         * Passed to update as the previous value. It starts empty for each new instance.
         */
        String mValue = "";

        GetBatteryGaugeVFSOC() {
            super("Battery.VFSOC");
        }

        @Override
        public JobResult call() {
            // Fetched on every call; runCollection has already set the force flag on this
            // observable.
            Result result = mBatteryGaugeObservable.getBatteryGaugeVFSOCAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }

            if (!result.isCurrentNotAvailable()) {
                // For example, with prefix "S1." this records under "S1.Battery.VFSOC".
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads VFOCV as a string. A non-Success state is returned before the value is cast.
     */
    class GetBatteryGaugeVFOCV extends CollectionClass {
        String mValue = "";

        GetBatteryGaugeVFOCV() {
            super("Battery.VFOCV");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeVFOCVAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }

            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads TimerH as a string. The key is the serial prefix plus Battery.TimerH, whichever alias
     * was configured.
     */
    class GetBatteryGaugeTimerH extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeTimerH() {
            super("Battery.TimerH");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeTimerHAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads TTF as a string. A current-not-available result leaves mValue unchanged, so the next
     * update still receives the last recorded value as the previous one.
     */
    class GetBatteryGaugeTTF extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeTTF() {
            super("Battery.TTF");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeTTFAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * The int reader in this group: the value comes from an AsInt getter and mValue starts at 0
     * instead of an empty string.
     */
    class GetBatteryGaugeTTE extends CollectionClass{
        int mValue = 0;

        GetBatteryGaugeTTE() {
            super("Battery.TTE");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeTTEAsInt();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                // The cast to int needs the Result to hold an Integer. It runs only after
                // updateState returned Success and the value is available.
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (int) result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads the safety status as a string and records it as given, with no decoding here.
     */
    class GetBatteryGaugeSafetyStatus extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeSafetyStatus() {
            super("Battery.SafetyStatus");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeSafetyStatusAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads SOH as a string. The Gauge-qualified alias also records under Battery.SOH.
     */
    class GetBatteryGaugeSOH extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeSOH() {
            super("Battery.SOH");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeSOHAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads RepSOC as a string. Only the observable getter and the name passed to the base differ
     * from GetBatteryGaugeVFSOC.
     */
    class GetBatteryGaugeRepSOC extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeRepSOC() {
            super("Battery.RepSOC");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeRepSOCAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads RepCap as a string, reached through Battery.RepCap or Battery.Gauge.RepCap.
     */
    class GetBatteryGaugeRepCap extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeRepCap() {
            super("Battery.RepCap");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeRepCapAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads RemainCap as a string, with the same availability check before recording.
     */
    class GetBatteryGaugeRemainCap extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeRemainCap() {
            super("Battery.RemainCap");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeRemainCapAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }


    /**
     * Reads MixSOC as a string and records it under the serial-prefixed Battery.MixSOC.
     */
    class GetBatteryGaugeMixSOC extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeMixSOC() {
            super("Battery.MixSOC");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeMixSOCAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads MixCap as a string and records it under the serial-prefixed Battery.MixCap.
     */
    class GetBatteryGaugeMixCap extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeMixCap() {
            super("Battery.MixCap");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeMixCapAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reached only from the short name Battery.MinVolt; reads the gauge's minimum voltage string.
     */
    class GetBatteryGaugeMinVolt extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeMinVolt() {
            super("Battery.MinVolt");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeMinVoltAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reached only from Battery.MinTemp; reads the gauge's minimum temperature string.
     */
    class GetBatteryGaugeMinTemp extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeMinTemp() {
            super("Battery.MinTemp");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeMinTempAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Built for both Battery.MinCurrent and Battery.MinCurr, and records under Battery.MinCurrent
     * for either.
     */
    class GetBatteryGaugeMinCurr extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeMinCurr() {
            super("Battery.MinCurrent");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeMinCurrAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reached only from Battery.MaxVolt, with the same read, check and update flow.
     */
    class GetBatteryGaugeMaxVolt extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeMaxVolt() {
            super("Battery.MaxVolt");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeMaxVoltAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }

            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reached only from Battery.MaxTemp, with the same read, check and update flow.
     */
    class GetBatteryGaugeMaxTemp extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeMaxTemp() {
            super("Battery.MaxTemp");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeMaxTempAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Built for both Battery.MaxCurrent and Battery.MaxCurr, and always records under
     * Battery.MaxCurrent.
     */
    class GetBatteryGaugeMaxCurr extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeMaxCurr() {
            super("Battery.MaxCurrent");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeMaxCurrAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads FullSocThr as a string under either alias.
     */
    class GetBatteryGaugeFullSocThr extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeFullSocThr() {
            super("Battery.FullSocThr");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeFullSocThrAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads FullCapRep as a string under either alias.
     */
    class GetBatteryGaugeFullCapRep extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeFullCapRep() {
            super("Battery.FullCapRep");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeFullCapRepAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads FullCapNom as a string under either alias.
     */
    class GetBatteryGaugeFullCapNom extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeFullCapNom() {
            super("Battery.FullCapNom");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeFullCapNomAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads FullCap as a string under either alias, keeping the last recorded value between runs.
     */
    class GetBatteryGaugeFullCap extends CollectionClass{
        String mValue = "";
        GetBatteryGaugeFullCap() {
            super("Battery.FullCap");
        }



        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeFullCapAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads DesignCap as a string under either alias.
     */
    class GetBatteryGaugeDesignCap extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeDesignCap() {
            super("Battery.DesignCap");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeDesignCapAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }

            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reached only from Battery.CycleCount. It reads the count as a string rather than an int.
     */
    class GetBatteryGaugeCycleCount extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeCycleCount() {
            super("Battery.CycleCount");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeCycleCountAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }

            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads AvgVCell as a string under either alias.
     */
    class GetBatteryGaugeAvgVCell extends CollectionClass {
        String mValue = "";

        GetBatteryGaugeAvgVCell() {
            super("Battery.AvgVCell");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeAvgVCellAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }

            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Configured as Battery.AvSoc or Battery.Gauge.AvSoc. The recorded name keeps the AvSoc
     * casing, which differs from the class and getter names.
     */
    class GetBatteryGaugeAvSOC extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeAvSOC() {
            super("Battery.AvSoc");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeAvSOCAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String) result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads AvCap as a string under either alias.
     */
    class GetBatteryGaugeAvCap extends CollectionClass{
        String mValue = "";

        GetBatteryGaugeAvCap() {
            super("Battery.AvCap");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeAvCapAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }
            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    class GetBatteryAuthenticated extends CollectionClass {
        int mValue = 0;

        GetBatteryAuthenticated() {
            super("Battery.Authenticated");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryAuthenticatedAsInt();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }

            mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (int) result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads AtTTE as a string under either alias.
     */
    class GetBatteryGaugeAtTTE extends CollectionClass {
        String mValue = "";

        GetBatteryGaugeAtTTE() {
            super("Battery.AtTTE");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeAtTTEAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }

            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads AtRate as a string under either alias.
     */
    class GetBatteryGaugeAtRate extends CollectionClass {
        String mValue = "";

        GetBatteryGaugeAtRate() {
            super("Battery.AtRate");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeAtRateAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }

            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads AgeForecast as a string under either alias.
     */
    class GetBatteryGaugeAgeForecast extends CollectionClass {
        String mValue = "";

        GetBatteryGaugeAgeForecast() {
            super("Battery.AgeForecast");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeAgeForecastAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }

            if (!result.isCurrentNotAvailable()) {
                mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            }
            return JobResult.Success;
        }
    }

    /**
     * Reads Age as a string, reached from Battery.Age or Battery.Gauge.Age and recorded under
     * Battery.Age.
     */
    class GetBatteryGaugeAge extends CollectionClass {
        String mValue = "";

        GetBatteryGaugeAge() {
            super("Battery.Age");
        }

        @Override
        public JobResult call() {
            Result result = mBatteryGaugeObservable.getBatteryGaugeAgeAsString();

            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) {
                return jobResult;
            }


            mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, (String)result.getValue());
            return JobResult.Success;
        }
    }
}
