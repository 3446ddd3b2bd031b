/*
 * Registers the data point names for one sensor type. Each configured XML name is mapped to a
 * query name template, which is then formatted with the sensor type number. The resulting lists
 * feed the inherited makeDataPointList, which queries metadata once and time series names on each
 * scheduled run.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.distributors;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.datapoints.sensor.SensorDataPointNameMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SensorDistributor extends DataPointsDistributorBase {

    /**
     * The sensor type number that String.format inserts into each mapped name.
     */
    private int mSensorType;

    /*
        Do not call directly, use SensorDistributorFactory.makeSensorDistributor instead.
     */
    SensorDistributor(Context context, long uploadInterval, int sensorType) {
        super(context, uploadInterval);
        mSensorType = sensorType;
    }

    private List<String> indexTimeSeriesIntel(List<String> timeSeriesIntel) {
        List<String> sensorTimeSeriesIntelIndexed = new ArrayList<>();
        for(String xmlSensorTimeSeriesIntel : timeSeriesIntel) {
            String sensorTimeSeriesIntel = SensorDataPointNameMapper
                    .xmlDataPointNameToSQLQueryDataPointName(xmlSensorTimeSeriesIntel);
            if(TextUtils.isEmpty(sensorTimeSeriesIntel)) {
                continue;
            }
            // The mapped name is used as a format string with the sensor type as its only
            // argument. For example, a template ending in %d with type 5 gives a name ending in 5.
            // A template with no format specifier comes back unchanged.
            sensorTimeSeriesIntelIndexed.add(String.format(Locale.ENGLISH, sensorTimeSeriesIntel, mSensorType));
        }
        return sensorTimeSeriesIntelIndexed;
    }

    private List<String> indexMetadataIntel(List<String> metadataIntel) {
        List<String> sensorMetaIntelIndexed = new ArrayList<>();
        for(String xmlMetaIntel : metadataIntel) {
            String sensorMetaIntel = SensorDataPointNameMapper
                    .xmlDataPointNameToSQLQueryDataPointName(xmlMetaIntel);
            if(TextUtils.isEmpty(sensorMetaIntel)) {
                continue;
            }
            // Metadata names are formatted the same way, and a name that maps to null or empty is
            // skipped first.
            sensorMetaIntelIndexed.add(String.format(Locale.ENGLISH, sensorMetaIntel, mSensorType));
        }
        return sensorMetaIntelIndexed;
    }

    @Override
    public int configureDistribution(List<String> timeSeriesIntel, List<String> metadataIntel) {
        mMetadataIntel.addAll(indexMetadataIntel(metadataIntel));

        mTimeSeriesIntel.addAll(indexTimeSeriesIntel(timeSeriesIntel));

        // Only the time series count is returned; metadata names do not count.
        return mTimeSeriesIntel.size();
    }
}
