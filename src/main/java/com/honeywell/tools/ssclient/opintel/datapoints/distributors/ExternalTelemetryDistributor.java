/*
 * Collects stored external telemetry points for one scheduled run and shortens their names by
 * removing the external_telemetry: prefix. It follows the same flow as the gateway distributor but
 * keeps the gateway flag false. It does not override restoreDataPointName, so the base method
 * applies.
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

public class ExternalTelemetryDistributor extends DataPointsDistributorBase implements ITelemetryNames {

    public ExternalTelemetryDistributor(Context context) {
        // The interval is MIN_INTERVAL, so under scheduleDistribution(long) every counter value is
        // due.
        super(context, JobRequest.MIN_INTERVAL);
    }

    @Override
    public List<DataPoint> makeDataPointList() {
        // The query is gated on scheduleDistribution, and the count is left unchanged after this
        // call.
        if(mScheduledJobsCount == 0) {
            return new ArrayList<>();
        }
        List<DataPoint> dataPointList = new ArrayList<>();

        {
            String header = "external_telemetry";
            header = String.format(Locale.ENGLISH,"%s%%", header);
            // The query name is the header with a trailing literal percent sign.
            List<DataPoint> dataPoints
                    = mGetDataPointsUseCase.getDataPointsByNameAndNotUploadTo(header, OpIntelAppSettings.UploadLocation.DATABASE.getValue());

            if (dataPoints.size() == 0) {
                Timber.d("%s - not found", "external_telemetry");
            } else {
                for(DataPoint dataPoint : dataPoints) {
                    String oldName = dataPoint.getName();
                    // Only names carrying the header and colon are shortened:
                    // external_telemetry:rssi becomes rssi, while an already stripped name is
                    // skipped.
                    if (!oldName.startsWith(String.format(Locale.ENGLISH, "%s:", "external_telemetry"))) {
                        continue; // already stripped!
                    }
                    String newNameStripped = oldName.substring(String.format(Locale.ENGLISH, "%s:", "external_telemetry").length());
                    dataPoint.setName(newNameStripped);
                }
            }
            dataPointList.addAll(dataPoints);
        }

        // An empty query result gives a new empty list.
        if (dataPointList.size() == 0) {
            Timber.d("Nothing to do");
            return new ArrayList<>();
        }
        return dataPointList;
    }
}
