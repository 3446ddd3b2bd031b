/*
 * Collects the hard impact, soft impact and free-fall counters as time-series data points.
 * configureCollection maps each configured name to a collection class and sets the upload
 * destinations. On each tick, scheduleCollection decides whether a collection is due and which
 * destinations it targets. runCollection then calls every class that is still usable. Metadata
 * names always map to a no-op class. When scheduleCollection finds nothing due it zeroes the
 * shared scheduled-job count, so the next runCollection returns 0 without doing any work.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.hsmcounters.HSMCountersObservable;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.JobResult;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.List;

import timber.log.Timber;

/**
 * as the name suggests, abuse (impact and free-fall counters)
 * plus it has no metadata at present
 */
public class AbuseDataPointsCollector extends DataPointsCollectorBase {

    private static final boolean DBG = false;

    /**
     * Set before the first metadata pass, so metadata classes run at most once per instance, even
     * if that pass throws.
     */
    private boolean mMetadataCollected = false;

    public AbuseDataPointsCollector(final Context context, final long interval, final boolean isUploadEnabled) {
        super(context, false, interval, isUploadEnabled);
    }

    public AbuseDataPointsCollector(final Context context, final long[] intervals, final boolean isUploadEnabled) {
        super(context, false, intervals, isUploadEnabled);
    }

    @Override
    protected CollectionClass makeCollectionClass(String datapoint) {

        CollectionClass collectionClass = null;

        // Unknown names get a NoOp, so every configured time-series name still adds exactly one
        // entry to mCollectionClasses.
        switch (datapoint) {

            case "MobileComp.Counters.HardImpact":
                collectionClass = new GetHardImpactCount();
                break;

            case "MobileComp.Counters.SoftImpact":
                collectionClass = new GetSoftImpactCount();
                break;

            case "MobileComp.Counters.FreeFall":
                collectionClass = new GetFreeFallCount();
                break;

            default:
                collectionClass = new NoOp();
                break;
        }

        return collectionClass;
    }

    @Override
    protected CollectionClass makeMetadataClass(String metadata) {
        return new NoOp();
    }

