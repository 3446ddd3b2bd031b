package com.honeywell.tools.ssclient.opintel.jobjar;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.datapoints.collectors.DataPointsCollectorBase;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Class that stores all data point collectors
 */
public class CollectionJobJar {

    private final Context mContext;

    private final Object mLock = new Object();

    private long mIntervalCounter;

    private List<DataPointsCollectorBase> mDataPointsCollectorList;

    /**
     * Blocks construction without a Context; callers must use the Context constructor.
     */
    private CollectionJobJar() {
        throw new UnsupportedOperationException();
    }

    public CollectionJobJar(final Context context) {
        mContext = context;
        mIntervalCounter = 0;
        mDataPointsCollectorList = new ArrayList<>();
    }

    public void reset() {
        synchronized (mLock) {
            Timber.d("reset");
            // The next periodic call starts counting ticks from 0 again, with no collectors until
            // new ones are added.
            mIntervalCounter = 0;
            mDataPointsCollectorList.clear();
        }
    }

    /**
     * Add data points collectors
     */
    public void addDataPointCollectors(final List<DataPointsCollectorBase> dataPointsCollectorList) {
        // Duplicates are kept, so a collector added twice is scheduled and run twice.
        synchronized (mLock) {
            mDataPointsCollectorList.addAll(dataPointsCollectorList);
        }
    }

    /**
     * Run periodic jobs. Appropriate data points interval jobs will be scheduled
     */
    public int schedulePeriodicJobs(final boolean isStartNow) {
        int scheduleJobsCount = 0;
        synchronized (mLock) {
            // An immediate start schedules every collector without a tick number and leaves
            // mIntervalCounter unchanged.
            if (isStartNow) {
                if (mDataPointsCollectorList.size() != 0) {
                    scheduleJobsCount = schedulePeriodicJobsForce();
                }
            } else {
                Timber.d("schedulePeriodicJobs - mIntervalCounter %d", mIntervalCounter);
                if (mDataPointsCollectorList.size() != 0) {
                    for (DataPointsCollectorBase dataPointsCollector : mDataPointsCollectorList) {
                        dataPointsCollector.updateCollection();
                        // Each collector receives the current tick number, and the returned counts
                        // are summed.
                        scheduleJobsCount += dataPointsCollector.scheduleCollection(mIntervalCounter);
                    }
                    mIntervalCounter++;
                } else {
                    // The tick still advances while the list is empty, so ticks keep counting
                    // before any collector is added.
                    mIntervalCounter++;
                }
            }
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
        for (DataPointsCollectorBase dataPointsCollector : mDataPointsCollectorList) {
            dataPointsCollector.updateCollection();
            scheduledJobsCount += dataPointsCollector.scheduleCollection();
        }

        return scheduledJobsCount;
    }


    /**
     * Run periodic jobs, immediate,
     *
     * @return: the sum of the runCollection results of all collectors
     */
    public int runPeriodicJobs() {
        int runJobsCount = 0;
       // The timestamp is taken once, so every collector in one run gets the same value.
       String date= TimestampHelpers.getTimestampWithUTCOffset();
        Timber.d("runPeriodicJobs");
        synchronized (mLock) {
            for (DataPointsCollectorBase dataPointsCollector : mDataPointsCollectorList) {
                dataPointsCollector.setOneTimeCollectionTimeStamp(date);
                runJobsCount += dataPointsCollector.runCollection();
            }
        }

        return runJobsCount;
    }

    /**
     * Run scheduleCollection for the given DataPointsCollectorBase, provided isStartNow is set
     * and mDataPointsCollectorList is not empty.
     *
     * @param isStartNow               : whether the collection is to be started immediately or not
     * @param dataPointsCollectorBase: collector base object
     * @return: the number of schedule job
     */
    public int scheduleJobForCollector(final boolean isStartNow,
                                       final DataPointsCollectorBase dataPointsCollectorBase) {
        Timber.d("Collector scheduleJobForCollector %s", mDataPointsCollectorList.size());
        int scheduledJobCount = 0;
        synchronized (mLock) {
            // Only the list being non-empty is checked; the given collector need not be in the
            // list.
            if (isStartNow && !mDataPointsCollectorList.isEmpty()) {
                scheduledJobCount = getScheduleJobCount(dataPointsCollectorBase);
            }
            Timber.d("Collector scheduledJobCount %d", scheduledJobCount);
        }

        return scheduledJobCount;
    }

    private int getScheduleJobCount(DataPointsCollectorBase dataPointsCollectorBase) {
        int scheduledJobsCount = 0;

        // Updates before scheduling, in the same order as the forced path.
        dataPointsCollectorBase.updateCollection();
        scheduledJobsCount += dataPointsCollectorBase.scheduleCollection();

        Timber.d("Collector scheduledJobsCount %d", scheduledJobsCount);

        return scheduledJobsCount;
    }

    /**
     * Run periodic job,immediate, for the passed DataPointsCollectorBase object
     *
     * @return: the runCollection result of the collector
     */
    public int runJob(DataPointsCollectorBase dataPointsCollector) {
        int runJobsCount = 0;

        synchronized (mLock) {
            Timber.d("Collector runPeriodicJob");
            // Runs the given collector even if it is not in the list.
            runJobsCount += dataPointsCollector.runCollection();
        }

        return runJobsCount;
    }

    /**
     * Return the DataPointsCollectorBase object corresponding to the provided opIntelSectionSettingkeyString
     *
     * @param opIntelSectionSettingkeyString: the name of the collector in the form of a string
     * @return: the matching collector, or null if none is found
     */
    public DataPointsCollectorBase getDataPointsCollector(String opIntelSectionSettingkeyString) {
        DataPointsCollectorBase dataPointsCollector = null;
        try {
            // An empty key or an empty list returns null. A null key throws inside the try, which
            // is caught, so null is returned as well.
            if (!opIntelSectionSettingkeyString.isEmpty() && !mDataPointsCollectorList.isEmpty()) {
                for (DataPointsCollectorBase candidate : mDataPointsCollectorList) {
                    // Collectors without a settings key are skipped. The match is an exact name()
                    // comparison, and the first match wins.
                    if (candidate.getOpIntelSectionSettingsKey() != null && candidate.getOpIntelSectionSettingsKey().name().equals(opIntelSectionSettingkeyString)) {
                        dataPointsCollector = candidate;
                        Timber.d("Collector opIntelSectionSettingsKey %s", opIntelSectionSettingkeyString);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Timber.d(e, "Error in getDataPointsCollector method");
        }
        return dataPointsCollector;
    }
}
