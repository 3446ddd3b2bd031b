/*
 * Background WorkManager job that stores one sentience event payload as a DataPoint row. The event
 * type and the payload string arrive in the input Data; INTERNAL and EXTENDED payloads are stored
 * as given, under the enum's name as the id. The inherited use cases then insert the row, update
 * and commit, and prune for that id. Every outcome returns output Data under key "addEventResult",
 * so the caller can read "Success", "Empty string" or "Unrecognized SentienceEvent type".
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEventTypes;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.security.SecureRandom;
import java.util.UUID;

public class AddSentienceEventToDatabaseWorker extends InjectableWorker {

  /**
   * These input keys must match the ones the enqueuing code puts into the work request's Data.
   */
  static final String EVENT_TYPE_KEY = "sentienceEventType";
  static final String EVENT_AS_BASE64_STRING_KEY = "sentienceEventAsBase64String";

  private static final boolean DBG = false;
  /**
   * Holds the same string as AddSentienceEventToListWorker.TAG.
   */
  public static final String TAG = "add_sentience_event_to_list_worker_tag";

  static UUID mId = new UUID(0, 0);
  private final Object mSync = new Object();

  public AddSentienceEventToDatabaseWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public Result doWork() {
    ListenableWorker.Result result;

    synchronized (mSync) {
      // A missing type key falls back to INVALID's int value, which lands in the default branch
      // and fails the work.
      final SentienceEventTypes eventType = SentienceEventTypes.valueOf(getInputData().getInt(EVENT_TYPE_KEY, SentienceEventTypes.INVALID.getValue()));
      switch (eventType) {
        case INTERNAL: {
          final String base64String = getInputData().getString(EVENT_AS_BASE64_STRING_KEY);
          // A null or empty payload fails the work before anything reaches the database; a failure
          // result is final, and WorkManager does not retry it.
          if (TextUtils.isEmpty(base64String)) {
            final Data output = new Data.Builder()
                    .putString("addEventResult", "Empty string")
                    .build();
            result = ListenableWorker.Result.failure(output);
            break;
          }

          // Insert the data event into the db
          final String sentienceEventId = SentienceEventTypes.INTERNAL.name();
          // The row id is a fresh random long, not derived from the payload. The payload string is
          // stored without being decoded.
          final DataPoint dataPoint = new DataPoint(new SecureRandom().nextLong(),
                  sentienceEventId,
                  mOpIntelAppSettings.getUploadTo().getLocations(),
                  base64String,
                  0,
                  0);
          dataPoint.setQuality("Good");
          // The timestamp is set just before the insert, so it marks when the row was stored.
          dataPoint.updateTimeStamp();
          mInsertDataPointsUseCase.insertDataPoint(dataPoint);
          // Update and prune take the type name, here "INTERNAL", so they act on all rows of that
          // type rather than on the new row alone.
          mUpdateDataPointsUseCase.updateAndCommitIfNecessary(sentienceEventId);
          mPruneDataPointsUseCase.pruneIfNecessary(sentienceEventId);

          final Data output = new Data.Builder()
                  .putString("addEventResult", "Success")
                  .build();
          result = ListenableWorker.Result.success(output);
          break;
        }
        case EXTENDED: {

          final String extendedEventString = getInputData().getString(EVENT_AS_BASE64_STRING_KEY);
          // Same empty-payload guard as the INTERNAL branch, with the same failure output.
          if (TextUtils.isEmpty(extendedEventString)) {
            final Data output = new Data.Builder()
                    .putString("addEventResult", "Empty string")
                    .build();
            result = ListenableWorker.Result.failure(output);
            break;
          }

          // Insert the data event into the db
          final String sentienceEventId = SentienceEventTypes.EXTENDED.name();
          final DataPoint dataPoint = new DataPoint(new SecureRandom().nextLong(),
                  sentienceEventId,
                  mOpIntelAppSettings.getUploadTo().getLocations(),
                  extendedEventString,
                  0,
                  0);
          dataPoint.setQuality("Good");
          dataPoint.updateTimeStamp();
          mInsertDataPointsUseCase.insertDataPoint(dataPoint);
          // Here the update and prune calls are keyed by "EXTENDED", so INTERNAL rows are left
          // alone.
          mUpdateDataPointsUseCase.updateAndCommitIfNecessary(sentienceEventId);
          mPruneDataPointsUseCase.pruneIfNecessary(sentienceEventId);

          final Data output = new Data.Builder()
                  .putString("addEventResult", "Success")
                  .build();
          result = ListenableWorker.Result.success(output);
          break;
        }
        // Any other type, including INVALID from a missing key, fails with a message naming the
        // unrecognized type.
        default: {
          final Data output = new Data.Builder()
                  .putString("addEventResult", "Unrecognized SentienceEvent type")
                  .build();
          result = ListenableWorker.Result.failure(output);
          break;
        }
      }
    }

    return result;
  }
}
