/*
 * Keeps the list of data point distributors and drives both their scheduling and the upload of
 * their data points to each available cloud. schedulePeriodicJobs makes sure the two external
 * distributors are in the list, then asks every distributor to schedule, either forced or against
 * an interval counter that restarts at zero when the cloud bus reports a restart. runPeriodicJobs
 * enqueues the event worker and sends each distributor's data points to the available clouds in
 * batches, recording which clouds succeeded or failed during that run. Those per-run sets then
 * update the stored data points and a per-cloud failure count that restarts a cloud's container
 * after its third counted failure. Public methods touch the shared collections only while holding
 * mLock.
 */
package com.honeywell.tools.ssclient.opintel.jobjar;

import android.content.Context;
import android.util.SparseIntArray;

import com.honeywell.tools.ssclient.opintel.bus.CloudAvailableBus;
import com.honeywell.tools.ssclient.opintel.cloud.ICloudContainer;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.distributors.DataPointsDistributorBase;
import com.honeywell.tools.ssclient.opintel.datapoints.distributors.ExternalGatewayDistributor;
import com.honeywell.tools.ssclient.opintel.datapoints.distributors.ExternalTelemetryDistributor;
import com.honeywell.tools.ssclient.opintel.domain.PruneDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.UpdateDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;
import com.honeywell.tools.ssclient.opintel.workers.SendSentienceEventWorker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Class that stores all data point distributors
 */
public class DistributionJobJar {

    private static final boolean DBG = false;

    /**
     * Static, so shared by all instances; runPeriodicJobs sets it before distributing and clears
     * it only after releasing the lock.
     */
    public static boolean mAppUsage = false;

    /**
     * These five package-visible fields are not assigned in this class and must be set before
     * schedulePeriodicJobs or runPeriodicJobs use them.
     */
    UpdateDataPointsUseCase mUpdateDataPointsUseCase;

    PruneDataPointsUseCase mPruneDataPointsUseCase;

    OpIntelAppSettings mOpIntelAppSettings;

    ExternalTelemetryDistributor mExternalTelemetryDistributor;

    ExternalGatewayDistributor mExternalGatewayDistributor;

    private final Context mContext;

    /**
     * Guards the counter, the distributor list and the per-cloud state.
     */
    private final Object mLock;

    /**
     * Passed to each scheduleDistribution call; only non-forced scheduling advances it, and reset
     * or a reported cloud restart sets it back to 0.
     */
    private long mIntervalCounter;

    private final CloudAvailableBus mCloudAvailableBus;

    private final List<DataPointsDistributorBase> mDataPointsDistributorList;

    /**
     * Cloud id to number of failing runs; kept across runs and cleared only by reset.
     */
    private final SparseIntArray mCloudIdToFailureCountMap;

    /**
     * Data points of every non-empty distributor list in the current run, whatever the send
     * result.
     */
    private final List<DataPoint> mCurrentTelemetryList;

    /**
     * Per-run sets; a cloud can end up in both when it succeeds for one distributor and fails for
     * a later one.
     */
    private final Set<Integer> mFailedCloudIds;

    private final Set<Integer> mSuccessfulCloudIds;

    /**
     * Snapshot taken from the bus at the start of each run; each id is also used as a bit mask
     * against a data point's upload target.
     */
    private Set<Integer> mCloudsAvailable;

    private DistributionJobJar() {
        throw new UnsupportedOperationException();
    }

    public DistributionJobJar(final Context context) {
        mContext = context;
        mLock = new Object();
        mIntervalCounter = 0;
        mCloudAvailableBus = CloudAvailableBus.get();
        mDataPointsDistributorList = new ArrayList<>();
        mCloudIdToFailureCountMap = new SparseIntArray();
        mCurrentTelemetryList = new ArrayList<>();
        mFailedCloudIds = new HashSet<>();
        mSuccessfulCloudIds = new HashSet<>();
    }

    public void reset() {
        synchronized (mLock) {
            mIntervalCounter = 0;
            mDataPointsDistributorList.clear();
            mCloudIdToFailureCountMap.clear();
        }
    }

    /**
     * Add data points distributors
     */
    public void addDataPointDistributors(final List<DataPointsDistributorBase> dataPointsDistributorList) {
        synchronized (mLock) {
            mDataPointsDistributorList.addAll(dataPointsDistributorList);
        }
    }

