/*
 * Translates the fixed sensor data point names, which use a literal x as the index, into format
 * patterns with a %d placeholder to be filled by String.format.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.sensor;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

/**
 * A mapper which maps Sensor xml datapointname to
 * sensors sql datapoint name.
 */
public class SensorDataPointNameMapper implements IConstants{

    public static String xmlDataPointNameToSQLQueryDataPointName(String xmlDatapointName) {
        String mappedValue = "";
        // Only the four exact names match; any other name yields an empty string, and a null name
        // throws from the string switch.
        switch (xmlDatapointName) {

            case "Sensor[x].Id":
                mappedValue = "Sensor[%d].Id";
                break;

            case "Sensor[x].Type":
                mappedValue = "Sensor[%d].Type";
                break;

            case "Sensor[x].Name":
                mappedValue = "Sensor[%d].Name";
                break;

            case "Sensor[x].TimeOn":
                mappedValue = "Sensor[%d].TimeOn";
                break;

            default:
                break;
        }
        return mappedValue;
    }
}
