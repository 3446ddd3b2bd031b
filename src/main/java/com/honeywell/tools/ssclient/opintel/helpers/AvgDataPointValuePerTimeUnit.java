/*
 * Tracks a running count and reports its rate of change per minute or per hour between successive
 * calls. Each call divides the count delta by elapsed time in units, then stores the new count and
 * time as the next baseline.
 */
package com.honeywell.tools.ssclient.opintel.helpers;

import java.util.concurrent.TimeUnit;

public class AvgDataPointValuePerTimeUnit {
    private long mLastCount = -1;
    private long mLastCalculateTimeStamp = -1;

    public AvgDataPointValuePerTimeUnit(final long iCount) {
        mLastCount = iCount;
        mLastCalculateTimeStamp = System.currentTimeMillis();
    }

    private float getAverageCounts(final long TimeStep, final long iCount) {
        // Returns -1 and only records a baseline when none is valid, such as after a negative
        // starting count.
        if (mLastCount < 0 || mLastCalculateTimeStamp < 0) {
            mLastCount = iCount;
            mLastCalculateTimeStamp = System.currentTimeMillis();
            return -1;
        }
        long curTimeStamp = System.currentTimeMillis();
        float fTimeStep = (float) (curTimeStamp - mLastCalculateTimeStamp) / (float) TimeStep;
        // Example: 30000 ms elapsed with a 60000 ms step gives 0.5; a count going 100 to 130
        // yields 60 per minute. Zero elapsed time gives Infinity or NaN.
        float fAvg = (float) (iCount - mLastCount) / fTimeStep;
        mLastCount = iCount;
        mLastCalculateTimeStamp = curTimeStamp;
        return fAvg;
    }

    public float Minute(final long iCount) {
        return getAverageCounts(TimeUnit.MINUTES.toMillis(1), iCount);
    }

    public float Hour(final long iCount) {
        return getAverageCounts(TimeUnit.HOURS.toMillis(1), iCount);
    }
}