    /**
     * Run periodic jobs. Appropriate data points interval jobs will be scheduled
     */
    public int schedulePeriodicJobs(final boolean scheduleJobForce) {
        int scheduleJobsCount = 0;
        synchronized (mLock) {
            // Checked before scheduling so a restarted cloud starts again from interval 0.
            if (mCloudAvailableBus.getCloudRestart()) {
                mIntervalCounter = 0;
            }
            Timber.d("schedulePeriodicJobs - mIntervalCounter %d", mIntervalCounter);
            // Adding only when absent keeps each external distributor in the list once across
            // repeated calls, and puts it back after reset clears the list.
            if (!mDataPointsDistributorList.contains(mExternalTelemetryDistributor)) {
                mDataPointsDistributorList.add(mExternalTelemetryDistributor);
            }
            if (!mDataPointsDistributorList.contains(mExternalGatewayDistributor)) {
                mDataPointsDistributorList.add(mExternalGatewayDistributor);
            }
            // The forced path schedules without an interval and leaves the counter unchanged.
            if (scheduleJobForce) {
                scheduleJobsCount = schedulePeriodicJobsForce();
            } else {

                for (DataPointsDistributorBase dataPointsDistributor : mDataPointsDistributorList) {
                    scheduleJobsCount += dataPointsDistributor.scheduleDistribution(mIntervalCounter);
                }
                mIntervalCounter++;
            }
        }
        if (scheduleJobsCount == 0) {
            scheduleJobsCount = 1;   // always report at least one scheduled job
        }

        Timber.d("scheduleJobsCount %d", scheduleJobsCount);
        return scheduleJobsCount;
    }

    /**
     * schedule periodic jobs without  any interval
     *
     * @return: the number of schedule job
     */
    private int schedulePeriodicJobsForce() {
        int scheduledJobsCount = 0;
        for (DataPointsDistributorBase dataPointsDistributor : mDataPointsDistributorList) {
            scheduledJobsCount += dataPointsDistributor.scheduleDistribution();
        }

        return scheduledJobsCount;
    }

    private void resetCloudFailureCount(final int cloudId) {
        mCloudIdToFailureCountMap.put(cloudId, 0);
    }

    private int incrementCloudFailureCount(final int cloudId) {
        // A missing id reads as 0, so the first failure stores 1 and the third stores 3.
        final int updatedFailureCount = 1 + mCloudIdToFailureCountMap.get(cloudId, 0);
        mCloudIdToFailureCountMap.put(cloudId, updatedFailureCount);

        return updatedFailureCount;
    }

    /**
     * Runs once per successful cloud over the whole telemetry list: points with a zero upload
     * target get the DATABASE location, and points whose target lacks this cloud's bits are reset
     * with DATABASE. For cloud id 2 and target 5, 5 & 2 is 0, so the reset path is taken. All
     * points are then persisted.
     */
    private void updateDataPoints(final List<DataPoint> dataPointList,
                                  final int cloudId) {
        for (DataPoint dataPoint : dataPointList) {
            if (mUpdateDataPointsUseCase.checkUploadToForZero(dataPoint)) {
                mUpdateDataPointsUseCase.updateUploadToSet(dataPoint, OpIntelAppSettings.UploadLocation.DATABASE.getValue());
            } else {
                if ((dataPoint.getUploadTo() & cloudId) != cloudId) {
                    mUpdateDataPointsUseCase.updateUploadToReset(dataPoint, dataPoint.getUploadTo(),
                            OpIntelAppSettings.UploadLocation.DATABASE.getValue());
                }
            }
        }

        mUpdateDataPointsUseCase.updateDataPoints(dataPointList);
    }

