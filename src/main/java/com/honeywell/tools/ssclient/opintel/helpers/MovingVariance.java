package com.honeywell.tools.ssclient.opintel.helpers;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Class to track the running variance for a window of X samples
 * Update - variance and mean are updated using probability weight of
 * incoming data to compensate for moving away with current sample as
 * base point for weight and probability
 */
public class MovingVariance {

    private final int mWindowSize;
    //Incremental mean and sum of square difference
    private int mSamples = 0;
    private double mMu = 0.0;
    private double mSum = 0.0;
    private Queue<Double> q = new LinkedList<>();

    public MovingVariance(final int windowSize) {
        mWindowSize = windowSize;
    }

    /**
     * Until the window fills, this is an incremental mean/variance update. After that, each new
     * value replaces the oldest queued one, and mSamples stays at mWindowSize. A window size below
     * 1 makes the first call remove from an empty queue, which throws.
     */
    public void addDataValue(double x) {
        if (mSamples < mWindowSize) {
            mSamples += 1;
            double delta = x - mMu;
            mMu += delta / mSamples;
            // mSum is the sum of squared deviations. Adding 2 then 4: mean 2 then 3, mSum 0 then
            // (1/2)*2*2 = 2, so the variance is 2/1 = 2.
            mSum += ((double) (mSamples - 1) / mSamples) * delta * delta;
            q.add(x);
        } else {
            double old = q.remove();
            update(x, old);
        }
    }

    public double getMean() {
        return mMu;
    }

    public double getVariance() {
        // Sample variance with an n-1 denominator; NaN below two samples, so getStdDev is NaN too.
        return mSamples > 1 ? mSum / (mSamples - 1) : Double.NaN;
    }

    public double getStdDev() {
        return Math.sqrt(getVariance());
    }

    private void update(double x, double old) {
        double delta = x - old;
        double old_mu = mMu;
        mMu += delta / mSamples;
        // Swapping old for x shifts the sum of squares by (x-old)*(x-newMean+old-oldMean), keeping
        // the window size fixed.
        mSum += delta * (x - mMu + old - old_mu);
    }

    public int getSampleSize() {
        return mSamples;
    }

    public void clear() {
        mMu = 0;
        mSum = 0;
        mSamples = 0;
        q.clear();
    }

    public String toString() {
        return "n = " + mSamples + ", mean = " + getMean()
                + ", stddev = " + getStdDev();
    }
}
