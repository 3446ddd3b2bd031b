/*
 * Base for collectors that turn sampled values into DataPoint rows. Subclasses configure and
 * schedule their collection classes and then call the typed update overloads. Each overload
 * inserts a row through the injected insert use case, then runs the update and prune use cases for
 * that name. The job type chosen at construction decides whether an unchanged value is still
 * written (TimeSeries) or skipped (TimeSeriesDelta). One process-wide OOBCollector handler on its
 * own HandlerThread runs registered collection classes on timers outside that schedule. The
 * app-usage and battery helpers fold values that fall in the same clock hour into one stored row.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.config.ApplicationBatteryUsageSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelSectionSettingsKeys;
import com.honeywell.tools.ssclient.opintel.domain.InsertDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.LocalDataPointRepository;
import com.honeywell.tools.ssclient.opintel.domain.PruneDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.UpdateDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.jobjar.DistributionJobJar;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * The injected fields are filled by the inject call on the constructor's last line, so they are
 * null while the constructor body runs and set once a subclass constructor continues after super.
 */
public abstract class DataPointsCollectorBase implements IConstants {
    private final static boolean DBG = false;
    /**
     * Never assigned here, so it stays 0 unless a subclass sets it; every row built by the private
     * updateDB overloads takes it as its upload target.
     */
    protected int mUploadTo;
    @Inject
    public LocalDataPointRepository mLocalDataPointRepository;
    @Inject
    public InsertDataPointsUseCase mInsertDataPointsUseCase;
    @Inject
    public UpdateDataPointsUseCase mUpdateDataPointsUseCase;
    @Inject
    public PruneDataPointsUseCase mPruneDataPointsUseCase;
    @Inject
    public OpIntelAppSettings mOpIntelAppSettings;
    @Inject
    public ApplicationBatteryUsageSettings mApplicationBatteryUsageSettings;
    protected final Context mContext;
    protected long mInterval;
    /**
     * The single-interval constructor leaves Long.MIN_VALUE as the only entry; the array
     * constructor replaces it with a copy of the caller's intervals.
     */
    protected long[] mIntervals;
    protected JobType mJobType;
    /**
     * Wall-clock milliseconds, set at construction and reset on every call to
     * scheduleCollection().
     */
    protected long mPreviousUnixTime;
    /**
     * Number of collection classes that were neither unsupported nor evicted at the last
     * scheduleCollection() call.
     */
    protected int mScheduledJobsCount;
    protected int mOfflineWatermark;
    /**
     * Timestamp that updateDBCommon writes onto each row. It is captured once at construction and
     * replaced only through setOneTimeCollectionTimeStamp, so rows keep it until a caller
     * refreshes it.
     */
    protected String mOneTimeCollectionTimeStamp;
    protected boolean mUploadEnabled;
    protected List<CollectionClass> mCollectionClasses;
    protected List<CollectionClass> mMetadataClasses;
    /**
     * Static, so every collector instance in the process shares one handler and one background
     * thread; the first constructor to run creates it.
     */
    private static OOBCollector mOOBCollector;
    private OpIntelSectionSettingsKeys mOpIntelSectionSettingsKey;

    public void setOpIntelSectionSettingsKey(OpIntelSectionSettingsKeys opIntelSectionSettingsKeys) {
        this.mOpIntelSectionSettingsKey = opIntelSectionSettingsKeys;
    }

    public OpIntelSectionSettingsKeys getOpIntelSectionSettingsKey() {
        return mOpIntelSectionSettingsKey;
    }

    protected enum JobType {TimeSeries, TimeSeriesDelta}

    /**
     * Picks the job type from asDelta, seeds the interval fields and empty class lists, and
     * captures the start time and timestamp. It then creates the shared OOB handler if none exists
     * and finally injects the dependencies.
     */
    DataPointsCollectorBase(final Context context, final boolean asDelta, final long interval, final boolean enabled) {
        super();
        this.mContext = context;
        mJobType = asDelta ? JobType.TimeSeriesDelta : JobType.TimeSeries;
        this.mInterval = interval;
        this.mIntervals = new long[1];
        this.mIntervals[0] = Long.MIN_VALUE;
        this.mCollectionClasses = new ArrayList<>();
        this.mMetadataClasses = new ArrayList<>();
        this.mUploadEnabled = enabled;
        mPreviousUnixTime = System.currentTimeMillis();
        this.mOneTimeCollectionTimeStamp = TimestampHelpers.getTimestampWithUTCOffset();
        // Only the first instance starts the "OOBCollector" thread; later instances reuse its
        // handler, so all out-of-band collection runs one message at a time on that thread.
        if (mOOBCollector == null) {
            HandlerThread handlerThread = new HandlerThread("OOBCollector");
            handlerThread.start();
            this.mOOBCollector = OOBCollector.get(handlerThread.getLooper());
        }
        ((SSClientApp) context.getApplicationContext()).getApplicationComponent().inject(this);
    }

