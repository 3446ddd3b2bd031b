package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.hsmcounters.HSMCountersObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.location.LocationObservable;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.JobResult;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.List;
import java.util.function.Supplier;

import timber.log.Timber;

/**
 * Collects the GNSS.* position data points from LocationObservable, whose location machine is
 * started with the collection interval when the collection is configured.
 */
public class LocationDataPointsCollector extends DataPointsCollectorBase {

    private boolean mMetadataCollected = false;

    private final LocationObservable mLocationObservable;

    public LocationDataPointsCollector(final Context context, final boolean collectAsDelta, final long collectInterval, final boolean uploadEnabled) {
        super(context, collectAsDelta, collectInterval, uploadEnabled);
        mLocationObservable = new LocationObservable(context, collectInterval);
    }

    public LocationDataPointsCollector(final Context context, final boolean collectAsDelta, final long[] collectIntervals, final boolean uploadEnabled) {
        super(context, collectAsDelta, collectIntervals, uploadEnabled);
        // The location is kept fresh for the most frequent upload location.
        long interval = Long.MAX_VALUE;
        for (long i : collectIntervals) {
            if (i > 0 && i < interval) interval = i;
        }
        mLocationObservable = new LocationObservable(context, interval);
    }

    @Override
    protected CollectionClass makeCollectionClass(final String s) {
        final LocationObservable o = mLocationObservable;
        switch (s) {
            case "GNSS.GNSSKind":
                return new GetLocationValue(s, o::getGNSSKind);
            case "GNSS.Latitude":
                return new GetLocationValue(s, o::getLatitude);
            case "GNSS.Longitude":
                return new GetLocationValue(s, o::getLongitude);
            case "GNSS.Altitude":
                return new GetLocationValue(s, o::getAltitude);
            case "GNSS.Bearing":
                return new GetLocationValue(s, o::getBearing);
            case "GNSS.SatelliteCnt":
                return new GetLocationValue(s, o::getSatelliteCnt);
            case "GNSS.SatelliteInViewCnt":
                return new GetLocationValue(s, o::getSatelliteInViewCnt);
            case "GNSS.Speed":
                return new GetLocationValue(s, o::getSpeed);
            case "GNSS.TimeStamp":
                return new GetLocationValue(s, o::getTimeStamp);
            case "GNSS.LatLong":
                return new GetLocationValue(s, o::getLatLong);
            case "GNSS.Location":
                return new GetLocationValue(s, o::getLocation);
            case "GNSS.GPSRuntime":
                return new GetLocationValue(s, HSMCountersObservable::getGPSRuntime);
            default:
                return new NoOp();
        }
    }

    @Override
    protected CollectionClass makeMetadataClass(final String s) {
        return new NoOp();
    }

    private boolean scheduleCollectionInner(final long intervalCounter, final long interval) {
        final int loopDelta = (int)(interval / JobRequest.MIN_INTERVAL);
        if (loopDelta == 0) return false;

        if (System.currentTimeMillis() - mPreviousUnixTime > interval) return true;
        if (intervalCounter % loopDelta == 0) return true;
        return false;
    }

    @Override
    public int scheduleCollection(final long intervalCounter) {
        boolean schedule;
        if (mInterval == Long.MIN_VALUE) {
            mUploadTo = 0;
            if (scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.SENTIENCE.getIndex()])) mUploadTo |= OpIntelAppSettings.UploadLocation.SENTIENCE.getValue();
            if (scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.STAGING_HUB.getIndex()])) mUploadTo |= OpIntelAppSettings.UploadLocation.STAGING_HUB.getValue();
            if (scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.FOGHORN.getIndex()])) mUploadTo |= OpIntelAppSettings.UploadLocation.FOGHORN.getValue();
            schedule = mUploadTo != 0;
            if (!mUploadEnabled) mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
        } else {
            schedule = scheduleCollectionInner(intervalCounter, mInterval);
        }

        if (schedule) {
            return scheduleCollection();
        } else {
            mPreviousUnixTime = System.currentTimeMillis();
            mScheduledJobsCount = 0;
            return 0;
        }
    }

    @Override
    public void updateCollection() {
        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();
    }

    @Override
    public int runCollection() {
        if (mScheduledJobsCount == 0) return 0;

        if (!mMetadataCollected) {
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
        if (mIntervals[0] == Long.MIN_VALUE) mUploadTo = mOpIntelAppSettings.getUploadTo().getLocations();
        if (!mUploadEnabled) mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();

        mCollectionClasses.clear();
        for (String s : timeSeriesIntel) {
            pruneDB(s);
            mCollectionClasses.add(makeCollectionClass(s));
        }

        mMetadataClasses.clear();
        for (String s : metadataIntel) {
            pruneDB(s);
            mMetadataClasses.add(makeMetadataClass(s));
        }

        // Starts the location machine's updates at the collection interval.
        mLocationObservable.reset();

        return mCollectionClasses.size();
    }

    /**
     * Each value is kept as its text. While no current fix is had, nothing is written.
     */
    private class GetLocationValue extends CollectionClass {
        private final Supplier<? extends Result<?>> mGetter;
        String mValue = "";

        GetLocationValue(final String dataPointName, final Supplier<? extends Result<?>> getter) {
            super(dataPointName);
            mGetter = getter;
        }

        @Override
        public JobResult call() {
            final Result<?> result = mGetter.get();
            final JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success) return jobResult;

            if (!result.isCurrentNotAvailable()) {
                mValue = update(mDataPointName, "Good", mValue, String.valueOf(result.getValue()));
            }
            return JobResult.Success;
        }
    }
}
