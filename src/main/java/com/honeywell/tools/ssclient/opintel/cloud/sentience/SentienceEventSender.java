/*
 * Sends Sentience event and heartbeat messages through an IServiceCoreMessaging client and turns
 * its asynchronous callback into a blocking result with a 7500 ms limit. The constructor starts a
 * dedicated HandlerThread on which each Send is posted. It also configures an EventMessageFactory
 * with a system id and a target id chosen from SinapsInstanceSelector. Each sendEvent call holds
 * mLock, posts the send and waits on mDone; the matching SendMessageCallback takes the same lock,
 * writes mResult and signals. makeEventMessage fills the factory's message template with a
 * SentienceEvent's key-value pairs, for subclasses to send.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.honeywell.sentience.cloud.connector.IServiceCoreMessaging;
import com.honeywell.sentience.connector.services.event.BodyProperty;
import com.honeywell.sentience.connector.services.event.NewEventMessageV1;
import com.honeywell.sentience.connector.services.heartbeat.HeartbeatRequestV1;
import com.honeywell.sentience.messagingapi.ISendMessageCallback;
import com.honeywell.sentience.messagingapi.MessageStatus;
import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEvent;
import com.honeywell.tools.ssclient.opintel.helpers.OSAbstractors;
import com.honeywell.tools.ssclient.opintel.helpers.SinapsInstanceSelector;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.interfaces.IEventSender;
import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

/**
 * Sending Sentience Event logic, model and event material
 * located here.
 */
public abstract class SentienceEventSender implements IEventSender {

    private static final boolean DBG = false;

    // event send timeout in millis
    private static final int EVENT_SEND_TIMEOUT = 7500;

    private final Context mContext;

    private final Lock mLock;
    private final Condition mDone;

    /**
     * Outcome written by SendMessageCallback under mLock and read by sendEvent after the wait; a
     * timeout or interrupt forces it to false.
     */
    private boolean mResult;

    private final TroubleshootSettings mTroubleshootSettings;

    /**
     * Identifies the callback of the send that is currently waiting; callbacks from earlier sends
     * that timed out compare unequal and are dropped.
     */
    private SendMessageCallback mCurrentCallback;

    /**
     * Runs each Send on the SentienceEventSender HandlerThread, apart from the thread that blocks
     * in sendEvent.
     */
    private final Handler mHandler;

    protected final Object mSync;

    private final EventMessageFactory mEventMessageFactory;

    protected SentienceEventSender(final Context context) {
        mContext = context;
        mTroubleshootSettings = ((SSClientApp) context.getApplicationContext())
                .getApplicationComponent().provideTroubleshootSettings();
        mLock = new ReentrantLock();
        mDone = mLock.newCondition();
        HandlerThread handlerThread = new HandlerThread("SentienceEventSender");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        mHandler = new Handler(looper);
        mSync = new Object();
        mEventMessageFactory = new EventMessageFactory(context);

        // system id is going to stay the same
        String serialNumber = OSAbstractors.getSerialNumber();
        // The system id joins the device model and serial number with an underscore; for example,
        // model X and serial 123 give X_123.
        String systemId = Build.MODEL + "_" + serialNumber;

        String eventTargetId = "";
        // Configure the target id
        SinapsInstanceSelector.SinapsInstance sinapsInstance = SinapsInstanceSelector.selectInstance();
        // DEV, EVT and QA share the QA target id, PILOT has its own, and any other instance falls
        // back to the production target id.
        switch (sinapsInstance) {
            case DEV:
            case EVT:
            case QA:
                eventTargetId = context.getResources().getString(R.string.sentience_qa_eventtargetid);
                break;
            case PILOT:
                eventTargetId = context.getResources().getString(R.string.sentience_pilot_eventtargetid);
                break;
            default:
                eventTargetId = context.getResources().getString(R.string.sentience_prod_eventtargetid);
                break;
        }

        mEventMessageFactory.setSystemId(systemId);
        mEventMessageFactory.setTargetId(eventTargetId);
    }