    private void distributeDataPoints() {
        for (DataPointsDistributorBase dataPointsDistributor : mDataPointsDistributorList) {
            boolean dataPointsDistributionSuccessful = true;
            List<DataPoint> dataPointList = dataPointsDistributor.makeDataPointList();
            // An empty list is skipped entirely and adds nothing to mCurrentTelemetryList.
            if (dataPointList.size() == 0) {
                continue;
            }
            for (Integer cloudId : mCloudsAvailable) {
                final ICloudContainer cloudContainer = mCloudAvailableBus.getCloudContainer(cloudId);
                if (cloudContainer == null) {
                    continue;
                }
                // A cloud that failed for an earlier distributor in this run is not tried again.
                if (mFailedCloudIds.contains(cloudId)) {
                    continue;
                }
                // Positive status proceeds; zero skips this cloud without recording anything; a
                // negative status marks it failed.
                int cloudSetupStatus = cloudContainer.setup(mContext);
                if (cloudSetupStatus <= 0) {
                    if (cloudSetupStatus < 0) {
                        mFailedCloudIds.add(cloudId);
                    }
                    continue;
                }
                final int numDataPoints = dataPointList.size();
                int dataPointIndex = 0;
                int dataPointsDistributedCount = 0;
                boolean cloudDistributionSuccessful = true;
                List<DataPoint> distributedDataPoints = new ArrayList<>();
                for (DataPoint dataPoint : dataPointList) {
                    boolean sendTimeSeries = false;
                    // The index only detects the last data point, which triggers the final flush.
                    ++dataPointIndex;
                    if (dataPointIndex == numDataPoints) {
                        sendTimeSeries = true;
                    }
                    // Only points whose upload target contains all of this cloud's bits are
                    // offered, and only those accepted with a return of 1 are queued.
                    if ((dataPoint.getUploadTo() & cloudId) == cloudId) {
                        if (cloudContainer.addTimeSeries(dataPoint, dataPointsDistributor.isFromGateway()) == 1) {
                            distributedDataPoints.add(dataPoint);
                        }
                    }
                    // send in batches of 50 time series, and the remainder after the last data point
                    if ((distributedDataPoints.size() == 50) ||
                            (sendTimeSeries && (distributedDataPoints.size() > 0))) {
                        boolean bResult = cloudContainer.sendTimeSeries();
                        if (!bResult) {
                            dataPointsDistributionSuccessful = false;
                            cloudDistributionSuccessful = false;
                            // The first failed send abandons the rest of this list for this cloud;
                            // teardown below still runs.
                            break;
                        }
                        dataPointsDistributedCount += distributedDataPoints.size();
                        // distributedDataPoints contains dataPoints whose timeSeries had been added to this cloud
                        mUpdateDataPointsUseCase.updateUploadToUnset(distributedDataPoints, cloudId);
                        distributedDataPoints.clear();
                    }
                }
                cloudContainer.teardown();
                // A cloud is recorded as successful only if it delivered at least one batch, and
                // as failed whenever one of its sends failed.
                if (dataPointsDistributedCount != 0 || !cloudDistributionSuccessful) {
                    if (cloudDistributionSuccessful) {
                        mSuccessfulCloudIds.add(cloudId);
                    } else {
                        mFailedCloudIds.add(cloudId);
                    }
                }
            }
            // After any failed send, gateway data points have their names restored before joining
            // the telemetry list.
            if (!dataPointsDistributionSuccessful && dataPointsDistributor.isFromGateway()) {
                dataPointList = dataPointsDistributor.restoreDataPointName(dataPointList);
            }
            mCurrentTelemetryList.addAll(dataPointList);
        }
    }

    private void distributeEvents() {
        // Events go out through the enqueued worker instead of through the cloud containers used
        // for data points.
        SendSentienceEventWorker.enqueue(mContext);
    }

    /**
     * Run periodic jobs, immediate,
     *
     * @return: the number of available clouds that did not fail
     */
    public int runPeriodicJobs() {
        int successfulCloudsCount;
        synchronized (mLock) {
            Timber.d("runPeriodicJobs");
            // Returning early leaves the previous run's per-run sets and telemetry list untouched.
            if (!mCloudAvailableBus.isNetworkAvailable()) {
                return 0;
            }
            mCloudsAvailable = mCloudAvailableBus.getCloudsAvailable();
            final int cloudsCount = mCloudsAvailable.size();
            if (cloudsCount == 0) {
                return 0;     // no clouds to store data points
            }

            // Per-run state is cleared here so results from earlier runs do not mix into this one.
            mCurrentTelemetryList.clear();
            mFailedCloudIds.clear();
            mSuccessfulCloudIds.clear();

            distributeEvents();

            Timber.d("AppusageTime is being sent");
            mAppUsage = true;
            distributeDataPoints();

            // A cloud that also failed keeps its failure count; it is still incremented in the
            // loop below.
            for (Integer cloudId : mSuccessfulCloudIds) {
                if (!mFailedCloudIds.contains(cloudId)) {
                    resetCloudFailureCount(cloudId);
                }
                updateDataPoints(mCurrentTelemetryList, cloudId);
            }

            // A cloud failing in three counted runs reaches 3, has its count reset to 0 and its
            // container restarted.
            for (Integer cloudId : mFailedCloudIds) {
                final int failures = incrementCloudFailureCount(cloudId);
                Timber.d("failures %d", failures);
                if (failures == 3) {
                    // i.e. the cloud has failed three successive times
                    resetCloudFailureCount(cloudId);
                    ICloudContainer cloudContainer = mCloudAvailableBus.getCloudContainer(cloudId);
                    if (cloudContainer != null) {
                        cloudContainer.shutdownWithRestart();
                    }
                }
            }
            // Clouds skipped for a null container or zero setup status count as successful: with 3
            // available and 1 failed, the result is 2.
            successfulCloudsCount = cloudsCount - mFailedCloudIds.size();
        }
        if (mAppUsage) {
            Timber.d("mAppUsage is sent");
            mAppUsage = false;
        }
        Timber.d("%d cloud(s) successful", successfulCloudsCount);
        return successfulCloudsCount;
    }
}
