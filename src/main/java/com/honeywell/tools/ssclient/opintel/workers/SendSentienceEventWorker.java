/*
 * Uploads locally stored Sentience events to the Sentience cloud and afterwards settles each
 * stored record's upload bitmask. enqueue schedules the work only when Sentience is available.
 * doWork resolves the Sentience and staging hub containers and their cloud IDs into fields.
 * distributeEvents then reads the INTERNAL and then the EXTENDED data points not yet marked with
 * the DATABASE location, deserializes each one and sends those whose uploadTo mask includes the
 * Sentience ID. Finally each list goes to updateDataPoints, which adjusts and saves the masks. The
 * data point use cases are inherited from InjectableWorker.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEvent;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEventTypes;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceExtendedEvent;
import com.honeywell.tools.ssclient.opintel.bus.CloudAvailableBus;
import com.honeywell.tools.ssclient.opintel.cloud.ICloudContainer;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.SentienceContainer;
import com.honeywell.tools.ssclient.opintel.cloud.staginghub.StagingHubContainer;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;
import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;

import java.util.List;

import timber.log.Timber;

public class SendSentienceEventWorker extends InjectableWorker {
    public static final String TAG = "send_sentience_event_worker_tag";
    private static final boolean DBG = false;
    private static final boolean FEATURE_SEND_EVENTS_TO_STAGING_HUB = false;
    private final Object mSync = new Object();
    private int mSentienceCloudId;
    private int mStagingHubCloudId;
    private TroubleshootSettings mTroubleshootSettings;
    private ICloudContainer mSentienceContainer;
    private ICloudContainer mStagingHubContainer;

    public SendSentienceEventWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        mTroubleshootSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideTroubleshootSettings();
    }

    public static void enqueue(final Context context) {

        if (!CloudAvailableBus.get().isSentienceAvailable()) {
            return;
        }


        OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();
        workerFactory.makeOneTimeWorkRequestWithKeep(context, OpIntelWorkerTypes.SEND_SENTIENCE_EVENT);

    }

    @NonNull
    @Override
    public Result doWork() {
        synchronized (mSync) {
            Timber.d("doWork");

            // get available cloud containers
            mSentienceContainer = SentienceContainer.get();
            mStagingHubContainer = StagingHubContainer.get();
            // get the cloudID for the container
            mSentienceCloudId = mSentienceContainer.getCloudID();
            mStagingHubCloudId = mStagingHubContainer.getCloudID();

            distributeEvents();

            return Result.success();
        }
    }

    private void distributeEvents() {

        List<DataPoint> dataPoints = mGetDataPointsUseCase.getDataPointsByNameAndNotUploadTo(SentienceEventTypes.INTERNAL.name(),
                OpIntelAppSettings.UploadLocation.DATABASE.getValue());

        // An empty list skips both sending and the update pass, so nothing is written when nothing
        // is pending.
        if (dataPoints.size() > 0) {

            for (DataPoint dataPoint : dataPoints) {
                SentienceEvent sentienceEvent = SentienceEvent.deserialize(dataPoint.getValue());

                // Events that fail to deserialize are not sent, but their data points stay in the
                // list and still go through updateDataPoints below.
                if (sentienceEvent == null) {
                    continue;
                }
                distributeEvent(dataPoint, sentienceEvent);
            }
            updateDataPoints(dataPoints);
        }

        // Extended events go through the same read, send and update steps as the INTERNAL list,
        // using the SentienceExtendedEvent overload of distributeEvent.
        List<DataPoint> dataExtendedPoints = mGetDataPointsUseCase.getDataPointsByNameAndNotUploadTo(SentienceEventTypes.EXTENDED.name(),
                OpIntelAppSettings.UploadLocation.DATABASE.getValue());

        if (dataExtendedPoints.size() > 0) {

            for (DataPoint dataPoint : dataExtendedPoints) {
                SentienceExtendedEvent sentienceExtendedEvent = SentienceExtendedEvent.deserialize(dataPoint.getValue());

                if (sentienceExtendedEvent == null) {
                    continue;
                }
                distributeEvent(dataPoint, sentienceExtendedEvent);
            }
            updateDataPoints(dataExtendedPoints);
        }
    }

    /***
     *
     * @param eventDataPoint - dataPoint in which to get the value
     * @param sentienceEvent - sentienceEvent to be sent to cloud
     * @return pair of sentience and stagingHub results
     */
    private Pair<TriState, TriState> distributeEvent(final DataPoint eventDataPoint, final SentienceEvent sentienceEvent) {

        TriState sentienceResult = TriState.Default; // default we did NOT send.
        TriState hubResult = TriState.Default; // default we did NOT send.

        // uploadTo is a bitmask of destinations, and the send happens only when every bit of the
        // Sentience cloud ID is set. For example, uploadTo 6 (binary 110) and cloud ID 2 (010)
        // give 6 & 2 = 2, which equals the ID, so the event is sent; uploadTo 4 gives 0 and the
        // event is skipped.
        if ((eventDataPoint.getUploadTo() & mSentienceCloudId) == mSentienceCloudId) {
            sentienceResult = mSentienceContainer.sendEvent(sentienceEvent) ? TriState.True : TriState.False;
            // Only a successful send records the event's creation time as the latest connected
            // event and clears the Sentience bit. A failed send leaves the bit set, so
            // updateDataPoints still treats the point as pending.
            if (sentienceResult.equals(TriState.True)) {
                mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.LATEST_CONNECTED_EVENT, sentienceEvent.getCreatedTimestamp());
                mUpdateDataPointsUseCase.updateUploadToUnset(eventDataPoint, mSentienceCloudId);
            }
        }

        return new Pair<>(sentienceResult, hubResult);
    }

    /***
     *
     * @param eventDataPoint - dataPoint in which to get the value
     * @param sentienceExtendedEvent - sentienceExtendedEvent to be sent to cloud
     * @return pair of sentience and stagingHub results
     */
    private Pair<TriState, TriState> distributeEvent(final DataPoint eventDataPoint, final SentienceExtendedEvent sentienceExtendedEvent) {

        TriState sentienceResult = TriState.Default; // default we did NOT send.
        TriState hubResult = TriState.Default; // default we did NOT send.

        if ((eventDataPoint.getUploadTo() & mSentienceCloudId) == mSentienceCloudId) {
            sentienceResult = mSentienceContainer.sendEvent(sentienceExtendedEvent) ? TriState.True : TriState.False;
            // Unlike the plain event overload, a successful extended send clears the Sentience bit
            // without recording a troubleshooting timestamp.
            if (sentienceResult.equals(TriState.True)) {
                mUpdateDataPointsUseCase.updateUploadToUnset(eventDataPoint, mSentienceCloudId);
            }
        }

        return new Pair<>(sentienceResult, hubResult);
    }

    /**
     * Settles each data point after sending. A mask with no destinations left is marked with the
     * DATABASE location, and a mask that still carries the full Sentience or staging hub ID is
     * left waiting. Any other mask is reset to DATABASE, and the whole list is then saved in one
     * updateDataPoints call.
     */
    private void updateDataPoints(final List<DataPoint> dataPoints) {
        for (DataPoint dataPoint : dataPoints) {

            // cleanup datapoints if uploadTo = 0
            if (mUpdateDataPointsUseCase.checkUploadToForZero(dataPoint)) {
                mUpdateDataPointsUseCase.updateUploadToSet(dataPoint, OpIntelAppSettings.UploadLocation.DATABASE.getValue());
            } else {
                // A destination counts as pending only if all bits of its cloud ID are still set,
                // which is the same test used before sending.
                boolean pendingUploadToAny = ((dataPoint.getUploadTo() & mSentienceCloudId) == mSentienceCloudId)
                        || ((dataPoint.getUploadTo() & mStagingHubCloudId) == mStagingHubCloudId);

                if (!pendingUploadToAny) {
                    // reset back to database
                    mUpdateDataPointsUseCase.updateUploadToReset(dataPoint, dataPoint.getUploadTo(),
                            OpIntelAppSettings.UploadLocation.DATABASE.getValue());
                }
            }
        }
        mUpdateDataPointsUseCase.updateDataPoints(dataPoints);
    }
}
