/*
 * Classifies device drops and impacts from accelerometer data on its own background thread, then
 * raises alerts. Callers post free-fall, big-G or high-G messages whose payload is an Object array
 * that starts with a Context, and handleMessage routes each one by the payload's shape and message
 * code. For sample lists, the handler cuts the list in place to an ML_SAMPLE_COUNTS window around
 * the free-fall timestamp and fills in each sample's magnitude. It then feeds those magnitudes to
 * TensorFlowLite interpreters, and a probability above 0.5 picks the abuse reason. makeAlert then
 * acts on that reason according to the injected settings, and dependencyInjection must supply the
 * interpreters before any classifying message is handled.
 */
package com.honeywell.tools.ssclient.opintel.abuse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import com.honeywell.tools.honeywelloiprovidercommon.constants.ISinapsEventNames;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceDeviceEvent;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelEventSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.hsmcounters.HSMCounters;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.di.handlerinjection.AndroidHandlerInjection;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.interfaces.IHSMCounters;

import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Abuse detection message handler.
 */

public class AbuseDetectionHandler extends Handler implements IAbuseStaticParameters, IHSMCounters, ISinapsEventNames, IConstants {

    /**
     * Holds the single handler that get creates on its first call and returns on every later call.
     */
    private static AbuseDetectionHandler INSTANCE;
    private final boolean SAMPLE_DBG = false;
    @Inject
    OpIntelAppSettings mOpIntelAppSettings;
    @Inject
    OpIntelEventSettings mOpIntelEventSettings;
    private TensorFlowLiteInterpreter mInterpreterBigG;
    private TensorFlowLiteInterpreter mInterpreterFreeFall;

    private AbuseDetectionHandler(final Application application, final Looper looper) {
        super(looper);
        AndroidHandlerInjection.inject(application, this);
    }