    /**
     * Passes Long.MIN_VALUE as the single interval through the other constructor, then copies the
     * array so later changes to the caller's array do not reach mIntervals.
     */
    DataPointsCollectorBase(final Context context, final boolean asDelta, final long[] intervals, final boolean enabled) {
        this(context, asDelta, Long.MIN_VALUE, enabled);
        this.mIntervals = new long[intervals.length];
        System.arraycopy(intervals, 0, this.mIntervals, 0, intervals.length);
    }

    public abstract int configureCollection(final List<String> enabledDataPointNames, final List<String> enabledMetaDataNames);

    public abstract int scheduleCollection(final long intervalCounter);

    public abstract int runCollection();

    public abstract void updateCollection();

    protected abstract CollectionClass makeCollectionClass(final String dataPointName);

    /**
     * The default returns null; only subclasses that override it produce a class from the enable
     * flag.
     */
    protected CollectionClass makeCollectionClass(final String dataPointName, boolean enable) {
        return null;
    }


    protected abstract CollectionClass makeMetadataClass(final String dataPointName);

    /**
     * Counts the classes still able to run and restarts the time base. For example, three classes
     * with one evicted give a count of 2, and that count is returned.
     */
    public int scheduleCollection() {
        mScheduledJobsCount = 0;
        for (CollectionClass cc : mCollectionClasses) {
            if (!cc.isUnsupported() && !cc.isEvicted()) {
                ++mScheduledJobsCount;
            }
        }
        mPreviousUnixTime = System.currentTimeMillis();
        return mScheduledJobsCount;
    }

    /**
     * Handler that keeps its own list of outer collection classes and runs them on two
     * self-rescheduling message loops. The messages cover adding a class, a general tick and a
     * battery tick. The list is changed and read only inside handleMessage, so it is only touched
     * on the handler's looper thread.
     */
    private static class OOBCollector extends Handler {
        /**
         * Fixed period of the battery loop.
         */
        private final long MIN_INTERVAL_BATTERY = TimeUnit.MINUTES.toMillis(15);
        /**
         * Base tick of the general loop. It starts at 2 minutes and is lowered to the smallest
         * interval of any class added, and it is never raised again.
         */
        private long MIN_INTERVAL = TimeUnit.MINUTES.toMillis(2);
        private final List<CollectionClassOuter> mOOBCollectionClasses;
        /**
         * Ticks completed by the general loop, used with each class's multiplier to pick which
         * classes run on a tick.
         */
        private long mIntervalCounter;
        private boolean mStarted;
        private static OOBCollector INSTANCE;

        private OOBCollector(final Looper looper) {
            super(looper);
            this.mOOBCollectionClasses = new ArrayList<>();
            mIntervalCounter = 0;
            mStarted = false;
        }

        /**
         * The looper argument matters only on the first call; later calls return the existing
         * instance whatever looper they pass.
         */
        static OOBCollector get(final Looper looper) {
            if (INSTANCE == null) {
                INSTANCE = new OOBCollector(looper);
            }
            return INSTANCE;
        }

        private static final int MSG_OOB_COLLECT = 1;
        private static final int MSG_ADD_COLLECTION_CLASS = 2;
        private static final int MSG_RUN_BATTERY_USAGE_COLLECTION_CLASS = 3;

        /**
         * Adding goes through a message so the list is changed on the handler thread rather than
         * on the caller's thread.
         */
        public void add(CollectionClassOuter collectionClass) {
            this.sendMessage(Message.obtain(this, MSG_ADD_COLLECTION_CLASS, collectionClass));
        }

