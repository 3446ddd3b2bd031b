/*
 * Turns one Android sensor into data points. configureCollection builds one collection object per
 * requested time-series name and one per metadata name. On each tick, scheduleCollection decides
 * whether this sensor is due and for which upload locations, and runCollection then calls the
 * objects. Metadata (id, name, type) is read once per instance, while the time-on value is read
 * from SensorObservable on every run. configureCollection must run before any collection object is
 * built, because the time-on object reads the observable in its field initializer.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import android.content.Context;
import android.hardware.Sensor;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.sensor.SensorDataPointNameMapper;
import com.honeywell.tools.ssclient.opintel.datapoints.sensor.SensorObservable;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.JobResult;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SensorCollector extends SensorCollectorBase {

    private static final boolean DBG = false;
    private SensorObservable mSensorObservable;
    /**
     * Set once the first run reaches the metadata step; nothing in this class resets it, so
     * calling configureCollection again does not re-read metadata.
     */
    private boolean mMetadataCollected = false;

    /**
     * Collects data points of a single sensor. Values are never collected as delta.
     */
    SensorCollector(Context context, boolean useDelta, long interval, boolean uploadEnabled, Sensor sensor) {
        super(context, false, interval, uploadEnabled, sensor);
    }

    /**
     * As in the single-interval form, useDelta is ignored and false is passed up; the array goes
     * to the base class, and scheduleCollection later reads mIntervals by each upload location's
     * index.
     */
    SensorCollector(Context context, boolean useDelta, long[] intervals, boolean uploadEnabled, Sensor sensor) {
        super(context, false, intervals, uploadEnabled, sensor);
    }

    @Override
    protected CollectionClass makeCollectionClass(String dataPointName) {
        switch (dataPointName) {
            case "Sensor[x].TimeOn":
                return new GetSensorTimeOn();
            default:
                return new NoOp();
        }
    }

    @Override
    protected CollectionClass makeMetadataClass(String metaDataName) {
        switch (metaDataName) {
            case "Sensor[x].Id":
                return new GetSensorId();
            case "Sensor[x].Name":
                return new GetSensorName();
            case "Sensor[x].Type":
                return new GetSensorType();
            default:
                return new NoOp();
        }
    }

    @Override
    public int runCollection() {
        // A zero job count means scheduleCollection found this sensor not due, so nothing is read.
        if (mScheduledJobsCount == 0) {
            return 0;
        }
        // metadata is collected only once
        if (!mMetadataCollected) {
            // The flag is set before the calls, so a metadata call that throws is logged and not
            // retried on later runs; the throw also skips the remaining metadata objects.
            mMetadataCollected = true;
            try {
                for (CollectionClass cc : mMetadataClasses) {
                    if (!cc.isUnsupported() && !cc.isEvicted()) {
                        cc.call();
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        int count = 0;
        try {
            int succeeded = 0;
            // Unsupported or evicted objects are skipped, and only calls returning
            // JobResult.Success add to the returned count.
            for (CollectionClass cc : mCollectionClasses) {
                if (!cc.isUnsupported() && !cc.isEvicted()) {
                    JobResult result = cc.call();
                    if (result == JobResult.Success) {
                        ++succeeded;
                    }
                }
            }
            // a failure part way through reports no successes
            count = succeeded;
        } catch (Exception e) {
            Timber.e(e);
        }
        return count;
    }

    private boolean scheduleCollectionInner(long counter, long interval) {
        // Integer division: an interval of three times MIN_INTERVAL gives 3 ticks, so counters 0,
        // 3 and 6 schedule; an interval below MIN_INTERVAL gives 0 ticks and is never scheduled.
        int ticks = (int) (interval / JobRequest.MIN_INTERVAL);

        if (ticks == 0) {
            return false;
        }
        // diff is measured from the last recorded attempt, so this clock test only fires when
        // attempts have stopped for longer than the interval.
        long diff = System.currentTimeMillis() - mPreviousUnixTime;
        return diff > interval || counter % ticks == 0;
    }

    @Override
    public int scheduleCollection(long counter) {
        // no single interval - check each upload location against its own interval
        boolean shouldSchedule;
        // Long.MIN_VALUE marks per-location intervals; mUploadTo is rebuilt as a bitmask, and each
        // location whose own interval is due ORs in its value.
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

            // Scheduling still depends on the location intervals when upload is disabled; only the
            // target is then replaced by the local database.
            shouldSchedule = mUploadTo != 0;
            if (!mUploadEnabled) mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
        } else {
            shouldSchedule = scheduleCollectionInner(counter, mInterval);
        }

        // if we are not about to collect - just record the fact we tried
        if (!shouldSchedule) {
            // Recording the time here keeps the diff test relative to this attempt, and the zero
            // job count makes runCollection return 0 at once.
            mPreviousUnixTime = System.currentTimeMillis();
            mScheduledJobsCount = 0;
            return mScheduledJobsCount;
        }

        // otherwise - schedule the job for this piece
        return scheduleCollection();
    }

    @Override
    public void updateCollection() {
        // Only the offline watermark is refreshed; upload targets and collection objects stay as
        // configured.
        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();
    }

    @Override
    public int configureCollection(List<String> timeSeriesIntel, List<String> metadataIntel) {
        // This must come first, because GetSensorTimeOn reads mSensorObservable in its field
        // initializer when makeCollectionClass builds it.
        mSensorObservable = SensorObservable.get(mContext);
        // When the first interval slot is Long.MIN_VALUE, targets come from the app settings; a
        // disabled upload then overrides them with the database.
        if (mIntervals[0] == Long.MIN_VALUE) {
            mUploadTo = mOpIntelAppSettings.getUploadTo().getLocations();
        }
        if (!mUploadEnabled) {
            mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
        }

        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();

        mCollectionClasses.clear();
        for (String dp : timeSeriesIntel) {
            // Each XML name is mapped to its database name and pruneDB is called on that name
            // before the object is added; the XML name, not the database name, chooses the object.
            String dbDP = SensorDataPointNameMapper.xmlDataPointNameToSQLQueryDataPointName(dp);
            pruneDB(dbDP);
            mCollectionClasses.add(makeCollectionClass(dp));
        }

        mMetadataClasses.clear();
        for (String dp : metadataIntel) {
            String dbDP = SensorDataPointNameMapper.xmlDataPointNameToSQLQueryDataPointName(dp);
            pruneDB(dbDP);
            mMetadataClasses.add(makeMetadataClass(dp));
        }

        // Counts only time-series objects, NoOp entries included; metadata objects are not
        // counted.
        return mCollectionClasses.size();
    }

    private class GetSensorId extends CollectionClass {
        String mValue = "";

        GetSensorId() {
            // The name uses the numeric sensor type, so type 1 gives "Sensor[1].Id".
            super(String.format(Locale.ENGLISH, "Sensor[%d].Id", mSensorType));
        }

        @Override
        public JobResult call() {
            Result<String> sensorId = getSensorId();
            // Any non-Success state from updateState is returned before a value is stored; mValue
            // keeps what updateAsTimeSeries returns and is passed back as the previous value on
            // the next call.
            JobResult result = updateState(sensorId);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, sensorId.getValue());
            return JobResult.Success;
        }
    }

    private class GetSensorName extends CollectionClass {
        String mValue = "";

        GetSensorName() {
            super(String.format(Locale.ENGLISH, "Sensor[%d].Name", mSensorType));
        }

        @Override
        public JobResult call() {
            Result<String> sensorName = getSensorName();
            // Same flow as GetSensorId, using the name taken from Sensor.getName() in the base
            // constructor.
            JobResult result = updateState(sensorName);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, sensorName.getValue());
            return JobResult.Success;
        }
    }

    private class GetSensorType extends CollectionClass {
        String mValue = "";

        GetSensorType() {
            super(String.format(Locale.ENGLISH, "Sensor[%d].Type", mSensorType));
        }

        @Override
        public JobResult call() {
            Result<String> sensorType = getSensorType();
            // Same flow, using the string taken from Sensor.getStringType() at construction.
            JobResult result = updateState(sensorType);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, sensorType.getValue());
            return JobResult.Success;
        }
    }

    private class GetSensorTimeOn extends CollectionClass {
        /**
         * Starts at the observable's default value, read when the object is built.
         */
        long mValue = mSensorObservable.getDefaultValue();

        GetSensorTimeOn() {
            super(String.format(Locale.ENGLISH, "Sensor[%d].TimeOn", mSensorType));
        }

        @Override
        public JobResult call() {
            // Read fresh on every call, keyed by this collector's sensor type.
            long timeOn = mSensorObservable.getTimeOn(mSensorType);
            // the observable's default value means the sensor was never on
            Result<Long> sensorTimeOn = Result.ok(timeOn == mSensorObservable.getDefaultValue() ? 0L : timeOn);
            JobResult result = updateState(sensorTimeOn);
            if (result != JobResult.Success) {
                return result;
            }
            // longValue unboxes the Long so a long is passed, matching the type of mValue.
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, sensorTimeOn.getValue().longValue());
            return JobResult.Success;
        }
    }

}