    @Override
    public int runCollection() {

        // A zero count, as left by scheduleCollection when nothing is due, skips both passes.
        if (0 == mScheduledJobsCount) {
            return 0;
        }

        if (DBG) Timber.d("runCollection ...");

        try {
            if (!mMetadataCollected) {
                mMetadataCollected = true;
                for (CollectionClass metadataClass : mMetadataClasses) {
                    if (!metadataClass.isUnsupported() && !metadataClass.isEvicted()) {
                        metadataClass.call();
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        int cValid = 0;

        try {
            // One try wraps the whole loop, so an exception from any call stops the remaining
            // classes, and cValid counts only the successes up to that point; evicted or
            // unsupported classes are never called.
            for (CollectionClass collectionClass : mCollectionClasses) {
                if (DBG) Timber.d(">>>>> trying %s ...", collectionClass.mDataPointName);
                if (!collectionClass.isUnsupported() && !collectionClass.isEvicted()) {
                    final JobResult jobResult = collectionClass.call();
                    if (jobResult == JobResult.Success) {
                        ++cValid;
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return cValid;
    }

    /**
     * Due when more than interval ms have passed since mPreviousUnixTime, or when the tick counter
     * is a multiple of interval / MIN_INTERVAL. For example, an interval of 3 × MIN_INTERVAL makes
     * counters 0, 3, 6 and so on due, while an interval below MIN_INTERVAL gives 0 and is never
     * due.
     */
    private boolean scheduleCollectionInner(final long counter, final long interval) {

        final int counterMultipleOf = (int)(interval / JobRequest.MIN_INTERVAL);
        if (0 == counterMultipleOf) {
            return false;
        }

        boolean mustAttempt = false;

        // either elapsed time > requested collection interval ...
        if ((System.currentTimeMillis() - mPreviousUnixTime) > interval) {
            mustAttempt = true;
        } else if (counter % counterMultipleOf == 0) { // or, counter is multiple of counterMultipleOf
            mustAttempt = true;
        }

        return mustAttempt;
    }

    @Override
    public int scheduleCollection(long counter) {

        boolean mustAttempt = true;
        // Long.MIN_VALUE means each upload location has its own interval in mIntervals, looked up
        // by that location's getIndex().
        if (Long.MIN_VALUE == mInterval) {

            // Each due location ORs in its own value; for example, if SENTIENCE and FOGHORN are
            // due, both of their bits are set.
            mUploadTo = 0; // don't merge with other bits

            if (scheduleCollectionInner(counter, mIntervals[OpIntelAppSettings.UploadLocation.SENTIENCE.getIndex()])) {
                mUploadTo |= OpIntelAppSettings.UploadLocation.SENTIENCE.getValue();
            }

            if (scheduleCollectionInner(counter, mIntervals[OpIntelAppSettings.UploadLocation.STAGING_HUB.getIndex()])) {
                mUploadTo |= OpIntelAppSettings.UploadLocation.STAGING_HUB.getValue();
            }

            if (scheduleCollectionInner(counter, mIntervals[OpIntelAppSettings.UploadLocation.FOGHORN.getIndex()])) {
                mUploadTo |= OpIntelAppSettings.UploadLocation.FOGHORN.getValue();
            }

            // If no location is due there is no attempt; if some are due but upload is disabled,
            // the whole mask is replaced by DATABASE alone.
            if (0 == mUploadTo) {
                mustAttempt = false;
            } else if (!mUploadEnabled) { // explicit override: database only
                mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
            }
        } else {
            // only one collection frequency
            mustAttempt = scheduleCollectionInner(counter, mInterval);
        }

        // Skipping resets the time reference to now and zeroes the scheduled-job count, which
        // makes the next runCollection return 0.
        if (!mustAttempt) {
            mPreviousUnixTime = System.currentTimeMillis();
            mScheduledJobsCount = 0;
            return 0;
        }

        return scheduleCollection();
    }

    @Override
    public void updateCollection() {
        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();
    }

    @Override
    public int configureCollection(List<String> timeSeriesIntel, List<String> metadataIntel) {

        // With per-location intervals, destinations come from the settings, but the
        // upload-disabled check below overrides them.
        if (mIntervals[0] == Long.MIN_VALUE) {
            mUploadTo = mOpIntelAppSettings.getUploadTo().getLocations();
        }

        if (!mUploadEnabled) { // explicit override: database only
            mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
        }

        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();

        mCollectionClasses.clear();
        // Old DB entries for each name are pruned before its class is built; the return value
        // counts these classes, including NoOp ones.
        for (String timeSeries : timeSeriesIntel) {
            pruneDB(timeSeries);
            mCollectionClasses.add(makeCollectionClass(timeSeries));
        }

        for (String metadata : metadataIntel) {
            pruneDB(metadata);
            mMetadataClasses.add(makeMetadataClass(metadata));
        }

        return mCollectionClasses.size();
    }

    /**
     * mValue starts at -1 and stores what updateAsTimeSeries returns, which is passed back in as
     * the previous value on the next call.
     */
    private class GetSoftImpactCount extends CollectionClass {

        Long mValue = -1L;

        GetSoftImpactCount() {
            super("MobileComp.Counters.SoftImpact");
        }

        @Override
        public JobResult call() {

            Result<Long> result = HSMCountersObservable.getSoftImpactCount();

            // A failed or unsupported read returns early and leaves mValue unchanged; updateState
            // has already recorded eviction or unsupported status.
            JobResult jr = updateState(result);
            if (jr != JobResult.Success) {
                return jr;
            }

            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, result.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Same flow as GetSoftImpactCount, applied to the hard impact counter.
     */
    private class GetHardImpactCount extends CollectionClass {

        Long mValue = -1L;

        GetHardImpactCount() {
            super("MobileComp.Counters.HardImpact");
        }

        @Override
        public JobResult call() {

            Result<Long> result = HSMCountersObservable.getHardImpactCount();

            JobResult jr = updateState(result);
            if (jr != JobResult.Success) {
                return jr;
            }

             mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, result.getValue());
             return JobResult.Success;
        }
    }

    /**
     * Same flow as GetSoftImpactCount, applied to the free-fall counter.
     */
    private class GetFreeFallCount extends CollectionClass {

        Long mValue = -1L;

        GetFreeFallCount() {
            super("MobileComp.Counters.FreeFall");
        }

        @Override
        public JobResult call() {

            Result<Long> result = HSMCountersObservable.getFreeFallCount();

            JobResult jr = updateState(result);
            if (jr != JobResult.Success) {
                return jr;
            }

            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, result.getValue());

            return JobResult.Success;
        }
    }
}
