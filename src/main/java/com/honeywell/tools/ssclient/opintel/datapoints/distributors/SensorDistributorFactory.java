/*
 * Looks up the sensor type for an XML sensor name and builds a SensorDistributor for it, or
 * returns null when the name has no entry.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.distributors;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.interfaces.ISensorXmlNameToSensorType;

public class SensorDistributorFactory implements ISensorXmlNameToSensorType {
    public static DataPointsDistributorBase makeSensorDistributor(Context context, String sensorXMLName, long interval) {
        // A name missing from the map yields -1, and a name mapped to -1 is treated the same way,
        // so callers must check for null.
        int sensorType =
                sensorXMLNameToSensorTypeMap.containsKey(sensorXMLName) ?
                sensorXMLNameToSensorTypeMap.get(sensorXMLName) :
                -1;
        if(sensorType == -1) {
            return null;
        }

        return new SensorDistributor(context, interval, sensorType);
    }
}
