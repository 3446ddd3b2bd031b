/*
 * Groups a window of accelerometer samples with free-fall details: its time, whether a big g
 * occurred during it, and the sensor event timestamp. The maximum g is not set by the constructor
 * and stays 0 until assigned.
 */
package com.honeywell.tools.ssclient.opintel.abuse;

import java.util.ArrayList;
import java.util.List;

/**
 * Accelerometer sample list includes its accelerometer samples and free fall data
 */
class AccelerometerSampleList {
    List<AccelerometerSample> mAccelerometerSamples;
    long mFreeFallTime;
    boolean mBigGDuringFreeFall;
    long mFreeFallSensorEventTimeStamp;
    float mMaxG;

    AccelerometerSampleList(final List<AccelerometerSample> samples, final long freeFallTime,
                            final boolean bigGDuringFreeFall, final long freeFallSensorEventTimeStamp) {
        // Copying into a new list means later changes to the caller's list do not alter this one,
        // though the sample objects are shared.
        this.mAccelerometerSamples = new ArrayList<>();
        this.mAccelerometerSamples.addAll(samples);
        this.mFreeFallTime = freeFallTime;
        this.mBigGDuringFreeFall = bigGDuringFreeFall;
        this.mFreeFallSensorEventTimeStamp = freeFallSensorEventTimeStamp;
    }

}
