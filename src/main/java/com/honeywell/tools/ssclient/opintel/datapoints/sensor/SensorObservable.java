/*
 * Keeps a per-sensor-type total of how long sensors were on, summed over every uid's battery
 * stats, for callers that read it one type at a time. The single instance builds a sensor handle
 * to sensor type map once, and updateSensorStats hands that map to the SensorTypeToTimeOnMap
 * builder for each uid. getTimeOn then drains the totals. Callers are expected to call
 * updateSensorStats before getTimeOn, since each positive total can be read only once before it
 * reverts to -1.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import com.honeywell.tools.ssclient.opintel.models.SensorTypeToTimeOnMap;
import com.honeywell.tools.ssclient.opintel.reflectionApis.BatteryStatsAccess;
import com.honeywell.tools.ssclient.opintel.reflectionApis.BatteryStatsImplAccess;
import com.honeywell.tools.ssclient.opintel.utils.IsFeatureSupported;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import timber.log.Timber;

public class SensorObservable {
    private static final boolean DBG = false;
    private static SensorObservable INSTANCE;
    private SparseIntArray mSensorHandleToSensorTypeMap;
    private final int mDefaultValue = -1;
    /**
     * Holds the summed on-time per sensor type. updateSensorStats rebuilds it and getTimeOn reads
     * it destructively; both access it under mLock.
     */
    private SparseLongArray mSensorTypeToTimeOnMap;
    private final Object mLock = new Object();

    private SensorObservable(final Context context) {
        mSensorTypeToTimeOnMap = new SparseLongArray();
        mSensorHandleToSensorTypeMap = new SparseIntArray();
        createSensorHandleToSensorTypeMap(context);
    }

    /**
     * Static api to get Instance of SensorObservable class
     */
    public static SensorObservable get(final Context context) {
        // The context is used only when the instance is first created; later calls return the
        // existing instance whatever context they pass.
        if(INSTANCE == null) {
            INSTANCE = new SensorObservable(context);
        }
        return INSTANCE;
    }

    /**
     * Private api to generate a map of which
     * maps sensor handle and sensor type.
     */
    private void createSensorHandleToSensorTypeMap(final Context context) {
        mSensorHandleToSensorTypeMap.clear();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if(sensors == null || sensors.size() == 0) {
            return;
        }
        for(int i=0; i<sensors.size(); i++) {
            Sensor sensor = sensors.get(i);
            final int sensorType = sensor.getType();
            // Sensors whose type IsFeatureSupported rejects are left out of the handle map.
            if(IsFeatureSupported.getSensorType(sensorType)) {
                // sensor handle is not public API, so it is read via reflection
                int sensorHandle = 0;
                try {
                    Method sensorHandleMethod = sensor.getClass().getDeclaredMethod("getHandle");
                    if (!sensorHandleMethod.isAccessible())
                        sensorHandleMethod.setAccessible(true);
                    Object obj = sensorHandleMethod.invoke(sensor);
                    sensorHandle = (int) obj;
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                    Timber.e(e);
                    // Skipping on failure keeps the placeholder handle 0 from being mapped to this
                    // sensor's type.
                    continue;
                }
                mSensorHandleToSensorTypeMap.put(sensorHandle, sensorType);
            }
        }
    }

    /**
     * Update SensorObservable map which maps a sensor type
     * and its timeon, generated on each uid battery stats
     */
    public boolean updateSensorStats(final Context context) {
        synchronized (mLock) {
            // The totals are cleared first, so if the uid stats are unavailable the method returns
            // false with an empty map, and every getTimeOn then returns -1.
            mSensorTypeToTimeOnMap.clear();
            SparseArray uids = BatteryStatsImplAccess.getUidStats(context);
            if (uids == null) {
                return false;
            }
            final int size = uids.size();
            SensorTypeToTimeOnMap.Builder builder = SensorTypeToTimeOnMap.Builder.builder();
            // elapsedRealtime is in milliseconds, so the raw realtime passed on is in
            // microseconds; for example, 5000 ms becomes 5000000.
            builder.setStatsType(BatteryStatsAccess.STATS_SINCE_UNPLUGGED).
                    setRawRealtime(SystemClock.elapsedRealtime() * 1000).
                    setSensorHandleToSensorTypeMap(mSensorHandleToSensorTypeMap);
            for (int i = 0; i < size; i++) {
                SensorTypeToTimeOnMap pojo = builder.build(uids.valueAt(i));
                SparseLongArray sensorTypeToTimeOnMap = pojo.getSensorTypeToTimeOnMap();
                final int sensorMapSize = sensorTypeToTimeOnMap.size();
                if (sensorMapSize == 0) {
                    continue;
                }
                for (int index = 0; index < sensorMapSize; index++) {
                    final int sensorType = sensorTypeToTimeOnMap.keyAt(index);
                    final long timeOn = sensorTypeToTimeOnMap.valueAt(index);
                    // Unsupported types and zero or negative times are dropped, so every stored
                    // total is positive.
                    if (!IsFeatureSupported.getSensorType(sensorType) ||
                            timeOn <= 0) {
                        continue;
                    }
                    // Totals accumulate across uids: if type 1 has 300 for one uid and 200 for
                    // another, its total ends at 500.
                    addValue(mSensorTypeToTimeOnMap, sensorType, timeOn);
                }
            }
        }
        return true;
    }

    /**
     * Added value to the map, by adding previous
     * value and current value.
     */
    private void addValue(SparseLongArray map, final int key, final long value) {
        final long curValue = map.get(key, 0);
        final long finalValue = curValue + value;
        map.put(key, finalValue);
    }

    /**
     * Get timeOn value for a sensor type.
     * If not found then return default value.
     * A positive value is reset to the default value once read.
     */
    public long getTimeOn(final int sensorType) {
        synchronized (mLock) {
            // A type absent from the map reads as -1. A present one is positive, so after it is
            // returned the entry is set to -1, and a second call returns -1 until the next update;
            // for example, 500 and then -1.
            final long uptimeOn = mSensorTypeToTimeOnMap.get(sensorType, mDefaultValue);
            if(uptimeOn > 0) {
                mSensorTypeToTimeOnMap.put(sensorType, mDefaultValue);
            }
            return uptimeOn;
        }
    }

    /**
     * Get default value used when a sensor type
     * is not found in a map.
     */
    public int getDefaultValue() {
        return mDefaultValue;
    }
}
