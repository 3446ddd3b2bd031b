/*
 * Maps the sensor names used in the XML configuration to Android Sensor type constants through a
 * read-only table built once when the interface is initialized.
 */
package com.honeywell.tools.ssclient.opintel.interfaces;

import android.hardware.Sensor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the sensor names used in the xml to Android sensor types.
 */
public interface ISensorXmlNameToSensorType {

    /**
     * Lookups are case-sensitive, and an unknown name returns null, so a caller has to check the
     * result before unboxing it to an int.
     */
    Map<String, Integer> sensorXMLNameToSensorTypeMap = X.sensorXMLNameToSensorTypeMap();

    class X {
        private static Map<String, Integer> sensorXMLNameToSensorTypeMap() {
            final Map<String, Integer> map = new HashMap<>();
            map.put("AccelerometerIntel", Sensor.TYPE_ACCELEROMETER);
            map.put("GyroScopeIntel", Sensor.TYPE_GYROSCOPE);
            map.put("MagneticIntel", Sensor.TYPE_MAGNETIC_FIELD);
            // Three different names all map to TYPE_MAGNETIC_FIELD, so this table cannot be
            // reversed into a type-to-name map.
            map.put("MagneticKeyIntel", Sensor.TYPE_MAGNETIC_FIELD);
            map.put("MagneticFieldIntel", Sensor.TYPE_MAGNETIC_FIELD);
            map.put("PressureSensorIntel", Sensor.TYPE_PRESSURE);
            map.put("AmbientLightIntel", Sensor.TYPE_LIGHT);
            map.put("AmbientTemperatureIntel", Sensor.TYPE_AMBIENT_TEMPERATURE);
            map.put("ProximitySensorIntel", Sensor.TYPE_PROXIMITY);
            return Collections.unmodifiableMap(map);
        }
    }

}
