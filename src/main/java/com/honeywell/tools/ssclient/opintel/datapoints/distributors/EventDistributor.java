/*
 * Gathers stored event data points for upload whenever at least one network setting allows it.
 * makeDataPointList reads the WWAN, WiFi, Ethernet, metered and unmetered settings. If any of them
 * permits upload, it queries five event names in a fixed order, four by exact name and external
 * events by prefix, each for points not yet uploaded to the database location. The results are
 * joined in that order.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.distributors;

import android.content.Context;

import com.honeywell.tools.honeywelloiprovidercommon.constants.ISinapsEventNames;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettingKeys;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class EventDistributor extends DataPointsDistributorBase implements ISinapsEventNames {

    /**
     * The interval is fixed at MIN_INTERVAL, so if scheduleDistribution(long) is called, iteration
     * is 1 and every counter value schedules a run.
     */
    public EventDistributor(Context context) {
        super(context, JobRequest.MIN_INTERVAL);
    }

    /**
     * Unlike the base class, this method neither checks nor resets mScheduledJobsCount, so every
     * call queries once a transport is enabled.
     */
    @Override
    public List<DataPoint> makeDataPointList() {
        List<DataPoint> dataPointList = new ArrayList<>();

        OpIntelAppSettings.WWANData wwanDataSetting = mOpIntelAppSettings.getWWANData();

        // WWAN counts as on only for the TransportOnly and Full values; any other value leaves the
        // decision to the boolean settings.
        boolean wwanOn =
                wwanDataSetting.equals(OpIntelAppSettings.WWANData.TransportOnly)
                        || wwanDataSetting.equals(OpIntelAppSettings.WWANData.Full)
                        ;

        // Each boolean setting defaults to false when absent, so with nothing stored and WWAN off,
        // no query is made.
        boolean proceed =
                mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.WiFi, false) ||
                        mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.Ethernet, false) ||
                        wwanOn ||
                        mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.Metered, false) ||
                        mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.Unmetered, false)
                        ;
        // An empty list is returned without querying.
        if (!proceed) {
            return dataPointList;
        }

        {
            String header = "batteryevent";
            List<DataPoint> dataPoints
                    = mGetDataPointsUseCase.getDataPointsByNameAndNotUploadTo(header, OpIntelAppSettings.UploadLocation.DATABASE.getValue());

            // A missing event type is only logged. Adding an empty list changes nothing, and the
            // next event type is still queried.
            if (dataPoints.size() == 0) {
                Timber.d("%s - not found", header);
            }
            dataPointList.addAll(dataPoints);
        }
        {
            String header = "deviceevent";
            List<DataPoint> dataPoints
                    = mGetDataPointsUseCase.getDataPointsByNameAndNotUploadTo(header, OpIntelAppSettings.UploadLocation.DATABASE.getValue());

            if (dataPoints.size() == 0) {
                Timber.d("%s - not found", header);
            }
            dataPointList.addAll(dataPoints);
        }

        {
            String header = "newconnectionevent";
            List<DataPoint> dataPoints
                    = mGetDataPointsUseCase.getDataPointsByNameAndNotUploadTo(header, OpIntelAppSettings.UploadLocation.DATABASE.getValue());

            if (dataPoints.size() == 0) {
                Timber.d("%s - not found", header);
            }
            dataPointList.addAll(dataPoints);
        }

        {
            String header = "simevent";
            List<DataPoint> dataPoints
                    = mGetDataPointsUseCase.getDataPointsByNameAndNotUploadTo(header, OpIntelAppSettings.UploadLocation.DATABASE.getValue());

            if (dataPoints.size() == 0) {
                Timber.d("%s - not found", header);
            }
            dataPointList.addAll(dataPoints);
        }

        {
            String header = "external_event";
            // prefix match on all external events
            String query = String.format(Locale.ENGLISH, "%s%%", header);
            List<DataPoint> dataPoints
                    = mGetDataPointsUseCase.getDataPointsByNameAndNotUploadTo(query, OpIntelAppSettings.UploadLocation.DATABASE.getValue());

            if (dataPoints.size() == 0) {
                Timber.d("%s - not found", header);
            }
            dataPointList.addAll(dataPoints);
        }

        // Unlike the other distributors, this returns the same list built above even when it is
        // empty.
        if (dataPointList.size() == 0) {
            Timber.d("Nothing to do");
        }
        return dataPointList;
    }
}
