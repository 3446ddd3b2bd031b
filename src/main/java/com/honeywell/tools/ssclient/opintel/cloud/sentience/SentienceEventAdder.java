/*
 * Serializes a SentienceEvent or SentienceExtendedEvent to a Base64 string and hands it, tagged
 * INTERNAL or EXTENDED, to a one-time ADD_SENTIENCE_EVENT work request built by
 * OpIntelWorkerFactory. It then blocks the calling thread for up to 5000 ms until that work
 * finishes. The blocking relies on shared state: the caller presets mEventAdderResults, posts a
 * WorkInfo observer to the main looper and waits on mCountDownLatch. The observer passes the
 * finished state to MyWorkCompletedListener, which writes the result and counts the latch down. A
 * SUCCCESS result is followed by sendEvent, and the extended database path also records the
 * event's creation timestamp in TroubleshootSettings.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEvent;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEventTypes;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceExtendedEvent;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.interfaces.IEventAdder;
import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;
import com.honeywell.tools.ssclient.opintel.workers.SendSentienceEventWorker;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class SentienceEventAdder implements IEventAdder {
    private static final boolean DBG = false;

    /**
     * Result shared between the blocked caller and MyWorkCompletedListener, which writes it on the
     * main thread; the private add methods preset it to FAILED and return whatever it holds once
     * the wait ends.
     */
    private IEventAdder.EventAdderResults mEventAdderResults;
    /**
     * Starts at a count of one, so the first countDown by MyWorkCompletedListener releases a
     * waiting caller; the field is final, so this one latch belongs to the instance for its whole
     * life.
     */
    private final CountDownLatch mCountDownLatch = new CountDownLatch(1);

    /**
     * Translates the finished work state into mEventAdderResults and releases the latch; it is
     * created with the instance and is the only listener the observers call.
     */
    private final WorkCompletedListener mWorkCompletedListener = new MyWorkCompletedListener();

    /**
     * Fetched from the application component only inside the private addEventToList; it stays null
     * until that method has run on this instance, and the extended addEventToDatabase reads it
     * afterwards.
     */
    private TroubleshootSettings mTroubleshootSettings;

    public SentienceEventAdder() {
    }

    /**
     * Enqueues the work and waits up to five seconds for its result.
     * @param context   context
     * @param sentienceEventType type of event
     * @param sentienceEventAsBase64String serialized event,
     * @return EventAdderResults
     */
    private synchronized IEventAdder.EventAdderResults addEventToList(@NonNull final Context context,
                                                                      @NonNull final SentienceEventTypes sentienceEventType,
                                                                      @NonNull final String sentienceEventAsBase64String) {

        // An empty payload is rejected before any work request is made and before the shared
        // result is touched.
        if (TextUtils.isEmpty(sentienceEventAsBase64String)) {
            return IEventAdder.EventAdderResults.EMPTY_STRING;
        }

        // The cast requires the application context to be an SSClientApp; any other Application
        // class throws ClassCastException here.
        mTroubleshootSettings =
                ((SSClientApp) context.getApplicationContext())
                        .getApplicationComponent().provideTroubleshootSettings();

        // Worker input is positional: the event type's value first, then the Base64 payload.
        Object[] inputParameterArray = {sentienceEventType.getValue(), sentienceEventAsBase64String};

        OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();
        OpIntelWorkerTypes workerType = OpIntelWorkerTypes.ADD_SENTIENCE_EVENT;
        Data data = workerFactory.makeOneTimeWorkRequestData(null, workerType, inputParameterArray);

        final WorkRequest workRequest = workerFactory.makeOneTimeWorkRequest(context, workerType, data);

        // A null request from the factory ends the call with FAILED without registering an
        // observer or waiting.
        if(workRequest == null){
            return IEventAdder.EventAdderResults.FAILED;
        }

        // The request id ties the LiveData to this one piece of work, so the observer sees only
        // its state changes.
        final LiveData<WorkInfo> liveData = WorkManager.getInstance(context).getWorkInfoByIdLiveData(workRequest.getId());

        // FAILED is the default, set before the job's observer is posted, so a timeout or
        // interrupt returns FAILED unless the listener has stored a result.
        mEventAdderResults = IEventAdder.EventAdderResults.FAILED;

        // LiveData.observeForever must be called on the main thread, so registration is posted to
        // the main looper; if this method itself runs on the main thread, the posted runnable
        // cannot run until the await below returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                liveData.observeForever(new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {

                        // Only terminal states (SUCCEEDED, FAILED, CANCELLED) are acted on;
                        // intermediate states such as ENQUEUED or RUNNING leave the observer
                        // registered and waiting.
                        if (workInfo != null && workInfo.getState().isFinished()) {

                            // The worker's output string becomes "Unknown" when missing or empty;
                            // MyWorkCompletedListener receives it but decides only on the state.
                            String addEventResult = workInfo.getOutputData().getString("addEventResult");

                            if(TextUtils.isEmpty(addEventResult)) {
                                addEventResult = "Unknown";
                            }

                            if (mWorkCompletedListener != null) {
                                mWorkCompletedListener.onWorkCompleted(workInfo.getState(), addEventResult);
                            }

                            // Removing the observer once the work has finished keeps the
                            // observeForever registration from outliving this request.
                            liveData.removeObserver(this);
                        }
                    }
                });
            }
        });

        try {
            // Waits until the listener counts the latch down or 5000 ms pass; both outcomes fall
            // through to the return, and the synchronized method lock is held throughout, so
            // concurrent calls on this instance queue behind it.
            mCountDownLatch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException exception) {
            mEventAdderResults = IEventAdder.EventAdderResults.FAILED;
            Timber.e(exception);
        }

        return mEventAdderResults;
    }

    /**
     * Same flow as the private addEventToList with one difference: TroubleshootSettings is not
     * fetched, so mTroubleshootSettings keeps whatever an earlier addEventToList call on this
     * instance stored.
     */
    private synchronized IEventAdder.EventAdderResults addEventToDatabase(@NonNull final Context context,
                                                                           @NonNull final SentienceEventTypes sentienceEventType,
                                                                           @NonNull final String sentienceEventAsBase64String) {

        if (TextUtils.isEmpty(sentienceEventAsBase64String)) {
            return IEventAdder.EventAdderResults.EMPTY_STRING;
        }

        Object[] inputParameterArray = {sentienceEventType.getValue(), sentienceEventAsBase64String};

        OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();
        OpIntelWorkerTypes workerType = OpIntelWorkerTypes.ADD_SENTIENCE_EVENT;
        Data data = workerFactory.makeOneTimeWorkRequestData(null, workerType, inputParameterArray);

        final WorkRequest workRequest = workerFactory.makeOneTimeWorkRequest(context, workerType, data);

        if(workRequest == null){
            return IEventAdder.EventAdderResults.FAILED;
        }

        final LiveData<WorkInfo> liveData = WorkManager.getInstance(context).getWorkInfoByIdLiveData(workRequest.getId());

        mEventAdderResults = IEventAdder.EventAdderResults.FAILED;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                liveData.observeForever(new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {

                        if (workInfo != null && workInfo.getState().isFinished()) {

                            String addEventResult = workInfo.getOutputData().getString("addEventResult");

                            if(TextUtils.isEmpty(addEventResult)) {
                                addEventResult = "Unknown";
                            }

                            if (mWorkCompletedListener != null) {
                                mWorkCompletedListener.onWorkCompleted(workInfo.getState(), addEventResult);
                            }

                            liveData.removeObserver(this);
                        }
                    }
                });
            }
        });

        try {
            mCountDownLatch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException exception) {
            mEventAdderResults = IEventAdder.EventAdderResults.FAILED;
            Timber.e(exception);
        }

        return mEventAdderResults;
    }

    /**
     * A null event gives NPE and an empty serialization gives SERIALIZE_FAILED; otherwise the
     * event is queued as INTERNAL, and on success the result of sendEvent replaces the add result.
     */
    @Override
    public IEventAdder.EventAdderResults addEventToList(@NonNull final Context context,
                                                        @NonNull final SentienceEvent sentienceEvent) {

        if (sentienceEvent == null) {
            return IEventAdder.EventAdderResults.NPE;
        }

        String sentienceEventAsBase64String = SentienceEvent.serialize(sentienceEvent);

        if (TextUtils.isEmpty(sentienceEventAsBase64String)) {
            Timber.d("serialize failed");
            return IEventAdder.EventAdderResults.SERIALIZE_FAILED;
        }

        IEventAdder.EventAdderResults eventAdderResults =
                addEventToList(context, SentienceEventTypes.INTERNAL, sentienceEventAsBase64String);

        // Only a SUCCCESS from the add work triggers sending; FAILED and EMPTY_STRING are returned
        // unchanged.
        if(eventAdderResults == IEventAdder.EventAdderResults.SUCCCESS){
            eventAdderResults = sendEvent(context);
        }

        return eventAdderResults;
    }

    /**
     * Extended-event counterpart of the method above; the same checks apply, but the payload is
     * tagged EXTENDED.
     */
    @Override
    public IEventAdder.EventAdderResults addEventToList(@NonNull final Context context,
                                                        @NonNull final SentienceExtendedEvent sentienceExtendedEvent) {

        if (sentienceExtendedEvent == null) {
            return IEventAdder.EventAdderResults.NPE;
        }

        String sentienceEventAsBase64String = SentienceEvent.serialize(sentienceExtendedEvent);

        if (TextUtils.isEmpty(sentienceEventAsBase64String)) {
            Timber.d("serialize failed");
            return IEventAdder.EventAdderResults.SERIALIZE_FAILED;
        }

        IEventAdder.EventAdderResults eventAdderResults =
                addEventToList(context, SentienceEventTypes.EXTENDED, sentienceEventAsBase64String);

        if(eventAdderResults == IEventAdder.EventAdderResults.SUCCCESS){
            eventAdderResults = sendEvent(context);
        }

        return eventAdderResults;
    }

    /**
     * Database variant for plain events, tagged INTERNAL, with the same null, serialization and
     * success-then-send steps as addEventToList.
     */
    @Override
    public IEventAdder.EventAdderResults addEventToDatabase(@NonNull final Context context,
                                                            @NonNull final SentienceEvent sentienceEvent) {

        if (sentienceEvent == null) {
            return IEventAdder.EventAdderResults.NPE;
        }

        String sentienceEventAsBase64String = SentienceEvent.serialize(sentienceEvent);

        if (TextUtils.isEmpty(sentienceEventAsBase64String)) {
            Timber.d("serialize failed");
            return IEventAdder.EventAdderResults.SERIALIZE_FAILED;
        }

        IEventAdder.EventAdderResults eventAdderResults =
                addEventToDatabase(context, SentienceEventTypes.INTERNAL, sentienceEventAsBase64String);

        if(eventAdderResults == IEventAdder.EventAdderResults.SUCCCESS){
            eventAdderResults = sendEvent(context);
        }

        return eventAdderResults;
    }

    /**
     * Extended database variant; after a successful add and send it also stores the event's
     * creation timestamp as LATEST_CONNECTED_EVENT.
     */
    @Override
    public IEventAdder.EventAdderResults addEventToDatabase(@NonNull final Context context,
                                                            @NonNull final SentienceExtendedEvent sentienceExtendedEvent) {

        if (sentienceExtendedEvent == null) {
            return IEventAdder.EventAdderResults.NPE;
        }

        String sentienceEventAsBase64String = SentienceEvent.serialize(sentienceExtendedEvent);

        if (TextUtils.isEmpty(sentienceEventAsBase64String)) {
            Timber.d("serialize failed");
            return IEventAdder.EventAdderResults.SERIALIZE_FAILED;
        }

        IEventAdder.EventAdderResults eventAdderResults =
                addEventToDatabase(context, SentienceEventTypes.EXTENDED, sentienceEventAsBase64String);

        if(eventAdderResults == IEventAdder.EventAdderResults.SUCCCESS){
            eventAdderResults = sendEvent(context);
            // The timestamp is taken by deserializing the same Base64 string that was queued, so
            // it is the one carried inside that payload.
            SentienceEvent latestConnectionEvent = SentienceEvent.deserialize(sentienceEventAsBase64String);
            // mTroubleshootSettings is set only by the private addEventToList, so on an instance
            // that has used only the database path, this put is skipped.
            if(mTroubleshootSettings != null){
                mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.LATEST_CONNECTED_EVENT,
                        latestConnectionEvent.getCreatedTimestamp());
            }
        }

        return eventAdderResults;
    }

    /**
     * Enqueues SendSentienceEventWorker without waiting for it, so in this class the result is
     * SUCCCESS whatever the later send does; subclasses may override.
     */
    protected IEventAdder.EventAdderResults sendEvent(final Context context) {
        SendSentienceEventWorker.enqueue(context);
        return IEventAdder.EventAdderResults.SUCCCESS;
    }

    /**
     * Called by the observers only with a finished state, together with the worker's
     * addEventResult string.
     */
    interface WorkCompletedListener {
        void onWorkCompleted(WorkInfo.State state, String addEventResult);
    }

    private class MyWorkCompletedListener implements WorkCompletedListener {

        @Override
        public void onWorkCompleted(final WorkInfo.State state, final String addEventResult) {

            // FAILED maps to FAILED and SUCCEEDED to SUCCCESS; CANCELLED reaches the default
            // branch and leaves the preset FAILED in place.
            switch(state) {

                case FAILED:
                    mEventAdderResults = IEventAdder.EventAdderResults.FAILED;
                    break;

                case SUCCEEDED:
                    mEventAdderResults = IEventAdder.EventAdderResults.SUCCCESS;
                    break;

                default:
                    break;
            }

            // Counted down for every finished state, so the waiting caller is released even when
            // the work was cancelled.
            mCountDownLatch.countDown();
        }
    }
}
