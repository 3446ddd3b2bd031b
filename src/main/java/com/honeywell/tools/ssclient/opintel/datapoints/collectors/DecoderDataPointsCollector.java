/*
 * Collects decoder scan counters as data points on a tick-driven schedule. configureCollection
 * turns the configured name lists into CollectionClass readers, with unknown names becoming NoOp,
 * and sets the upload target and offline watermark. On each job tick scheduleCollection decides
 * whether collection is due, using either one interval or a separate interval per upload location.
 * runCollection then calls each supported, non-evicted reader and counts successes; metadata
 * readers run only on the first run that has scheduled jobs. Each reading class fetches a counter
 * from HSMCountersObservable and passes it to the base update method together with its previously
 * stored value.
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

public class DecoderDataPointsCollector extends DataPointsCollectorBase {

    private static final boolean DBG = false;

    /**
     * Set once the metadata pass has started and never reset here, so metadata is gathered at most
     * once per collector instance, even if configureCollection rebuilds the lists later.
     */
    private boolean mMetadataCollected = false;

    /**
     * The two constructors differ only in taking one collection interval or an array of them; both
     * pass every argument to the base unchanged.
     */
    public DecoderDataPointsCollector(final Context context, final boolean collectAsDelta, final long collectInterval, final boolean uploadEnabled) {
        super(context, collectAsDelta, collectInterval, uploadEnabled);
    }

    public DecoderDataPointsCollector(final Context context, final boolean collectAsDelta, final long[] collectIntervals, final boolean uploadEnabled) {
        super(context, collectAsDelta, collectIntervals, uploadEnabled);
    }

    /**
     * Maps a configured name to its reader by exact, case-sensitive match. For example,
     * "decoder.ScanGoodRead" falls to the default and yields a NoOp, which still counts in the
     * size that configureCollection returns.
     */
    @Override
    protected CollectionClass makeCollectionClass(final String s) {
        switch (s) {
            case "Decoder.ScanGoodRead":
                return new GetScanGoodRead();

            case "Decoder.ScanGoodReadPerMinute":
                return new GetScanGoodReadPerMinute();

            case "Decoder.ScanTriggerPull":
                return new GetScanTriggerPull();

            case "Decoder.ScanTriggerPullPerMinute":
                return new GetScanTriggerPullPerMinute();

            default:
                return new NoOp();
        }
    }

    /**
     * No metadata names are matched, so every metadata entry becomes a NoOp.
     */
    @Override
    protected CollectionClass makeMetadataClass(final String s) {
        switch (s) {
            default:
                return new NoOp();
        }
    }

    // Due when the interval has elapsed since the last skipped run, or on every n-th tick of the job counter
    private boolean scheduleCollectionInner(final long intervalCounter, final long interval) {
        // The interval becomes a tick divisor. For example, an interval of 3 × MIN_INTERVAL gives
        // loopDelta = 3, due when intervalCounter is 0, 3, 6 and so on. Intervals under
        // MIN_INTERVAL give loopDelta = 0, which is never due and also avoids a modulo by zero.
        final int loopDelta = (int)(interval / JobRequest.MIN_INTERVAL);
        if (loopDelta == 0) return false;

        // Elapsed wall time is checked before the tick count. If more than interval milliseconds
        // have passed since mPreviousUnixTime, the run is due even on a tick that is not a
        // multiple of loopDelta.
        if (System.currentTimeMillis() - mPreviousUnixTime > interval) return true;
        if (intervalCounter % loopDelta == 0) return true;
        return false;
    }

    @Override
    public int scheduleCollection(final long intervalCounter) {
        boolean schedule;
        // Long.MIN_VALUE means there is no single interval. Each location is tested against its
        // own entry in mIntervals, and only the due locations' bits end up in mUploadTo, or just
        // the database bit when upload is disabled.
        if (mInterval == Long.MIN_VALUE) {
            mUploadTo = 0;
            if (scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.SENTIENCE.getIndex()])) mUploadTo |= OpIntelAppSettings.UploadLocation.SENTIENCE.getValue();
            if (scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.STAGING_HUB.getIndex()])) mUploadTo |= OpIntelAppSettings.UploadLocation.STAGING_HUB.getValue();
            if (scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.FOGHORN.getIndex()])) mUploadTo |= OpIntelAppSettings.UploadLocation.FOGHORN.getValue();
            // With uploads disabled, any due location collapses to the database bit alone. When no
            // location is due, mUploadTo stays 0 and nothing is scheduled.
            if (!mUploadEnabled && mUploadTo != 0) mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
            schedule = mUploadTo != 0;
        } else {
            schedule = scheduleCollectionInner(intervalCounter, mInterval);
        }

        if (schedule) {
            return scheduleCollection();
        } else {
            // A skipped tick restarts the elapsed-time clock and clears the scheduled job count,
            // so the next runCollection returns 0 without collecting.
            mPreviousUnixTime = System.currentTimeMillis();
            mScheduledJobsCount = 0;
            return 0;
        }
    }

    @Override
    public void updateCollection() {
        // Only the offline watermark is refreshed; the intervals, upload target and reader lists
        // keep their configured values.
        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();
    }

    @Override
    public int runCollection() {
        if (mScheduledJobsCount == 0) return 0;

        if (!mMetadataCollected) {
            // The flag is set before the loop, so if a metadata reader throws, the metadata pass
            // is not retried on later runs.
            mMetadataCollected = true;
            try {
                for (CollectionClass c : mMetadataClasses) {
                    if (!c.isUnsupported() && !c.isEvicted()) {
                        c.call();
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        int collected = 0;
        // One exception ends the whole loop, so readers after the one that threw are skipped in
        // this run and the successes counted so far are returned. For example, with four readers
        // where the second throws, the result is at most 1.
        try {
            for (CollectionClass c : mCollectionClasses) {
                if (!c.isUnsupported() && !c.isEvicted()) {
                    if (c.call() == JobResult.Success) {
                        collected++;
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return collected;
    }

    @Override
    public int configureCollection(final List<String> timeSeriesIntel, final List<String> metadataIntel) {
        // The upload locations come from settings only when the first interval entry is
        // Long.MIN_VALUE; the next line then replaces them with the database bit if uploads are
        // disabled.
        if (mIntervals[0] == Long.MIN_VALUE) mUploadTo = mOpIntelAppSettings.getUploadTo().getLocations();
        if (!mUploadEnabled) mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();

        // Both lists are cleared before they are rebuilt.
        mCollectionClasses.clear();
        mMetadataClasses.clear();
        for (String s : timeSeriesIntel) {
            // pruneDB runs for each name before its reader is added, for metadata names as well as
            // time series names.
            pruneDB(s);
            mCollectionClasses.add(makeCollectionClass(s));
        }

        for (String s : metadataIntel) {
            pruneDB(s);
            mMetadataClasses.add(makeMetadataClass(s));
        }

        // Counts only time series entries, including NoOp ones for unknown names; metadata entries
        // are not included.
        return mCollectionClasses.size();
    }

    private class GetScanGoodRead extends CollectionClass {
        /**
         * Starts at -1 and afterwards holds whatever update returned for the previous reading, so
         * the result of each call is passed into the next one.
         */
        long mValue = -1;

        GetScanGoodRead() {
            super("Decoder.ScanGoodRead");
        }

        @Override
        public JobResult call() {
            final Result<Long> scanGoodReadCount = HSMCountersObservable.getScanGoodReadCount();
            final JobResult result = updateState(scanGoodReadCount);
            // A non-Success state from updateState is returned as is, before getValue is read, and
            // mValue keeps its previous value.
            if (result != JobResult.Success) return result;

            mValue = DecoderDataPointsCollector.this.update(mDataPointName, "Good", mValue, scanGoodReadCount.getValue().longValue());

            return JobResult.Success;
        }
    }

    private class GetScanGoodReadPerMinute extends CollectionClass {
        /**
         * Float version of the same flow, for the per-minute rate, with the same -1 start and
         * update chain.
         */
        float mValue = -1;

        GetScanGoodReadPerMinute() {
            super("Decoder.ScanGoodReadPerMinute");
        }

        @Override
        public JobResult call() {
            final Result<Float> scanGoodReadCountPerMinute = HSMCountersObservable.getScanGoodReadCountPerMinute();
            final JobResult result = updateState(scanGoodReadCountPerMinute);
            if (result != JobResult.Success) return result;

            mValue = DecoderDataPointsCollector.this.update(mDataPointName, "Good", mValue, scanGoodReadCountPerMinute.getValue().floatValue());

            return JobResult.Success;
        }
    }

    /**
     * Same flow as GetScanGoodRead, but reads the trigger pull count; it still passes "Good" as
     * the label to update.
     */
    private class GetScanTriggerPull extends CollectionClass {
        long mValue = -1;

        GetScanTriggerPull() {
            super("Decoder.ScanTriggerPull");
        }

        @Override
        public JobResult call() {
            final Result<Long> scanTriggerPullCount = HSMCountersObservable.getScanTriggerPullCount();
            final JobResult result = updateState(scanTriggerPullCount);
            if (result != JobResult.Success) return result;

            mValue = DecoderDataPointsCollector.this.update(mDataPointName, "Good", mValue, scanTriggerPullCount.getValue().longValue());

            return JobResult.Success;
        }
    }

    /**
     * Float per-minute version of the trigger pull reader, following the same updateState check
     * and update chain.
     */
    private class GetScanTriggerPullPerMinute extends CollectionClass {
        float mValue = -1;

        GetScanTriggerPullPerMinute() {
            super("Decoder.ScanTriggerPullPerMinute");
        }

        @Override
        public JobResult call() {
            final Result<Float> scanTriggerPullCountPerMinute = HSMCountersObservable.getScanTriggerPullCountPerMinute();
            final JobResult result = updateState(scanTriggerPullCountPerMinute);
            if (result != JobResult.Success) return result;

            mValue = DecoderDataPointsCollector.this.update(mDataPointName, "Good", mValue, scanTriggerPullCountPerMinute.getValue().floatValue());

            return JobResult.Success;
        }
    }

}
