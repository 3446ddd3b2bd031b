/*
 * Builds a SensorCollector for a sensor named in configuration; the two overloads differ only in
 * taking one interval or an array of intervals. The name is looked up in the map from
 * ISensorXmlNameToSensorType, and the type's default sensor is requested from SensorManager. Null
 * is returned when the name is unknown or the device has no such sensor, so callers must check for
 * null.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.honeywell.tools.ssclient.opintel.interfaces.ISensorXmlNameToSensorType;

import java.util.Map;

import timber.log.Timber;

public class SensorCollectorFactory implements ISensorXmlNameToSensorType {

    public static DataPointsCollectorBase makeSensorCollector(Context context, String sensorXMLName, long interval, boolean uploadEnabled) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // -1 stands for no mapping; a name absent from the map leaves it at -1, and a mapped value
        // of -1 is treated the same.
        int sensorType = -1;

        Map<String, Integer> nameToTypeMap = ISensorXmlNameToSensorType.sensorXMLNameToSensorTypeMap;

        if (nameToTypeMap.containsKey(sensorXMLName)) {
            sensorType = nameToTypeMap.get(sensorXMLName);
        }

        if (sensorType == -1) {
            return null;
        }

        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        if (sensor == null) {
            Timber.e("Sensor %d unsupported", sensorType);
            return null;
        }

        // useDelta is always passed as false.
        return new SensorCollector(context, false, interval, uploadEnabled, sensor);
    }

    public static DataPointsCollectorBase makeSensorCollector(Context context, String sensorXMLName, long[] intervals, boolean uploadEnabled) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Same lookup and null rules as the single-interval overload.
        int sensorType = -1;

        Map<String, Integer> nameToTypeMap = ISensorXmlNameToSensorType.sensorXMLNameToSensorTypeMap;

        if (nameToTypeMap.containsKey(sensorXMLName)) {
            sensorType = nameToTypeMap.get(sensorXMLName);
        }

        if (sensorType == -1) {
            return null;
        }

        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        if (sensor == null) {
            Timber.e("Sensor %d unsupported", sensorType);
            return null;
        }

        return new SensorCollector(context, false, intervals, uploadEnabled, sensor);
    }
}
