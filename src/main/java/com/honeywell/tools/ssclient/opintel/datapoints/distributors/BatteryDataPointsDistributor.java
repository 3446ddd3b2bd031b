/*
 * Collects, for one scheduled run, the stored points whose names are in the time series list and
 * that have not yet been uploaded to the database location. It never reads the metadata list. It
 * never resets mScheduledJobsCount, so a positive count from scheduleDistribution stays in effect
 * until the next scheduling call.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.distributors;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BatteryDataPointsDistributor extends DataPointsDistributorBase {
    public BatteryDataPointsDistributor(Context context, long uploadInterval) {
        super(context, uploadInterval);
    }

    @Override
    public List<DataPoint> makeDataPointList() {
        // A zero count means scheduleDistribution did not pick this run, so no queries are made.
        if(mScheduledJobsCount == 0) {
            return new ArrayList<>();
        }
        List<DataPoint> dataPointList = new ArrayList<>();

        for (String dataPointName : mTimeSeriesIntel) {
            Timber.d("dataPointName %s", dataPointName);

            List<DataPoint> dataPoints
                    = mGetDataPointsUseCase.getDataPointsByNameAndNotUploadTo(dataPointName, OpIntelAppSettings.UploadLocation.DATABASE.getValue());

            // A name with no stored points is only logged, and the loop moves on to the next name.
            if (dataPoints.size() == 0) {
                Timber.d("not found");
                continue;
            }
            dataPointList.addAll(dataPoints);
        }

        // When every name comes back empty, a fresh empty list is returned.
        if (dataPointList.size() == 0) {
            Timber.d("Nothing to do");
            return new ArrayList<>();
        }
        Timber.d("size %d", dataPointList.size());
        return dataPointList;
    }
}
