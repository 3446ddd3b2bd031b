/*
 * Sums, per sensor type, how long each sensor was on according to an Android BatteryStats.Uid
 * object, read through reflection on hidden platform methods. The Builder collects a stats type, a
 * raw realtime and a handle-to-type map. build then walks the uid's sensor stats, maps each handle
 * to a type, asks the sensor's timer for its total time and adds it into a SparseLongArray keyed
 * by type. Any missing setting or reflection failure yields an empty map rather than an exception.
 */
package com.honeywell.tools.ssclient.opintel.models;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import timber.log.Timber;

public class SensorTypeToTimeOnMap {

    private SparseLongArray mSensorTypeToTimeOnMap;

    private SensorTypeToTimeOnMap(SparseLongArray sensorTypeToTimeOnMap) {
        mSensorTypeToTimeOnMap = sensorTypeToTimeOnMap;
    }

    public SparseLongArray getSensorTypeToTimeOnMap() {
        return mSensorTypeToTimeOnMap;
    }

    @SuppressWarnings("AccessStaticViaInstance")
    public static final class Builder {

        private final static boolean DBG = false;
        private int statsType = -1;
        private long rawRealtime = Long.MIN_VALUE;
        /**
         * This package-visible default is an empty map, which by itself makes build return an
         * empty result until a non-empty map is set.
         */
        SparseIntArray sensorHandleToSensorTypeMap = new SparseIntArray();

        public Builder setStatsType ( final int value ) {
            statsType = value;
            return this;
        }

        public Builder setSensorHandleToSensorTypeMap ( final SparseIntArray map ) {
            sensorHandleToSensorTypeMap = map;
            return this;
        }

        public Builder setRawRealtime ( final long value ) {
            rawRealtime = value;
            return this;
        }

        /**
         * Builds a map of sensor type to the total time the sensor was on, summed over the sensor
         * statistics of the given BatteryStats.Uid.
         */
        public SensorTypeToTimeOnMap build ( final Object batteryStatsUid ) {

            SparseLongArray onBatteryTimeMap = new SparseLongArray();

            // The guards require statsType to be 0, 1 or 2, rawRealtime to have been moved off its
            // Long.MIN_VALUE sentinel, and the handle map to be non-empty; otherwise the result is
            // empty and batteryStatsUid is never touched.
            if ((statsType < 0 || statsType > 2) || (rawRealtime == Long.MIN_VALUE) ||
                    (sensorHandleToSensorTypeMap == null || sensorHandleToSensorTypeMap.size() == 0)) {
                return new SensorTypeToTimeOnMap(onBatteryTimeMap);
            }
            try {

                // Use reflection API to access hidden API from BatteryStats.Uid
                @SuppressWarnings("unchecked")
                SparseArray<Object> sensorIdMap = (SparseArray<Object>) Class
                        .forName("android.os.BatteryStats$Uid")
                        .getDeclaredMethod("getSensorStats")
                        .invoke(batteryStatsUid);

                if (sensorIdMap == null || sensorIdMap.size() == 0) {
                    return new SensorTypeToTimeOnMap(onBatteryTimeMap);
                }

                int sensorHandle;
                int sensorType;
                long totalTime;
                int numberOfSensors = sensorIdMap.size();

                for (int i = 0; i < numberOfSensors; ++i) {

                    Object sensor = sensorIdMap.valueAt(i);

                    final Method getHandleMethod = Class
                            .forName("android.os.BatteryStats$Uid$Sensor")
                            .getDeclaredMethod("getHandle");
                    if (!getHandleMethod.isAccessible()) {
                        getHandleMethod.setAccessible(true);
                    }

                    sensorHandle = (int) getHandleMethod.invoke(sensor);

                    // Handles absent from the map read as -1 and are skipped, so only sensors the
                    // caller knows how to type are counted.
                    sensorType = sensorHandleToSensorTypeMap.get(sensorHandle, -1);

                    if (sensorType == -1) continue;

                    // Get the sensor time for battery usage
                    final Method getSensorTimeMethod = Class
                            .forName("android.os.BatteryStats$Uid$Sensor")
                            .getDeclaredMethod("getSensorTime");
                    if (!getSensorTimeMethod.isAccessible()) {
                        getSensorTimeMethod.setAccessible(true);
                    }

                    Object timer = getSensorTimeMethod.invoke(sensor);

                    final Method getTotalTimeMethod = Class
                            .forName("android.os.BatteryStats$Timer")
                            .getDeclaredMethod("getTotalTimeLocked", long.class, int.class);

                    if (!getTotalTimeMethod.isAccessible()) {
                        getTotalTimeMethod.setAccessible(true);
                    }

                    totalTime = (Long) getTotalTimeMethod.invoke(timer, rawRealtime, statsType);

                    // Integer division truncates per sensor before summing, so 2,500,000 becomes
                    // 2, and two such sensors of one type total 4, not 5.
                    final long timeOnSeconds = totalTime / 1000000;

                    addValue(onBatteryTimeMap, sensorType, timeOnSeconds);

                }

            } catch (ClassNotFoundException e) {
                Timber.e(e, "SensorIdToTimeOnMap.Builder: ClassNotFoundException");
                // Each failure discards anything already summed, so a partial walk never comes out
                // as a short result.
                onBatteryTimeMap = new SparseLongArray();
            } catch (IllegalAccessException e) {
                Timber.e(e, "SensorIdToTimeOnMap.Builder: IllegalAccessException");
                onBatteryTimeMap = new SparseLongArray();
            } catch (InvocationTargetException e) {
                Timber.e(e, "SensorIdToTimeOnMap.Builder: InvocationTargetException");
                Timber.e("getCause %s", e.getCause().toString());
                Timber.e("getTargetException %s", e.getTargetException().toString());
                onBatteryTimeMap = new SparseLongArray();
            } catch (NoSuchMethodException e) {
                Timber.e(e, "SensorIdToTimeOnMap.Builder: NoSuchMethodException");
                onBatteryTimeMap = new SparseLongArray();
            }
            return new SensorTypeToTimeOnMap(onBatteryTimeMap);
        }

        /**
         * Accumulates rather than overwrites, starting from 0 for a type not yet present, so
         * sensor types shared by several handles add up.
         */
        private void addValue ( SparseLongArray sensorIdToTimeMap, int sensorType, long currentTotalTime ) {

            long uidTotalTime = sensorIdToTimeMap.get(sensorType, 0);
            uidTotalTime += currentTotalTime;
            sensorIdToTimeMap.put(sensorType, uidTotalTime);
        }
        
        /**
         * Entry point equivalent to new Builder(); the chained setters return this same instance.
         */
        public static Builder builder () {
            return new Builder();
        }
    }
}
