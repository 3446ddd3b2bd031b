/*
 * Holds one accelerometer reading with its timestamp, plus a g value that the constructor leaves
 * at 0.
 */
package com.honeywell.tools.ssclient.opintel.abuse;

/**
 * An accelerometer sample includes x,y,z values and its timestamp.
 */
public class AccelerometerSample {
    public float[] mValue;
    public long mTimeStamp;
    public float mG;


    public AccelerometerSample(float[] value, long timeStamp) {
        mValue = value.clone();
        mTimeStamp = timeStamp;
    }

    public String toString() {
        // Reads indexes 0 to 2, so the value array needs at least three elements.
        return "TimeStamp:" + this.mTimeStamp + ",x " + this.mValue[0] + ",y " + this.mValue[1] + ",z "
                + this.mValue[2] + ",g " + this.mG;
    }
}
