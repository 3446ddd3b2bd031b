/*
 * Removes stored data points. pruneExisting deletes every point whose upload value is not
 * DATABASE's value. pruneIfNecessary trims one category's DATABASE points, deleting those whose id
 * is below the id of the element 15 from the end of the returned list. For the INTERNAL category,
 * it deserializes each doomed point as a SentienceEvent and logs it before deleting.
 */
package com.honeywell.tools.ssclient.opintel.domain;

import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEvent;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class PruneDataPointsUseCase {

    private static final boolean DBG = false;
    private final LocalDataPointRepository mLocalDataPointRepository;
    private final OpIntelAppSettings mOpIntelAppSettings;

    public PruneDataPointsUseCase(OpIntelAppSettings opIntelAppSettings, LocalDataPointRepository localDataPointRepository) {
        mOpIntelAppSettings = opIntelAppSettings;
        mLocalDataPointRepository = localDataPointRepository;
    }

    public void deleteDataPoint(DataPoint dataPoint){
        mLocalDataPointRepository.deleteDataPoint(dataPoint);
    }

    public void pruneExisting() {
        // Everything not matching the DATABASE upload value is removed in a single batch call.
        List<DataPoint> dataPoints = mLocalDataPointRepository.selectDataPointsByNotUploadTo(OpIntelAppSettings.UploadLocation.DATABASE.getValue());
        // delete
        mLocalDataPointRepository.deleteDataPoints(dataPoints);
    }

    public void pruneIfNecessary(final String category) {
        // If there are more than 15 data points of this category stored in the database, delete the older ones

        List<DataPoint> dataPoints = mLocalDataPointRepository.selectDataPointsByNameAndUploadTo(category, OpIntelAppSettings.UploadLocation.DATABASE.getValue());
        if (dataPoints.size() > 15) {
            // make sure we don't delete the most recent 15 datapoints
            long limitID = dataPoints.get((dataPoints.size() - 15)).getId();

            for (DataPoint d : dataPoints) {
                // Strict less-than keeps the point at limitID itself.
                if (d.getId() < limitID) {
                    if(category.equals("INTERNAL")){
                        String message = d.getValue();
                        // Deserializing serves only the log line; the delete below does not depend
                        // on the event name.
                        SentienceEvent dataEvent = SentienceEvent.deserialize(message);
                        String eventName = dataEvent.getEventName();
                        Map keyValuePairs = dataEvent.getKeyValuePairs();

                        if (eventName.equals("deviceevent")) {
                            if (keyValuePairs.containsKey("eventname")) {
                                Timber.d("pruning %s", keyValuePairs.get("value"));
                            }
                        }
                    }
                    // Deletes one row per call inside the loop, unlike the batch delete in
                    // pruneExisting.
                    mLocalDataPointRepository.deleteDataPoint(d);
                }
            }
        }
    }

}
