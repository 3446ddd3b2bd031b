/*
 * Stand-in for the sensor event of the device sensor service (AIDL package
 * com.honeywell.service.honsensorservice, not served): the values of one sample, e.g. a high-G
 * sample as [x, y, z, flag].
 */
package com.honeywell.service.honsensorservice;

import android.os.Parcel;
import android.os.Parcelable;

public class HonSensorEvent implements Parcelable {

    private final float[] mData;

    public HonSensorEvent(final float[] data) {
        mData = data;
    }

    public float[] getData() {
        return mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeFloatArray(mData);
    }

    public static final Creator<HonSensorEvent> CREATOR = new Creator<HonSensorEvent>() {
        @Override
        public HonSensorEvent createFromParcel(final Parcel in) {
            return new HonSensorEvent(in.createFloatArray());
        }

        @Override
        public HonSensorEvent[] newArray(final int size) {
            return new HonSensorEvent[size];
        }
    };
}
