/*
 * WorkManager job that decodes one sentience event from its input Data and adds it to the
 * container returned by SentienceContainer.get(). It reads the type and payload under the same
 * keys as the database worker. INTERNAL payloads decode to SentienceEvent and EXTENDED ones to
 * SentienceExtendedEvent. Each path returns output under "addEventResult": "Success", "Empty
 * string", "deserialize failed" or "Unrecognized SentienceEvent type".
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEvent;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEventTypes;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceExtendedEvent;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.SentienceContainer;

import java.util.UUID;

import timber.log.Timber;

public class AddSentienceEventToListWorker extends Worker {

  static final String EVENT_TYPE_KEY = "sentienceEventType";
  static final String EVENT_AS_BASE64_STRING_KEY = "sentienceEventAsBase64String";

  private static final boolean DBG = false;
  public static final String TAG = "add_sentience_event_to_list_worker_tag";

  static UUID mId = new UUID(0, 0);
  private final Object mSync = new Object();

  public AddSentienceEventToListWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public Result doWork() {
    ListenableWorker.Result result;

    synchronized (mSync) {
      // With no type key the INVALID value is used, which goes to the default branch.
      final SentienceEventTypes eventType = SentienceEventTypes.valueOf(getInputData().getInt(EVENT_TYPE_KEY, SentienceEventTypes.INVALID.getValue()));
      switch (eventType) {
        case INTERNAL: {
          final String base64String = getInputData().getString(EVENT_AS_BASE64_STRING_KEY);
          // Empty or null input fails before any decoding is tried.
          if (TextUtils.isEmpty(base64String)) {
            final Data output = new Data.Builder()
                    .putString("addEventResult", "Empty string")
                    .build();
            result = ListenableWorker.Result.failure(output);
            break;
          }
          final com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEvent sentienceEvent = SentienceEvent.deserialize(base64String);
          // deserialize signals a bad payload by returning null; the work then fails and the
          // container is left unchanged.
          if (null == sentienceEvent) {
            final Data output = new Data.Builder()
                    .putString("addEventResult", "deserialize failed")
                    .build();
            result = ListenableWorker.Result.failure(output);
            break;
          }
          // The event is added only after it has decoded, so the container never gets a partial
          // event.
          SentienceContainer.get().addEvent(sentienceEvent);

          final Data output = new Data.Builder()
                  .putString("addEventResult", "Success")
                  .build();
          result = ListenableWorker.Result.success(output);
          break;
        }
        case EXTENDED: {

          final String extendedEventString = getInputData().getString(EVENT_AS_BASE64_STRING_KEY);
          if (TextUtils.isEmpty(extendedEventString)) {
            final Data output = new Data.Builder()
                    .putString("addEventResult", "Empty string")
                    .build();
            result = ListenableWorker.Result.failure(output);
            break;
          }
          // Extended payloads use their own deserializer; a null result again means failure.
          final SentienceExtendedEvent sentienceExtendedEvent = SentienceExtendedEvent.deserialize(extendedEventString);
          if (null == sentienceExtendedEvent) {
            final Data output = new Data.Builder()
                    .putString("addEventResult", "deserialize failed")
                    .build();
            result = ListenableWorker.Result.failure(output);
            break;
          }
          // The decoded event is logged through its toString before it is added.
          Timber.d("sentienceExtendedEvent %s",sentienceExtendedEvent.toString());
          SentienceContainer.get().addEvent(sentienceExtendedEvent);

          final Data output = new Data.Builder()
                  .putString("addEventResult", "Success")
                  .build();
          result = ListenableWorker.Result.success(output);
          break;
        }
        // Unknown type values fail without reading the payload.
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