    /**
     * The first call starts a background-priority HandlerThread and builds the handler on its
     * looper. Later calls return the same instance and ignore the application argument.
     */
    public static AbuseDetectionHandler get(final Application application) {
        if (INSTANCE == null) {
            HandlerThread handlerThread = new HandlerThread("AbuseDetectionHandler", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            INSTANCE = new AbuseDetectionHandler(application, handlerThread.getLooper());
        }
        return INSTANCE;
    }

    /**
     * Supplies the two classifiers. The free-fall classifier is used by both the free-fall and the
     * big-G paths, and the big-G classifier only by the big-G fallback. Both must be set before
     * those messages are handled.
     */
    void dependencyInjection(final TensorFlowLiteInterpreter bigGClassifier,
                             final TensorFlowLiteInterpreter freeFallClassifer) {
        mInterpreterBigG = bigGClassifier;
        mInterpreterFreeFall = freeFallClassifer;
    }

    /**
     * Reads mG from exactly the first ML_SAMPLE_COUNTS samples, so calculateGForce must run first
     * and the list must hold at least that many samples. The trimming in valuableDataNotFound
     * leaves exactly that many.
     */
    private float[] toGArray(List<AccelerometerSample> accelerometerSamples) {
        float[] gArray = new float[ML_SAMPLE_COUNTS];

        for (int i = 0; i < ML_SAMPLE_COUNTS; i++) {
            gArray[i] = accelerometerSamples.get(i).mG;
        }
        return gArray;
    }

    /**
     * The method calculate the max G.
     *
     * @param accelerometerSampleList accelerometer samples
     */
    private void calculateGForce(AccelerometerSampleList accelerometerSampleList) {
        // The magnitude is the Euclidean norm of the three axes: a sample of (3, 4, 0) gets mG 5.
        List<AccelerometerSample> accelerometerSamples = accelerometerSampleList.mAccelerometerSamples;
        // Resetting the maximum stops a value from an earlier pass carrying over. An empty list
        // leaves it at 0.
        accelerometerSampleList.mMaxG = 0.0f;

        for (int i = 0; i < accelerometerSamples.size(); i++) {
            AccelerometerSample sample = accelerometerSamples.get(i);
            float squareSum = sample.mValue[0] * sample.mValue[0] + sample.mValue[1] * sample.mValue[1] + sample.mValue[2] * sample.mValue[2];
            sample.mG = (float) Math.sqrt(squareSum);
            if (sample.mG > accelerometerSampleList.mMaxG) {
                accelerometerSampleList.mMaxG = sample.mG;
            }
        }
        Timber.d("MaxG %s", accelerometerSampleList.mMaxG);
    }

    /**
     * The method trims the samples to a window around the free fall event.
     *
     * @param accelerometerSampleList accelerometer samples
     * @return true if not found, else false.
     */
    private boolean valuableDataNotFound(AccelerometerSampleList accelerometerSampleList) {
        // Example: with 500 samples and the first sample after the event at index 150, startIndex
        // is 50, so the samples from index 50 up to 50 + ML_SAMPLE_COUNTS stay. If that sample is
        // at index 30, startIndex is clamped to 0.
        int size = accelerometerSampleList.mAccelerometerSamples.size();
        int startIndex = 0;
        // If no sample is later than the event, startIndex stays 0, so the first 200 samples are
        // kept, or none are found when the list holds fewer than 200.
        boolean cond = startIndex + ML_SAMPLE_COUNTS > size;
        // Only the first sample strictly later than the event timestamp sets the window start.
        for (int i = 0; i < size; i++) {
            // Keep 200 samples starting 100 before the free fall event
            if (accelerometerSampleList.mAccelerometerSamples.get(i).mTimeStamp > accelerometerSampleList.mFreeFallSensorEventTimeStamp) {
                startIndex = Math.max(i - 100, 0);
                cond = startIndex + ML_SAMPLE_COUNTS > size;
                break;
            }
        }
        // When the window would run past the end of the list, the list is left untouched and the
        // caller skips classification.
        if (cond) {
            return true;
        }
        // The tail is cleared before the head because removing the head first would shift the
        // indices that the tail range depends on.
        accelerometerSampleList.mAccelerometerSamples.subList(startIndex + ML_SAMPLE_COUNTS, size).clear();
        accelerometerSampleList.mAccelerometerSamples.subList(0, startIndex).clear();
        return false;
    }

    /**
     * removeMessages drops any free-fall message still waiting, so only the newest list is
     * classified. handleMessage relies on the two-element payload of context and sample list.
     */
    void sendFreeFallMessage(final Context context, final AccelerometerSampleList accelerometerSampleList) {
        removeMessages(MSG_FREE_FALL);
        Message message = Message.obtain(this, MSG_FREE_FALL);
        message.obj = new Object[]{context, accelerometerSampleList};
        sendMessageDelayed(message, 0);
    }

    /**
     * Uses the same two-element payload and replace-pending rule as the free-fall message, under
     * its own message code.
     */
    void sendBigGMessage(final Context context, final AccelerometerSampleList accelerometerSampleList) {
        removeMessages(MSG_BIG_G);
        Message message = Message.obtain(this, MSG_BIG_G);
        message.obj = new Object[]{context, accelerometerSampleList};
        sendMessageDelayed(message, 0);
    }

    /**
     * The four-element payload is context, reason, list and max G. handleMessage unboxes the
     * fourth element as a float, so the boxed value must not be null.
     */
    void sendHighGMessage(final Context context, final String abuseReason, AccelerometerSampleList accelerometerSampleList, float maxGForce) {
        removeMessages(MSG_HIGH_G);
        Message message = Message.obtain(this, MSG_HIGH_G);
        message.obj = new Object[]{context, abuseReason, accelerometerSampleList, maxGForce};
        sendMessageDelayed(message, 0);
    }

    /**
     * Builds a device event as key/value pairs. The device id joins the build model with the
     * serial number.
     */
    private void sendAbuseEvent(final Context context, final AbuseAlertData abuseAlertData) {

        SentienceDeviceEvent.Builder abuseEventBuilder = new SentienceDeviceEvent.Builder();
        abuseEventBuilder.addKeyValuePair("category", "ABUSE");
        abuseEventBuilder.addKeyValuePair("timestamp", TimestampHelpers.getTimestampWithUTCOffset());
        abuseEventBuilder.addKeyValuePair("value", abuseAlertData.mAbuseReason);
        abuseEventBuilder.addKeyValuePair("timestamp", TimestampHelpers.getTimestampWithUTCOffset());
        abuseEventBuilder.addKeyValuePair("message", "Drop Detected");
        abuseEventBuilder.addKeyValuePair("eventname", "DROP_EVENT");
        String deviceUniqueId = Build.MODEL + MetadataObservable.getDeviceSerialNumber().getValue();
        abuseEventBuilder.addKeyValuePair("deviceuniqueid", deviceUniqueId);
        abuseEventBuilder.addKeyValuePair("maxg", String.valueOf(abuseAlertData.mMaxGForce));
        abuseEventBuilder.addKeyValuePair("mlresult", abuseAlertData.mMLResult);
        abuseEventBuilder.build(context);
    }

    /**
     * For "Hard Impact", the action is built as "com.honeywell.oi.alert.abuse.drop detected.HARD
     * IMPACT" and sent as "com.honeywell.oi.alert.abuse.drop_detected.HARD_IMPACT". The broadcast
     * goes only to the rules engine package, and only to receivers holding the given permission.
     */
    private void sendAlertToRuleEngine(final Context context, String abuseReason) {
        String intentString = "com.honeywell.oi.alert." + "ABUSE".toLowerCase() + "." + "Drop Detected".toLowerCase() + "." + abuseReason.toUpperCase();
        Intent intent = new Intent(intentString.replace(' ', '_'));
        Timber.d("intent: %s", intentString);
        intent.setPackage("com.honeywell.tools.rulesengine");
        Timber.d("RULE_ENGINE_PKG: %s", "com.honeywell.tools.rulesengine");
        context.sendBroadcast(intent, "com.honeywell.tools.ssclient.permission.RECEIVE_CONDITIONS");
    }

    /**
     * Runs three independent steps. The first bumps the HSM counter for the reason. The second
     * sends the event and rule-engine broadcast when abuse events are enabled. The third plays a
     * sound and shows a toast when notifications are enabled.
     */
    private void makeAlert(final Context context, final AbuseAlertData abuseAlertData) {
        Timber.d("make abuse alert, %s", abuseAlertData.toString());

        switch (abuseAlertData.mAbuseReason) {
            case "Free Fall":
                HSMCounters.add(HSM_COUNTER_DEV_DROP, 1);
                break;
            case "Hard Impact":
                HSMCounters.add(HSM_COUNTER_DEV_HARD_IMPACT, 1);
                break;
            case "Soft Impact":
                HSMCounters.add(HSM_COUNTER_DEV_SOFT_IMPACT, 1);
                break;
        }

        if (mOpIntelEventSettings.getBoolean(OpIntelEventSettings.IntelEventKeys.AbuseDetection)) {
            sendAbuseEvent(context, abuseAlertData);
            switch (abuseAlertData.mAbuseReason) {
                case "Free Fall":
                case "Hard Impact":
                case "Soft Impact":
                    Timber.d("Sending alert to rule engine");
                    sendAlertToRuleEngine(context, abuseAlertData.mAbuseReason);
                    break;
                default:
                    break;
            }
        }

        if (mOpIntelAppSettings.getAbuseNotification()) {
            // Soft Impact is counted and reported but never produces a sound or toast.
            if (abuseAlertData.mAbuseReason.equals("Free Fall") || abuseAlertData.mAbuseReason.equals("Hard Impact")) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
                Toast.makeText(context, "Drop detected!", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Trims the caller's list in place. A null model result, or neither probability above 0.5,
     * ends the pass without an alert. Example: drop 0.3 and throw-and-catch 0.8 with no big G
     * during the fall gives Soft Impact with "ThrowNCatch :0.8".
     */
    private void onFreeFallMessage(final Context context, AccelerometerSampleList accelerometerSampleList) {
        boolean bAbNormal = false;
        AbuseAlertData abuseAlertData = new AbuseAlertData();

        if (valuableDataNotFound(accelerometerSampleList)) {
            return;
        }
        calculateGForce(accelerometerSampleList);
        float[] gArray = toGArray(accelerometerSampleList.mAccelerometerSamples);
        float[] mlResult = mInterpreterFreeFall.predictProbabilities(gArray);

        if (mlResult == null) {
            return;
        }

        // Drop is checked first, so when both probabilities exceed 0.5 the reason is Free Fall.
        if (mlResult[RESULT_FREE_FALL_DROP] > 0.5) {
            bAbNormal = true;
            abuseAlertData.mAbuseReason = "Free Fall";
            abuseAlertData.mMLResult = "Drop :" + mlResult[RESULT_FREE_FALL_DROP];
        } else if (mlResult[RESULT_FREE_FALL_THROW_AND_CATCH] > 0.5) {
            bAbNormal = true;
            if (accelerometerSampleList.mBigGDuringFreeFall) {
                abuseAlertData.mAbuseReason = "Free Fall";
                abuseAlertData.mMLResult = "Big G during free fall";
            } else {
                abuseAlertData.mAbuseReason = "Soft Impact";
                abuseAlertData.mMLResult = "ThrowNCatch :" + mlResult[RESULT_FREE_FALL_THROW_AND_CATCH];
            }
        }

        if (bAbNormal) {
            abuseAlertData.mMaxGForce = accelerometerSampleList.mMaxG;
            abuseAlertData.mFreeFallTime = accelerometerSampleList.mFreeFallTime;
            makeAlert(context, abuseAlertData);
        }
    }

    /**
     * Once the list is trimmed, this path always raises an alert. It first checks index 0 of the
     * free-fall classifier and, only if that fails, the big-G classifier. A result below threshold
     * in both falls back to Soft Impact with "Others".
     */
    private void onBigGMessage(final Context context, AccelerometerSampleList accelerometerSampleList) {
        AbuseAlertData abuseAlertData = new AbuseAlertData();

        if (valuableDataNotFound(accelerometerSampleList)) {
            return;
        }
        calculateGForce(accelerometerSampleList);
        float[] gArray = toGArray(accelerometerSampleList.mAccelerometerSamples);

        float[] mlResult = mInterpreterFreeFall.predictProbabilities(gArray);

        if (mlResult[0] > 0.5) {
            abuseAlertData.mAbuseReason = "Hard Impact";
            abuseAlertData.mMLResult = "ThrowNBang :" + mlResult[0];
        } else {
            mlResult = mInterpreterBigG.predictProbabilities(gArray);
            if (mlResult[RESULT_BIG_G_THROWNBANG] > 0.5) {
                abuseAlertData.mAbuseReason = "Hard Impact";
                abuseAlertData.mMLResult = "ThrowNBang2 :" + mlResult[RESULT_BIG_G_THROWNBANG];
            } else if (mlResult[RESULT_BIG_G_SHAKE] > 0.5) {
                abuseAlertData.mAbuseReason = "Soft Impact";
                abuseAlertData.mMLResult = "Shake :" + mlResult[RESULT_BIG_G_SHAKE];
            } else {
                abuseAlertData.mAbuseReason = "Soft Impact";
                abuseAlertData.mMLResult = "Others";
            }
        }
        abuseAlertData.mMaxGForce = accelerometerSampleList.mMaxG;
        abuseAlertData.mFreeFallTime = accelerometerSampleList.mFreeFallTime;
        makeAlert(context, abuseAlertData);
    }

    /**
     * Skips classification entirely: it takes the given maximum, uses the current wall-clock
     * milliseconds as the time, and leaves mMLResult null for the event.
     */
    private void onHighGHardImpactMessage(final Context context, float maxGForce) {
        Timber.d("onHighGHardImpactMessage");

        AbuseAlertData abuseAlertData = new AbuseAlertData();

        abuseAlertData.mMaxGForce = maxGForce;
        abuseAlertData.mFreeFallTime = System.currentTimeMillis();
        abuseAlertData.mAbuseReason = "Hard Impact";
        makeAlert(context, abuseAlertData);
    }

    /**
     * Works like the hard-impact case, except the reason is Soft Impact, which makeAlert never
     * turns into a sound or toast.
     */
    private void onHighGSoftImpactMessage(final Context context, float maxGForce) {
        Timber.d("onHighGSoftImpactMessage");

        AbuseAlertData abuseAlertData = new AbuseAlertData();
        abuseAlertData.mMaxGForce = maxGForce;
        abuseAlertData.mFreeFallTime = System.currentTimeMillis();
        abuseAlertData.mAbuseReason = "Soft Impact";
        makeAlert(context, abuseAlertData);
    }

    /**
     * Uses the same decision rules as onFreeFallMessage but skips the trimming step. The list as
     * given must therefore already hold at least ML_SAMPLE_COUNTS samples.
     */
    private void onHighGFreeFallImpactMessage(final Context context, AccelerometerSampleList accelerometerSampleList) {
        Timber.d("onHighGFreeFallImpactMessage");
        boolean bAbNormal = false;
        AbuseAlertData abuseAlertData = new AbuseAlertData();
        calculateGForce(accelerometerSampleList);
        float[] gArray = toGArray(accelerometerSampleList.mAccelerometerSamples);
        float[] mlResult = mInterpreterFreeFall.predictProbabilities(gArray);

        if (mlResult == null) {
            return;
        }

        if (mlResult[RESULT_FREE_FALL_DROP] > 0.5) {
            bAbNormal = true;
            abuseAlertData.mAbuseReason = "Free Fall";
            abuseAlertData.mMLResult = "Drop :" + mlResult[RESULT_FREE_FALL_DROP];
        } else if (mlResult[RESULT_FREE_FALL_THROW_AND_CATCH] > 0.5) {
            bAbNormal = true;
            if (accelerometerSampleList.mBigGDuringFreeFall) {
                abuseAlertData.mAbuseReason = "Free Fall";
                abuseAlertData.mMLResult = "Big G during free fall";
            } else {
                abuseAlertData.mAbuseReason = "Soft Impact";
                abuseAlertData.mMLResult = "ThrowNCatch :" + mlResult[RESULT_FREE_FALL_THROW_AND_CATCH];
            }
        }

        if (bAbNormal) {
            abuseAlertData.mMaxGForce = accelerometerSampleList.mMaxG;
            abuseAlertData.mFreeFallTime = accelerometerSampleList.mFreeFallTime;
            makeAlert(context, abuseAlertData);
        }
    }

    /**
     * A String in the second slot marks the four-element high-G payload, which is acted on only
     * under MSG_HIGH_G. A sample list in that slot marks the free-fall or big-G payload, chosen by
     * message code. Unknown reasons or codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        Object messageObject[] = (Object[]) msg.obj;

        if (!(messageObject[0] instanceof Context)) {
            Timber.d("handleMessage: invalid message");
            return;
        } else if (messageObject[1] instanceof String) {
            Timber.d("handleMessage: %s", messageObject[1]);
            Context context = (Context) messageObject[0];
            String abuseReason = (String) messageObject[1];
            AccelerometerSampleList accelerometerSampleList = (AccelerometerSampleList) messageObject[2];
            float maxGForce = (float) messageObject[3];

            if (msg.what == MSG_HIGH_G) {
                switch (abuseReason) {
                    case "Free Fall":
                        Timber.d("handleMessage: ABUSE_REASON_FREE_FALL");
                        onHighGFreeFallImpactMessage(context, accelerometerSampleList);
                        break;
                    case "Hard Impact":
                        Timber.d("handleMessage: ABUSE_REASON_HARD_IMPACT");
                        onHighGHardImpactMessage(context, maxGForce);
                        break;
                    case "Soft Impact":
                        Timber.d("handleMessage: ABUSE_REASON_SOFT_IMPACT");
                        onHighGSoftImpactMessage(context, maxGForce);
                        break;
                }
            }
        } else if (messageObject[1] instanceof AccelerometerSampleList) {
            Context context = (Context) messageObject[0];
            AccelerometerSampleList accelerometerSampleList = (AccelerometerSampleList) messageObject[1];

            switch (msg.what) {
                case MSG_FREE_FALL:
                    Timber.d("handleMessage: MSG_FREE_FALL");
                    onFreeFallMessage(context, accelerometerSampleList);
                    break;
                case MSG_BIG_G:
                    Timber.d("handleMessage: MSG_BIG_G");
                    onBigGMessage(context, accelerometerSampleList);
                    break;
            }
        } else {
            Timber.d("handleMessage: invalid message");
        }
    }
}
