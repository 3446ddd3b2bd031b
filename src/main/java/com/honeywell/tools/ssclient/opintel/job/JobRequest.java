package com.honeywell.tools.ssclient.opintel.job;

import com.honeywell.tools.ssclient.opintel.job.util.support.PersistableBundleCompat;

import java.util.concurrent.TimeUnit;

/**
 * A job to schedule: its tag, when it runs (periodic or once within a window), the network it
 * needs and its extras. Build it with {@link Builder} and hand it on with {@link #schedule()}.
 */
public final class JobRequest {

    /**
     * The shortest period the platform scheduler allows; periodic intervals below it are raised.
     */
    public static final long MIN_INTERVAL = TimeUnit.MINUTES.toMillis(15);

    /**
     * The shortest flex the platform scheduler allows.
     */
    public static final long MIN_FLEX = TimeUnit.MINUTES.toMillis(5);

    public enum NetworkType {
        /** No network needed. */
        ANY,
        CONNECTED,
        UNMETERED,
        METERED
    }

    private final String mTag;
    private final long mIntervalMs;
    private final long mFlexMs;
    private final long mStartMs;
    private final long mEndMs;
    private final NetworkType mNetworkType;
    private final boolean mRequirementsEnforced;
    private final boolean mUpdateCurrent;
    private final PersistableBundleCompat mExtras;
    private int mJobId;

    private JobRequest(final Builder builder) {
        mTag = builder.mTag;
        mIntervalMs = builder.mIntervalMs;
        mFlexMs = builder.mFlexMs;
        mStartMs = builder.mStartMs;
        mEndMs = builder.mEndMs;
        mNetworkType = builder.mNetworkType;
        mRequirementsEnforced = builder.mRequirementsEnforced;
        mUpdateCurrent = builder.mUpdateCurrent;
        mExtras = builder.mExtras;
    }

    /**
     * Hands the request to the platform scheduler.
     *
     * @return the job id, which JobManager.cancel takes
     */
    public int schedule() {
        return JobManager.instance().schedule(this);
    }

    public int getJobId() {
        return mJobId;
    }

    void setJobId(final int jobId) {
        mJobId = jobId;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isPeriodic() {
        return mIntervalMs > 0;
    }

    public long getIntervalMs() {
        return mIntervalMs;
    }

    public long getFlexMs() {
        return mFlexMs;
    }

    public long getStartMs() {
        return mStartMs;
    }

    public long getEndMs() {
        return mEndMs;
    }

    public NetworkType requiredNetworkType() {
        return mNetworkType;
    }

    /**
     * Only enforced requirements are handed to the platform scheduler.
     */
    public boolean requirementsEnforced() {
        return mRequirementsEnforced;
    }

    boolean isUpdateCurrent() {
        return mUpdateCurrent;
    }

    public PersistableBundleCompat getExtras() {
        return mExtras;
    }

    public static final class Builder {
        private final String mTag;
        private long mIntervalMs;
        private long mFlexMs;
        private long mStartMs;
        private long mEndMs;
        private NetworkType mNetworkType = NetworkType.ANY;
        private boolean mRequirementsEnforced;
        private boolean mUpdateCurrent;
        private PersistableBundleCompat mExtras = new PersistableBundleCompat();

        public Builder(final String tag) {
            mTag = tag;
        }

        /**
         * Runs the job every intervalMs, within the last flexMs of each period. The interval is
         * raised to MIN_INTERVAL; the flex is kept between MIN_FLEX and the interval.
         */
        public Builder setPeriodic(final long intervalMs, final long flexMs) {
            mIntervalMs = Math.max(intervalMs, MIN_INTERVAL);
            mFlexMs = Math.min(Math.max(flexMs, MIN_FLEX), mIntervalMs);
            return this;
        }

        /**
         * Runs the job once, no sooner than startMs and no later than endMs from now.
         */
        public Builder setExecutionWindow(final long startMs, final long endMs) {
            mStartMs = startMs;
            mEndMs = endMs;
            return this;
        }

        public Builder setRequiredNetworkType(final NetworkType networkType) {
            mNetworkType = networkType;
            return this;
        }

        public Builder setRequirementsEnforced(final boolean enforced) {
            mRequirementsEnforced = enforced;
            return this;
        }

        /**
         * When set, scheduling replaces a job with the same tag instead of adding one.
         */
        public Builder setUpdateCurrent(final boolean updateCurrent) {
            mUpdateCurrent = updateCurrent;
            return this;
        }

        public Builder setExtras(final PersistableBundleCompat extras) {
            mExtras = extras;
            return this;
        }

        public JobRequest build() {
            return new JobRequest(this);
        }
    }
}
