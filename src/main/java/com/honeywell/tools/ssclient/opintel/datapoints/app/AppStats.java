/*
 * Per-package foreground counters: how many times the app came to the foreground, its total
 * foreground time, the timestamp of its last counted event, and a flag marking that part of the
 * current time was already reported. AppUsage creates and changes these objects and keeps a copy
 * of the latest one to carry state between updates.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.app;

class AppStats {
    private int mInForegroundCount;
    private long mTimeInForeground;
    private long mTimestamp;
    private boolean mDecrement;

    /**
     * -1 in every numeric field marks stats that are not filled yet; AppUsage tests the time field
     * against -1 to recognise this fresh state.
     */
    AppStats() {
        mInForegroundCount = -1;
        mTimeInForeground = -1;
        mTimestamp = -1;
        mDecrement = false;
    }

    AppStats(int inForegroundCount, long timeInForeground, long timestamp, boolean decrement) {
        mInForegroundCount = inForegroundCount;
        mTimeInForeground = timeInForeground;
        mTimestamp = timestamp;
        mDecrement = decrement;
    }

    /**
     * Copies the values, so later changes to the source leave the copy as it was.
     */
    AppStats (AppStats appStats) {
        mInForegroundCount = appStats.getInForegroundCount();
        mTimeInForeground = appStats.getTimeInForeground();
        mTimestamp = appStats.getTimestamp();
        mDecrement = appStats.isDecrement();
    }

    /**
     * Pre-increment, so from the default -1 the first call returns 0, and from 0 it returns 1.
     */
    int incInForegroundCount() {
        return ++mInForegroundCount;
    }

    int getInForegroundCount() {
        return mInForegroundCount;
    }

    long incTimeInForeground(long time) {
        return mTimeInForeground += time;
    }

    long getTimeInForeground() {
        return mTimeInForeground;
    }

    void setTimeInForeground(long time) {
        mTimeInForeground = time;
    }

    long getTimestamp() {
        return mTimestamp;
    }

    void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    boolean isDecrement() {
        return mDecrement;
    }

    void setDecrement(boolean decrement) {
        mDecrement = decrement;
    }

    @Override
    public String toString() {
        return "AppStats{" +
                "mInForegroundCount=" + mInForegroundCount +
                ", mTimeInForeground=" + mTimeInForeground +
                ", mTimestamp=" + mTimestamp +
                ", mDecrement=" + mDecrement +
                '}';
    }
}
