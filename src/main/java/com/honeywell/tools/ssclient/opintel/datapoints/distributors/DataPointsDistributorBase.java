/*
 * Holds the shared state and the default flow for distributors that pull stored data points by
 * name for upload. A caller first fills the name lists with configureDistribution. On each tick it
 * calls scheduleDistribution to decide whether a run is due, then makeDataPointList, which queries
 * only when the scheduled count is positive and then resets it to zero. Metadata names are queried
 * on the first run that has any. Time series names are queried on every scheduled run, always for
 * points not yet uploaded to the database location.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.distributors;

import android.content.Context;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.domain.GetDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DataPointsDistributorBase {

    protected long mInterval;
    protected Context mContext;
    protected List<String> mMetadataIntel;
    protected List<String> mTimeSeriesIntel;

    /**
     * This flag is set once metadata has been queried and is never cleared, so later runs skip
     * metadata.
     */
    private boolean mMetadataDistributed;
    /**
     * Holds the wall-clock milliseconds of the last scheduling call and is used to force a run
     * after a gap longer than mInterval.
     */
    protected long mPreviousUnixTime;
    /**
     * Holds 0 or 1. scheduleDistribution writes it, and makeDataPointList reads it (this class
     * also clears it).
     */
    protected int mScheduledJobsCount;

    protected final GetDataPointsUseCase mGetDataPointsUseCase;
    protected final OpIntelAppSettings mOpIntelAppSettings;

    private final boolean mFromGateway;

    /**
     * Computed by configureDistribution from both name lists and returned by hashCode; it stays 0
     * until then.
     */
    protected int mCachedHashCode;

    private DataPointsDistributorBase() {
        throw new UnsupportedOperationException(); // prohibits construction
    }

    public DataPointsDistributorBase(Context context, long uploadInterval) {
        this(context, uploadInterval, false);
    }

    public DataPointsDistributorBase(Context context, long uploadInterval, boolean fromGateway) {
        mContext = context;
        mInterval = uploadInterval;
        mTimeSeriesIntel = new ArrayList<>();
        mMetadataIntel = new ArrayList<>();
        mMetadataDistributed = false;
        mPreviousUnixTime = System.currentTimeMillis();
        mCachedHashCode = 0;
        mFromGateway = fromGateway;

        // Both dependencies come from the application object, so the context's application context
        // must be an SSClientApp or the cast throws ClassCastException.
        mOpIntelAppSettings =
                ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();

        mGetDataPointsUseCase =
                ((SSClientApp) context.getApplicationContext()).getDomainComponent().provideGetDataPointsUseCase();
    }

    /**
     * A run is due if more than mInterval ms have passed since the last call or if counter is a
     * multiple of mInterval / MIN_INTERVAL. For example, with mInterval three times MIN_INTERVAL,
     * iteration is 3, so counters 0, 3 and 6 schedule a run.
     */
    public int scheduleDistribution(long counter) {
        int iteration = (int)(mInterval / JobRequest.MIN_INTERVAL);
        Timber.d("interval %d", iteration);
        // An interval shorter than MIN_INTERVAL gives iteration 0. Returning here avoids a modulo
        // by zero and leaves the timestamp and previous count as they were.
        if(iteration == 0) {
            return 0;
        }
        boolean schedule;
        if(((System.currentTimeMillis() - mPreviousUnixTime) > mInterval) || (counter % iteration == 0)) {
            schedule = true;
        } else {
            schedule = false;
        }
        // The timestamp is updated on every call, scheduled or not, so the elapsed-time test
        // measures the gap between consecutive calls.
        mPreviousUnixTime = System.currentTimeMillis();

        // The count is reset first so that a run scheduled earlier but not consumed does not carry
        // over.
        mScheduledJobsCount = 0;
        if (schedule) {
            mScheduledJobsCount += 1;
        }
        return  mScheduledJobsCount;
    }

    /**
     * Forces the next makeDataPointList call to query, bypassing both timing tests.
     */
    public int scheduleDistribution() {
        mScheduledJobsCount = 1;
        return 1;
    }

    /**
     * Names are appended rather than replaced, so a second call adds to the lists, duplicates
     * included; the method returns the time series count.
     */
    public int configureDistribution(List<String> timeSeriesIntel, List<String> metadataIntel) {

        mMetadataIntel.addAll(metadataIntel);
        mTimeSeriesIntel.addAll(timeSeriesIntel);
        mCachedHashCode = mTimeSeriesIntel.hashCode() ^ mMetadataIntel.hashCode();
        return mTimeSeriesIntel.size();
    }

    public List<DataPoint> makeDataPointList() {
        if(mScheduledJobsCount == 0) {
            return new ArrayList<>();
        }

        // The count is cleared before querying, so each scheduling call yields at most one run.
        mScheduledJobsCount = 0;
        List<DataPoint> dataPointList = new ArrayList<>();
        // metadata is distributed only once
        if(!mMetadataDistributed) {
            if (mMetadataIntel.size() > 0) {
                // The flag is set before the loop, so metadata counts as sent even if none of its
                // names return points.
                mMetadataDistributed = true;
                for (String dataPointName : mMetadataIntel) {
                    Timber.d("dataPointName %s", dataPointName);

                    List<DataPoint> dataPoints
                            = mGetDataPointsUseCase.getDataPointsByNameAndNotUploadTo(dataPointName, OpIntelAppSettings.UploadLocation.DATABASE.getValue());

                    if (dataPoints.size() == 0) {
                        Timber.d("not found");
                        continue;
                    }
                    dataPointList.addAll(dataPoints);
                }
            }
        }
        for (String dataPointName : mTimeSeriesIntel) {
            Timber.d("dataPointName %s", dataPointName);

            List<DataPoint> dataPoints
                    = mGetDataPointsUseCase.getDataPointsByNameAndNotUploadTo(dataPointName, OpIntelAppSettings.UploadLocation.DATABASE.getValue());

            if (dataPoints.size() == 0) {
                Timber.d("not found");
                continue;
            }
            dataPointList.addAll(dataPoints);
        }

        if (dataPointList.size() == 0) {
            Timber.d("Nothing to do");
            return new ArrayList<>();
        }
        Timber.d("size %d", dataPointList.size());
        return dataPointList;
    }

    /**
     * The value reflects the name lists as they were at configuration, not later changes to them.
     */
    @Override
    public int hashCode() {
        return mCachedHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(!(obj instanceof DataPointsDistributorBase)) {
            return false;
        }
        if(obj != this) {
            return false;
        }

        DataPointsDistributorBase dataPointsDistributorBase = (DataPointsDistributorBase) obj;
        if(mTimeSeriesIntel == null) {
            return true;
        }
        return mTimeSeriesIntel.equals(dataPointsDistributorBase.mTimeSeriesIntel);
    }

    public boolean isFromGateway() {
        return mFromGateway;
    }

    /**
     * The default ignores its input and returns a new empty list; ExternalGatewayDistributor
     * overrides it to restore its name prefix.
     */
    public List<DataPoint> restoreDataPointName(List<DataPoint> dataPointList) {
        Timber.d("Nothing to do");
        return new ArrayList<>();
    }
}
