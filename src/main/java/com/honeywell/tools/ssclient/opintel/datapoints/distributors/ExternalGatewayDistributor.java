/*
 * Collects stored gateway telemetry points for one scheduled run and strips their shared name
 * prefix before returning them. It also marks itself as from a gateway through the base
 * constructor. makeDataPointList queries all names with the header prefix and renames the matching
 * points in place. restoreDataPointName reverses that renaming on a given list by putting the
 * prefix back.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.distributors;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.interfaces.ITelemetryNames;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ExternalGatewayDistributor extends DataPointsDistributorBase implements ITelemetryNames {

    public ExternalGatewayDistributor(Context context) {
        // Passing true sets mFromGateway, which isFromGateway then reports.
        super(context, JobRequest.MIN_INTERVAL, true);
    }

    @Override
    public List<DataPoint> makeDataPointList() {
        // The scheduled count gates the query but is not reset here.
        if(mScheduledJobsCount == 0) {
            return new ArrayList<>();
        }
        List<DataPoint> dataPointList = new ArrayList<>();

        {
            String header = "external_gateway_telemetry";
            // The query name is the header followed by a literal percent sign, the same prefix
            // form that EventDistributor uses.
            header = String.format(Locale.ENGLISH,"%s%%", header);
            List<DataPoint> dataPoints
                    = mGetDataPointsUseCase.getDataPointsByNameAndNotUploadTo(header, OpIntelAppSettings.UploadLocation.DATABASE.getValue());

            if (dataPoints.size() == 0) {
                Timber.d("%s - not found", "external_gateway_telemetry");
            } else {
                for(DataPoint dataPoint : dataPoints) {
                    String oldName = dataPoint.getName();
                    // Names without the header and colon are left as they are:
                    // external_gateway_telemetry:temp becomes temp, while temp stays temp.
                    if (!oldName.startsWith(String.format(Locale.ENGLISH, "%s:", "external_gateway_telemetry"))) {
                        continue; // already stripped!
                    }
                    String newNameStripped = oldName.substring(String.format(Locale.ENGLISH, "%s:", "external_gateway_telemetry").length());
                    // Renaming changes the DataPoint objects returned by the use case, and the
                    // returned list holds those same objects.
                    dataPoint.setName(newNameStripped);
                }
            }
            dataPointList.addAll(dataPoints);
        }

        if (dataPointList.size() == 0) {
            Timber.d("Nothing to do");
            return new ArrayList<>();
        }
        return dataPointList;
    }

    @Override
    public List<DataPoint> restoreDataPointName(List<DataPoint> dataPointList) {

        String header = "external_gateway_telemetry";
        // The header and colon are added to every name, whether or not it already has them; temp
        // becomes external_gateway_telemetry:temp. The same list is returned, modified in place.
        for(DataPoint dataPoint : dataPointList) {
            String oldName = dataPoint.getName();
            String updatedName = String.format(Locale.ENGLISH, "%s:%s", header, oldName);
            dataPoint.setName(updatedName);
        }
        return dataPointList;
    }
}
