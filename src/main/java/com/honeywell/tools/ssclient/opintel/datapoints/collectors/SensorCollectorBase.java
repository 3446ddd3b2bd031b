/*
 * Holds the fixed facts of one sensor, taken from the Android Sensor when the collector is built.
 * These are its numeric type, used in data point names, and the id, name and type strings. The
 * getters wrap each string in a Result and turn an empty string into an error result.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import android.content.Context;
import android.hardware.Sensor;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.models.Result;

/**
 * Represents generic sensors
 */

abstract class SensorCollectorBase extends DataPointsCollectorBase {
    private String mId = "";
    private String mName = "";
    private String mType = "";

    protected int mSensorType;

    /**
     * Represents collection of single sensor
     */
    SensorCollectorBase(Context context, boolean useDelta, long interval, boolean uploadEnabled, Sensor sensor) {
        super(context, useDelta, interval, uploadEnabled);
        this.mSensorType = sensor.getType();
        // The id is the type number as decimal text, so type 1 gives "1" and the id is never
        // empty.
        mId = Integer.toString(mSensorType);
        mName = sensor.getName();
        mType = sensor.getStringType();
    }

    SensorCollectorBase(Context context, boolean useDelta, long[] interval, boolean uploadEnabled, Sensor sensor) {
        super(context, useDelta, interval, uploadEnabled);
        this.mSensorType = sensor.getType();
        mId = Integer.toString(mSensorType);
        mName = sensor.getName();
        mType = sensor.getStringType();
    }

    protected Result<String> getSensorId() {
        return TextUtils.isEmpty(mId) ? Result.error() : Result.ok(mId);
    }

    protected Result<String> getSensorName() {
        return TextUtils.isEmpty(mName) ? Result.error() : Result.ok(mName);
    }

    protected Result<String> getSensorType() {
        return TextUtils.isEmpty(mType) ? Result.error() : Result.ok(mType);
    }
}