        public void runBatteryUsageCollection() {
            this.sendMessage(Message.obtain(this, MSG_RUN_BATTERY_USAGE_COLLECTION_CLASS));
        }

        /**
         * Does nothing while the list is empty or once started. Otherwise it fires one general
         * tick and one battery tick right away, and each of them reschedules itself from then on.
         */
        void start() {
            if (!mStarted && mOOBCollectionClasses.size() > 0) {
                mStarted = true;
                this.sendMessage(Message.obtain(this, MSG_OOB_COLLECT));
                this.sendMessage(Message.obtain(this, MSG_RUN_BATTERY_USAGE_COLLECTION_CLASS));
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // One timestamp per message, so every class run by the same tick gets the same
            // collection time.
            String timestamp = TimestampHelpers.getTimestampWithUTCOffset();
            int what = msg.what;
            switch (what) {
                case MSG_ADD_COLLECTION_CLASS: {
                    Object obj = msg.obj;
                    if (obj instanceof CollectionClassOuter) {
                        CollectionClassOuter collectionClass = (CollectionClassOuter) obj;
                        long elementInterval = collectionClass.getInterval();
                        // A class faster than the current tick lowers the tick for all classes;
                        // this changes every multiplier computed later.
                        if (elementInterval < MIN_INTERVAL) {
                            MIN_INTERVAL = elementInterval;
                        }
                        if (mOOBCollectionClasses == null || mOOBCollectionClasses.isEmpty()) {
                            mOOBCollectionClasses.add((CollectionClassOuter) obj);
                        } else {
                            boolean isEqual = false;
                            for (CollectionClassOuter cCOuter : mOOBCollectionClasses) {
                                // Duplicates are detected by the runtime class name of the inner
                                // collection class, so a second class of the same type is dropped
                                // even if its interval differs.
                                if (cCOuter.getCollectionClass().getClass().getName().equals(collectionClass.getCollectionClass().getClass().getName())) {
                                    isEqual = true;
                                    break;
                                }

                            }

                            if (!isEqual) {
                                mOOBCollectionClasses.add((CollectionClassOuter) obj);
                            }
                        }
                    }
                    break;
                }

                // Runs only the classes whose class name contains "GetAppBatteryUsage" and skips
                // unsupported or evicted ones. An exception in one class is logged and the loop
                // goes on to the next.
                case MSG_RUN_BATTERY_USAGE_COLLECTION_CLASS: {
                    Timber.d("MSG_RUN_BATTERY_USAGE_COLLECTION_CLASS");
                    for (CollectionClassOuter collectionClass : mOOBCollectionClasses) {
                        try {
                            CollectionClass cc = collectionClass.getCollectionClass();

                            if (!cc.isUnsupported() && !cc.isEvicted()) {
                                if (cc.getClass().getName().contains("GetAppBatteryUsage")) {
                                    Timber.d("GetAppBatteryUsage called");
                                    cc.setOneTimeCollectionTimeStamp(timestamp);
                                    cc.call();
                                }
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                    // Each delivery of this message posts one follow-up 15 minutes later, which
                    // keeps the battery cycle going.
                    this.sendEmptyMessageDelayed(MSG_RUN_BATTERY_USAGE_COLLECTION_CLASS, this.MIN_INTERVAL_BATTERY);
                    break;
                }

                case MSG_OOB_COLLECT: {
                    for (CollectionClassOuter collectionClass : mOOBCollectionClasses) {
                        // Integer division of the class interval by the base tick. For example, 10
                        // minutes over 2 gives 5, so the class runs when the counter is 0, 5, 10
                        // and so on. An interval of 5 minutes gives 2, so it runs every 4 minutes.
                        // Counter 0 runs every class on the first tick.
                        int multiplier = (int) (collectionClass.getInterval() / this.MIN_INTERVAL);
                        if (mIntervalCounter % multiplier == 0) {
                            try {
                                CollectionClass cc = collectionClass.getCollectionClass();
                                if (!cc.isUnsupported() && !cc.isEvicted()) {
                                    // Battery-usage classes are left to their own 15-minute loop
                                    // and skipped here.
                                    if (!cc.getClass().getName().contains("GetAppBatteryUsage")) {
                                        cc.setOneTimeCollectionTimeStamp(timestamp);
                                        cc.call();

                                    }
                                }
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                        }
                    }
                    // Incremented after the loop so the first tick uses counter 0.
                    ++mIntervalCounter;
                    // Uses the base tick as it is now, so a lowered MIN_INTERVAL takes effect from
                    // the next tick.
                    this.sendEmptyMessageDelayed(MSG_OOB_COLLECT, this.MIN_INTERVAL);
                    break;
                }
            }
        }
    }

    /**
     * Parses both ISO date-times into LocalDateTime, which drops any offset, and truncates each to
     * the hour. It then compares date and hour together. For example, 10:05 and 10:59 on the same
     * day give true, 10:59 and 11:00 give false, and the same hour on different days gives false.
     * Below API 26 it always returns false, so callers treat every value as a new hour.
     * Unparseable text throws DateTimeParseException.
     */
    private static boolean isWithinSameHourWindow(String pastTimestampStr, String currentTimestampStr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime pastTimestamp = LocalDateTime.parse(pastTimestampStr, DateTimeFormatter.ISO_DATE_TIME);
            LocalDateTime currentTimestamp = LocalDateTime.parse(currentTimestampStr, DateTimeFormatter.ISO_DATE_TIME);

            // Extract just the hour component from both timestamps
            LocalDateTime hourPast = pastTimestamp.withHour(pastTimestamp.getHour()).withMinute(0).withSecond(0).withNano(0);
            LocalDateTime hourCurrent = currentTimestamp.withHour(currentTimestamp.getHour()).withMinute(0).withSecond(0).withNano(0);

            Timber.d("Previous Data in local time %s and utc time %s", pastTimestampStr, pastTimestamp);
            Timber.d("New Data in local time %s and utc time %s", currentTimestampStr, currentTimestamp);

            // Check if the hours are the same
            return hourPast.truncatedTo(ChronoUnit.HOURS).isEqual(hourCurrent.truncatedTo(ChronoUnit.HOURS));
        }
        return false;
    }

    public void setOneTimeCollectionTimeStamp(String timeStamp) {
        this.mOneTimeCollectionTimeStamp = timeStamp;
    }

    /**
     * Runs the update-and-commit step before pruning, both for the given data point name.
     */
    protected void pruneDB(final String type) {
        mUpdateDataPointsUseCase.updateAndCommitIfNecessary(type);
        mPruneDataPointsUseCase.pruneIfNecessary(type);
    }

    /**
     * Overwrites any timestamp on the row with mOneTimeCollectionTimeStamp before inserting.
     */
    private void updateDBCommon(final DataPoint dataPoint) {
        dataPoint.setTimeStamp(mOneTimeCollectionTimeStamp);
        mInsertDataPointsUseCase.insertDataPoint(dataPoint);
    }

    /**
     * Each row gets a random long id from a new SecureRandom, so ids are not sequential.
     */
    private void updateDB(final String type, final String currentValue, final String quality) {
        DataPoint dataPoint = new DataPoint(new SecureRandom().nextLong(), type, mUploadTo,
                currentValue, 0,
                0);
        dataPoint.setQuality(quality);
        updateDBCommon(dataPoint);
    }

    /**
     * Inserts directly instead of through updateDBCommon, so the caller's timestamp is kept rather
     * than being replaced by mOneTimeCollectionTimeStamp.
     */
    private void updateDB(final String type, final String currentValue, final String quality, String timestamp) {
        DataPoint dataPoint = new DataPoint(new SecureRandom().nextLong(), type, mUploadTo,
                currentValue, 0,
                0);
        dataPoint.setQuality(quality);
        dataPoint.setTimeStamp(timestamp);
        mInsertDataPointsUseCase.insertDataPoint(dataPoint);
    }

    /**
     * The row is built with "0" as its value and then given the real value through
     * setValueFromLong.
     */
    private void updateDB(final String type, final long currentValue, final String quality) {
        DataPoint dataPoint = new DataPoint(new SecureRandom().nextLong(), type, mUploadTo,
                "0", 0,
                0);
        dataPoint.setValueFromLong(currentValue);
        dataPoint.setQuality(quality);
        updateDBCommon(dataPoint);
    }

    private void updateDB(final String type, long currentValue, final String quality, String timestamp) {
        DataPoint dataPoint = new DataPoint(new SecureRandom().nextLong(), type, mUploadTo,
                "0", 0,
                0);
        dataPoint.setValueFromLong(currentValue);
        dataPoint.setQuality(quality);
        dataPoint.setTimeStamp(timestamp);
        mInsertDataPointsUseCase.insertDataPoint(dataPoint);
    }

    /**
     * Merges stored "AppUsageTime" rows not uploaded to DATABASE. It gathers the distinct names of
     * the rows returned and reads each name's rows again. Any name with two or more rows has its
     * rows summed and deleted, and one row is inserted holding the sum. For example, 30000 and
     * 45000 become one row of 75000. That row takes the id, timestamp and quality of the last row
     * read. An empty result for any name ends the method and leaves later names unmerged.
     */
    protected void updateAppUsageTimeDB() {
        String LOCAL_APP_NAME = "AppUsageTime";
        Timber.d("updateAppUsageTimeDB");

        List<DataPoint> dataPointAppList = mLocalDataPointRepository.selectDataPointsByNameAndNotUploadTo(LOCAL_APP_NAME, OpIntelAppSettings.UploadLocation.DATABASE.getValue());
        if (dataPointAppList == null || dataPointAppList.isEmpty()) {
            Timber.d("dataPointList is null or empty");
            return;
        }

        HashSet<String> tempChecker = new HashSet<>();

        for (DataPoint temp : dataPointAppList) {

            tempChecker.add(temp.getName());
        }

        for (String tempName : tempChecker) {
            List<DataPoint> dataPointList = mLocalDataPointRepository.selectDataPointsByNameAndNotUploadTo(tempName, OpIntelAppSettings.UploadLocation.DATABASE.getValue());
            if (dataPointList == null || dataPointList.isEmpty()) {
                Timber.d("dataPointAppList is null or empty");
                return;
            }

            long temp = 0;
            long id = 0;
            String timeStamp = "";
            String quality = "";
            if (dataPointList.size() > 1) {
                for (DataPoint appTime : dataPointList) {
                    // Values must be integer strings; Long.parseLong throws NumberFormatException
                    // otherwise.
                    temp = temp + Long.parseLong(appTime.getValue());
                    id = appTime.getId();
                    timeStamp = appTime.getTimeStamp();
                    quality = appTime.getQuality();
                    mPruneDataPointsUseCase.deleteDataPoint(appTime);
                }

                Timber.d("DataPoint name : %s, value : %s", tempName, temp);
                // The merged row uses upload target 1 rather than mUploadTo.
                DataPoint dataPoint = new DataPoint(id, tempName, 1,
                        "0", 0,
                        0);
                dataPoint.setValueFromLong(temp);
                dataPoint.setQuality(quality);
                dataPoint.setTimeStamp(timeStamp);
                mInsertDataPointsUseCase.insertDataPoint(dataPoint);
            }

        }

        // Read again only to log the rows that remain after merging.
        List<DataPoint> dataPointListTemp = mLocalDataPointRepository.selectDataPointsByNameAndNotUploadTo(LOCAL_APP_NAME, OpIntelAppSettings.UploadLocation.DATABASE.getValue());
        for (DataPoint appTime : dataPointListTemp) {
            Timber.d("dataPointList : %s, value : %s, id : %s, timestamp : %s", appTime.getName(), appTime.getValue(), appTime.getId(), appTime.getTimeStamp());
        }
    }


    /**
     * Caps the new value at two minutes and adds it to a stored row from the same hour, or writes
     * a new row. The update calls pass the same value as both current and new, so a row is written
     * only when mJobType is TimeSeries; under TimeSeriesDelta nothing is stored. Every row written
     * here is given the quality "Good".
     */
    protected void updateAppUsageDataTimeDB(String dataPointName, String quality, long newValue, String timeStamp) {
        Timber.d("updateAppUsageDataTimeDB dataPointName %s", dataPointName);

        long newVal = capAtTwoMinutes(newValue);

        // Read before the distribution check, but used only when DistributionJobJar.mAppUsage is
        // false.
        DataPoint existingRecord = mLocalDataPointRepository.selectDataPointByNameAndNotUploadTo(dataPointName, OpIntelAppSettings.UploadLocation.DATABASE.getValue());
        if (DistributionJobJar.mAppUsage) {
            //send new data to db
            Timber.d(" Distribution is going on adding as a new value in db %s ", newVal);

            update(dataPointName, "Good", newVal, newVal, timeStamp);
            return;
        }

        if (existingRecord != null) {
            //add to the stored value if it falls in the same hour
            boolean result = isWithinSameHourWindow(existingRecord.getTimeStamp(), timeStamp);
            Timber.d("isWithinSameHourWindow %b", result);
            // Same-hour example: 60000 stored at 10:05 and 150000 arriving at 10:40 is capped to
            // 120000, giving a new row of 180000 that keeps the 10:05 timestamp.
            if (result) {
                long temp = Long.parseLong(existingRecord.getValue());
                newValue = newVal + temp;
                Timber.d("ValueInDb  %s and newValue %s value %s", temp, newValue, newVal);
                update(dataPointName, "Good", newValue, newValue, existingRecord.getTimeStamp());
                // The old row is deleted only after the merged row is inserted, so the merged row
                // replaces it.
                this.mPruneDataPointsUseCase.deleteDataPoint(existingRecord);
            } else {
                Timber.d("value  %s ", newVal);
                update(dataPointName, "Good", newVal, newVal, timeStamp);
            }
        } else {
            //no record for this data point in db yet
            Timber.d("Data point not in db value  %s ", newVal);
            update(dataPointName, "Good", newVal, newVal, timeStamp);
        }
    }

    /**
     * Treats newValue as a running total and stores the change since the last reading kept in
     * mApplicationBatteryUsageSettings. An unchanged reading returns at once. A negative stored
     * reading is reset to 0 and nothing is written, so on the next call the whole reading becomes
     * the delta. For example, a reading of 40 after the reset stores 40.
     */
    protected void updateBatteryDataTimeDB(String dataPointName, String quality, long newValue, String timeStamp) {
        Timber.d("updateBatteryDataTimeDB");

        DataPoint existingRecord = mLocalDataPointRepository.selectDataPointByNameAndNotUploadTo(dataPointName, OpIntelAppSettings.UploadLocation.DATABASE.getValue());
        long lastKnownData = mApplicationBatteryUsageSettings.getLong(dataPointName);
        Timber.d("dataPointName %s lastKnownData %s and new value is %s", dataPointName, lastKnownData, newValue);
        if (lastKnownData == newValue) {
            Timber.d("No change in values so returning");
            // No change in value so no need to add in DB.
            return;
        } else if (lastKnownData < 0) {
            Timber.d("datapointName %s and value %s, delta is set to 0", dataPointName, newValue);
            //no last known value yet, store zero as the last known value.
            mApplicationBatteryUsageSettings.put(dataPointName, 0L);
            return;
        }


        if (existingRecord != null) {
            boolean result = isWithinSameHourWindow(existingRecord.getTimeStamp(), timeStamp);
            Timber.d("isWithinSameHourWindow %b", result);

            // The new reading is saved before the delta is checked, so even a rejected drop
            // becomes the baseline for the next call.
            mApplicationBatteryUsageSettings.put(dataPointName, newValue);
            long delta = getDeltaValue(newValue, lastKnownData);
            // getDeltaValue returns -1 to reject a drop, and no row is written in that case.
            if (delta == -1) {
                Timber.d("retuning without saving to db as an anomaly");
                return;
            }

            if (DistributionJobJar.mAppUsage) {
                //send new data to db
                Timber.d(" Distribution is going on adding as a new value in db %s ", newValue);

                update(dataPointName, "Good", delta, delta, timeStamp);
                return;
            }

            // In the same hour the delta is added to the stored value. A total of 0 writes nothing
            // and leaves the old row in place.
            if (result) {
                long temp = Long.parseLong(existingRecord.getValue());
                delta = delta + temp;
                if (delta == 0) {
                    return;
                }
                Timber.d("datapointName %s and delta %s", dataPointName, delta);
                update(dataPointName, "Good", delta, delta, existingRecord.getTimeStamp());
                this.mPruneDataPointsUseCase.deleteDataPoint(existingRecord);
            } else {
                if (delta == 0) {
                    return;
                }
                Timber.d("datapointName %s and delta %s", dataPointName, delta);
                update(dataPointName, "Good", delta, delta, timeStamp);
            }
        } else {
            // No stored row yet, so the delta is written as a new row unless it is 0 or -1. The
            // baseline is saved first either way.
            mApplicationBatteryUsageSettings.put(dataPointName, newValue);
            long delta = getDeltaValue(newValue, lastKnownData);
            if (delta == 0) {
                return;
            }

            if (delta == -1) {
                Timber.d("retuning without saving to db as an anomaly");
                return;
            }

            Timber.d("datapointName %s and delta %s", dataPointName, delta);
            update(dataPointName, "Good", delta, delta, timeStamp);
        }
    }

    /**
     * Returns the rise from the last reading to the new one. For example, 100 then 130 gives 30.
     * On a drop, 100 then 3 gives 3, while 100 then 40 gives -1.
     */
    protected long getDeltaValue(long newVal, long lastKnownData) {
        long calValue = newVal - lastKnownData;
        if (calValue < 0) {
            Timber.d("delta is less than 0");
            // On a drop, a new value below 5 is taken as is; otherwise -1 marks an anomaly
            if (newVal < 5) {
                Timber.d("newValue is less than 5");
                calValue = newVal;
            } else {
                Timber.d("setting value as -1");
                calValue = -1;
            }
        }
        Timber.d("calValue %s", calValue);
        return calValue;
    }

    /**
     * Stores an int value through setValueFromInt on a row that starts with "0"; the timestamp
     * comes from updateDBCommon.
     */
    private void updateDB(final String type, final int currentValue, final String quality) {
        DataPoint dataPoint = new DataPoint(new SecureRandom().nextLong(), type, mUploadTo,
                "0", 0,
                0);
        dataPoint.setValueFromInt(currentValue);
        dataPoint.setQuality(quality);
        updateDBCommon(dataPoint);
    }

    /**
     * Float version of the same steps, using setValueFromFloat.
     */
    private void updateDB(final String type, final float currentValue, final String quality) {
        DataPoint dataPoint = new DataPoint(new SecureRandom().nextLong(), type, mUploadTo,
                "0", 0,
                0);
        dataPoint.setValueFromFloat(currentValue);
        dataPoint.setQuality(quality);
        updateDBCommon(dataPoint);
    }

    /**
     * Returns the value the caller should keep as its current value. Under TimeSeriesDelta an
     * equal string writes nothing and returns the old value; for example, "5" then "5" returns
     * "5". Under TimeSeries every call writes and prunes. In delta mode currentValue must not be
     * null, because equals is called on it.
     */
    protected String update(final String dataPointName, final String quality, final String currentValue, final String newValue) {
        String currentValue_ = currentValue;
        switch (mJobType) {
            case TimeSeriesDelta:
                if (!currentValue_.equals(newValue)) {
                    updateDB(dataPointName, newValue, quality);
                    pruneDB(dataPointName);
                    currentValue_ = newValue;
                }
                break;
            case TimeSeries:
                updateDB(dataPointName, newValue, quality);
                pruneDB(dataPointName);
                currentValue_ = newValue;
                break;
        }
        return currentValue_;
    }

    /**
     * Same rules as the overload above, but the row keeps the given timestamp instead of
     * mOneTimeCollectionTimeStamp.
     */
    protected String update(final String dataPointName, final String quality, final String currentValue, final String newValue, String timestamp) {
        String currentValue_ = currentValue;
        switch (mJobType) {
            case TimeSeriesDelta:
                if (!currentValue_.equals(newValue)) {
                    updateDB(dataPointName, newValue, quality, timestamp);
                    pruneDB(dataPointName);
                    currentValue_ = newValue;
                }
                break;
            case TimeSeries:
                updateDB(dataPointName, newValue, quality, timestamp);
                pruneDB(dataPointName);
                currentValue_ = newValue;
                break;
        }
        return currentValue_;
    }

    /**
     * Writes and prunes whatever the job type is, and returns the new value.
     */
    protected String updateAsTimeSeries(final String dataPointName, final String quality, final String currentValue, final String newValue) {
        updateDB(dataPointName, newValue, quality);
        pruneDB(dataPointName);
        return newValue;
    }

    /**
     * Long form of the update rules above; change is tested with !=.
     */
    protected long update(final String dataPointName, final String quality, final long currentValue, final long newValue) {
        long currentValue_ = currentValue;
        switch (mJobType) {
            case TimeSeriesDelta:
                if (currentValue_ != newValue) {
                    updateDB(dataPointName, newValue, quality);
                    pruneDB(dataPointName);
                    currentValue_ = newValue;
                }
                break;
            case TimeSeries:
                updateDB(dataPointName, newValue, quality);
                pruneDB(dataPointName);
                currentValue_ = newValue;
                break;
        }
        return currentValue_;
    }

    /**
     * Long form that keeps the given timestamp. The app-usage and battery helpers call this
     * overload.
     */
    protected long update(final String dataPointName, final String quality, final long currentValue, final long newValue, final String timeStamp) {
        long currentValue_ = currentValue;
        switch (mJobType) {
            case TimeSeriesDelta:
                if (currentValue_ != newValue) {
                    updateDB(dataPointName, newValue, quality, timeStamp);
                    pruneDB(dataPointName);
                    currentValue_ = newValue;
                }
                break;
            case TimeSeries:
                updateDB(dataPointName, newValue, quality, timeStamp);
                pruneDB(dataPointName);
                currentValue_ = newValue;
                break;
        }
        return currentValue_;
    }

    /**
     * Always writes a long value, whatever the job type.
     */
    protected long updateAsTimeSeries(final String dataPointName, final String quality, final long currentValue, final long newValue) {
        updateDB(dataPointName, newValue, quality);
        pruneDB(dataPointName);
        return newValue;
    }

    /**
     * Int form of the update rules; under TimeSeriesDelta an equal int writes nothing.
     */
    protected int update(final String dataPointName, final String quality, final int currentValue, final int newValue) {
        int currentValue_ = currentValue;
        switch (mJobType) {
            case TimeSeriesDelta:
                if (currentValue_ != newValue) {
                    updateDB(dataPointName, newValue, quality);
                    pruneDB(dataPointName);
                    currentValue_ = newValue;
                }
                break;
            case TimeSeries:
                updateDB(dataPointName, newValue, quality);
                pruneDB(dataPointName);
                currentValue_ = newValue;
                break;
        }
        return currentValue_;
    }

    /**
     * Always writes an int value, whatever the job type.
     */
    protected int updateAsTimeSeries(final String dataPointName, final String quality, final int currentValue, final int newValue) {
        updateDB(dataPointName, newValue, quality);
        pruneDB(dataPointName);
        return newValue;
    }

    /**
     * Float change is tested with exact !=, so under TimeSeriesDelta a NaN always counts as
     * changed and is written.
     */
    protected float update(final String dataPointName, final String quality, final float currentValue, final float newValue) {
        float currentValue_ = currentValue;
        switch (mJobType) {
            case TimeSeriesDelta:
                if (currentValue_ != newValue) {
                    updateDB(dataPointName, newValue, quality);
                    pruneDB(dataPointName);
                    currentValue_ = newValue;
                }
                break;
            case TimeSeries:
                updateDB(dataPointName, newValue, quality);
                pruneDB(dataPointName);
                currentValue_ = newValue;
                break;
        }
        return currentValue_;
    }

    /**
     * Always writes a float value, whatever the job type.
     */
    protected float updateAsTimeSeries(final String dataPointName, final String quality, final float currentValue, final float newValue) {
        updateDB(dataPointName, newValue, quality);
        pruneDB(dataPointName);
        return newValue;
    }

    /**
     * Forwards to the shared handler; the class is added later on the handler thread.
     */
    protected void addOOBCollector(CollectionClassOuter collectionClass) {
        mOOBCollector.add(collectionClass);
    }

    /**
     * Posts an extra battery tick right away; like every battery tick, it schedules another one 15
     * minutes later.
     */
    protected void batteryUsageCollector() {
        mOOBCollector.runBatteryUsageCollection();
    }

    /**
     * Starts the shared loops only if they have not started yet and the handler's list already
     * holds a class.
     */
    protected void oobCollectorStart() {
        mOOBCollector.start();
    }

    /**
     * Values of 120000 or more become 120000 and smaller values, negatives included, pass
     * unchanged. For example, 150000 becomes 120000 and 90000 stays 90000.
     */
    private long capAtTwoMinutes(long value) {
        //120000 is 2 minute in ms
        return value >= 120000L ? 120000L : value;
    }
}