    protected EventSenderResults sendEvent(final NewEventMessageV1 eventMessage,
                                           final IServiceCoreMessaging messagingApiClient) {
        // The lock is taken before posting, so the callback, which also needs mLock, cannot signal
        // before await starts; await releases the lock while waiting, letting the callback in.
        mLock.lock();
        final SendMessageCallback callback = new SendMessageCallback();
        // Making the new callback current causes any still-pending callback from an earlier send
        // to discard its result.
        mCurrentCallback = callback;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                messagingApiClient.Send(eventMessage, callback);
            }
        });
        try {
            // A false return means 7500 ms passed without a signal; the result is forced to false
            // and the call reports SEND_FAILED.
            if(!mDone.await(EVENT_SEND_TIMEOUT, TimeUnit.MILLISECONDS)) {
                mResult = false;
            }

        } catch (InterruptedException e) {
            mResult = false;
            Timber.e(e);
        } finally {
            mLock.unlock();
        }

        return mResult ? EventSenderResults.SUCCCESS : EventSenderResults.SEND_FAILED;
    }

    /**
     * Heartbeat counterpart of the method above, with the same locking, timeout and result
     * mapping.
     */
    protected EventSenderResults sendEvent(final HeartbeatRequestV1 eventMessage,
                                           final IServiceCoreMessaging messagingApiClient) {
        mLock.lock();
        final SendMessageCallback callback = new SendMessageCallback();
        mCurrentCallback = callback;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                messagingApiClient.Send(eventMessage, callback);
            }
        });
        try {
            if(!mDone.await(EVENT_SEND_TIMEOUT, TimeUnit.MILLISECONDS)) {
                mResult = false;
            }

        } catch (InterruptedException e) {
            mResult = false;
            Timber.e(e);
        } finally {
            mLock.unlock();
        }

        return mResult ? EventSenderResults.SUCCCESS : EventSenderResults.SEND_FAILED;
    }

    protected NewEventMessageV1 makeEventMessage(final SentienceEvent sentienceEvent) {

        NewEventMessageV1 eventMessage = mEventMessageFactory.getEventMessages();

        // A template without an Events array yields null, which callers must handle.
        if(eventMessage.Events == null) {
            return null;
        }

        // Each key-value pair becomes one BodyProperty, in the map's iteration order; for example,
        // pairs {a=1, b=2} give two properties.
        List<BodyProperty> bodyPropertyList = new ArrayList<>(sentienceEvent.getKeyValuePairs().size());
        for (Map.Entry<String, String> keyValue : sentienceEvent.getKeyValuePairs().entrySet()) {
            BodyProperty bodyProperty = new BodyProperty();
            bodyProperty.setKey(keyValue.getKey());
            bodyProperty.setValue(keyValue.getValue());
            bodyPropertyList.add(bodyProperty);
        }

        BodyProperty[] bodyProperties = new BodyProperty[bodyPropertyList.size()];
        bodyPropertyList.toArray(bodyProperties);

        // Only the first entry of Events receives the properties and the event name.
        eventMessage.Events[0].setBodyProperties(bodyProperties);
        eventMessage.Events[0].setEventType(sentienceEvent.getEventName());

        return eventMessage;
    }

    private class SendMessageCallback implements ISendMessageCallback{

        @Override
        public void execute(MessageStatus messageStatus, Object context, String responseMessage) {
            mLock.lock();
            // A callback that is no longer current belongs to a send that already timed out, so it
            // returns without touching mResult or signaling.
            if(this != mCurrentCallback) {
                mLock.unlock();
                return;
            }
            if(messageStatus == MessageStatus.SUCCESS) {
                mResult = true;
                // A success response whose message text contains NewEventMessage also sets
                // NEW_CONNECTION_EVENT to true in TroubleshootSettings.
                if(mTroubleshootSettings != null && responseMessage.contains("NewEventMessage")) {
                    mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.NEW_CONNECTION_EVENT, true);
                }
                Timber.d("Message of type %s sent successfully", responseMessage);
            } else {
                // A non-success status still counts as delivered unless the callback context is a
                // HONSentienceCloud.NoClient, which makes the result false.
                mResult = !(context instanceof HONSentienceCloud.NoClient);
                Timber.d("IotHub responded with the status %s for message %s",
                        messageStatus.toString(), responseMessage);
            }

            // The signal wakes the sender waiting in sendEvent, which resumes only after this
            // unlock.
            mDone.signal();
            mLock.unlock();
        }
    }
}
