/*
 * Detects SIM insertions, removals and swaps per slot, reports each one as a key-value event, and
 * keeps the last known serial number of each slot in persisted app settings. Callers post a
 * message carrying a Context through sendSimChangeMessage or sendStartSimDetectionDelayMessage.
 * handleMessage runs on a private background looper, obtains the active subscription list and
 * passes it to onSIMChange. onSIMChange compares that list with the stored slot map, builds one
 * event per changed slot and writes the map back. The slot map, the active list and the receiver
 * registration are changed from message handling and from the receiver's subscription callback.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.service;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.telephony.SubscriptionInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceSimEvent;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.di.handlerinjection.AndroidHandlerInjection;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.wwan.SIMManager;
import com.honeywell.tools.ssclient.opintel.wwan.SimInfo;
import com.honeywell.tools.ssclient.opintel.wwan.SimStateChangeReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class DataPointWWANHandler extends Handler implements IConstants {

    /**
     * Created lazily by get and then reused, so the Application passed to later calls is ignored.
     */
    private static DataPointWWANHandler INSTANCE;
    private final int MSG_SIM_CHANGE = 0;
    private final int MSG_SIM_CHANGE_NEW_VER = 1;
    /**
     * Keyed by the SIM slot index as a decimal string such as "0" or "1". Each value holds the
     * current serial, the previous serial and a pending-change flag; this same object is mutated
     * in place and saved back after changes.
     */
    private final Map<String, SimInfo> mCurrentSimSerialNumberList;

    /**
     * Set to false whenever a comparison runs; nothing in this class sets it back to true.
     */
    public static boolean mSendSimEvent = true;
    private final SIMManager mSIMManager;


    private final Gson mGson = new Gson();
    private static final String ACTION_SIM_CHANGE = "android.intent.action.SIM_STATE_CHANGED";
    /**
     * Replaced on every message or receiver emission; onSIMChange treats null or empty as no SIM
     * in any slot.
     */
    private List<SubscriptionInfo> mActiveSubscriptionInfoList = new ArrayList<>();
    IntentFilter intentFilter = new IntentFilter(ACTION_SIM_CHANGE);
    OpIntelAppSettings mOpIntelAppSettings;
    private SimStateChangeReceiver mSimStateChangeReceiver;
    /**
     * The context the receiver is currently registered with, kept so the next registration can
     * unregister from that same context first; null until the first MSG_SIM_CHANGE_NEW_VER.
     */
    private Context mReceiverContext;

    private DataPointWWANHandler(Application applicationContext, Looper looper) {
        super(looper);

        // Injection has to come first because mOpIntelAppSettings is read below and stays null
        // until the injector assigns it.
        AndroidHandlerInjection.inject(applicationContext, this);

        mSimStateChangeReceiver = new SimStateChangeReceiver();

        mSIMManager = new SIMManager(applicationContext.getApplicationContext());
        mSIMManager.setDataPointWWANHandler(this);

        // The stored slot map is loaded once here; later changes are made on this object and
        // persisted, never reloaded.
        mCurrentSimSerialNumberList = mOpIntelAppSettings.getSIMSerialNumberList();
    }

    /**
     * Synchronized so that concurrent first calls create only one background thread and one
     * handler. The thread is started before its looper is requested, because
     * HandlerThread.getLooper needs a running thread.
     */
    public synchronized static DataPointWWANHandler get(Application applicationContext) {
        if (INSTANCE == null) {

            HandlerThread thread = new HandlerThread(DataPointWWANHandler.class.getSimpleName(),
                    Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            INSTANCE = new DataPointWWANHandler(applicationContext, thread.getLooper());
        }
        return INSTANCE;
    }


    private DataPointEventHandler mDataPointEventHandler;

    public void setDataPointEventHandler(DataPointEventHandler dataPointEventHandler) {
        this.mDataPointEventHandler = dataPointEventHandler;
    }

    /**
     * Removes any pending message of the same kind, so at most one is queued and the newest
     * context and delay win. Example: a one-minute delayed request followed ten seconds later by
     * sendSimChangeMessage drops the delayed one, and the work runs once, immediately.
     */
    private void sendMessageDelayed(Context context, int message, long delay) {
        removeMessages(message);
        Message newMessage = Message.obtain(this, message);
        newMessage.obj = context;
        sendMessageDelayed(newMessage, delay);
    }

    public void sendSimChangeMessage(Context context) {
        sendMessageDelayed(context, MSG_SIM_CHANGE_NEW_VER, 0);
    }

    public void sendStartSimDetectionDelayMessage(Context context) {
        sendMessageDelayed(context, MSG_SIM_CHANGE_NEW_VER, TimeUnit.MINUTES.toMillis(1));
    }

    /**
     * Builds the flat event map for one slot. An empty serial marks a removal and a non-empty one
     * an insertion; slots are zero-based but reported one-based, so slot 1 with a serial gives
     * "SIM_INSERT_TO_SLOT_2". Carrier details are added only for insertions, and only when an
     * active subscription reports the same slot; if several do, the last one's details win.
     */
    private Map<String, String> makeNewSimEventData(String serialNumber, String previousSerialNumber, int simSlot) {
        Map<String, String> data = new HashMap<>();
        data.put("category", "SIM");
        data.put("timestamp", TimestampHelpers.getTimestampWithUTCOffset());
        data.put("value", (TextUtils.isEmpty(serialNumber) ? "SIM_REMOVE_FROM_SLOT_" : "SIM_INSERT_TO_SLOT_") + (simSlot + 1));
        data.put("message", "SIM Status");
        data.put("deviceuniqueid", Build.MODEL + MetadataObservable.getDeviceSerialNumber().getValue());
        data.put("eventname", "SIM_EVENT");
        data.put("serialnumber", serialNumber);
        data.put("oldserialnumber", previousSerialNumber);

        if (!TextUtils.isEmpty(serialNumber) && mActiveSubscriptionInfoList != null && mActiveSubscriptionInfoList.size() > 0) {
            for (SubscriptionInfo subscriptionInfo : mActiveSubscriptionInfoList) {
                if (subscriptionInfo.getSimSlotIndex() == simSlot) {

                    Map<String, String> subCardInfo = new HashMap<>();
                    subCardInfo.put("carriername", subscriptionInfo.getCarrierName().toString());
                    subCardInfo.put("simslot", subscriptionInfo.getDisplayName().toString());
                    subCardInfo.put("phonenumber", subscriptionInfo.getNumber());
                    subCardInfo.put("dataroaming", Integer.toString(subscriptionInfo.getDataRoaming()));

                    // The details go in as a JSON string inside the flat string map.
                    data.put("details", mGson.toJson(subCardInfo));
                }
            }
        }

        return data;
    }

    private void sendSimSerialNumberChangedEvent(Context context, String newSIMSerialNumber, String previousSIMSerialNumber, int slotNumber) {
        Map<String, String> simNumberEventData = makeNewSimEventData(newSIMSerialNumber, previousSIMSerialNumber, slotNumber);

        SentienceSimEvent.Builder simEvent = new SentienceSimEvent.Builder();
        for (Map.Entry<String, String> item : simNumberEventData.entrySet()) {
            simEvent.addKeyValuePair(item.getKey(), item.getValue());
        }

        simEvent.build(context);
    }

    /**
     * Compares the active subscriptions with the stored map in three passes, then reports and
     * clears every flagged slot. Example: stored {"0": A} with active slot 0 = B and slot 1 = C
     * sends an insert for slot 1 (serial B, old A) and an insert for slot 2 (serial C, old ""). If
     * slot 1 later disappears, its entry becomes "" with previous C and one removal for slot 2 is
     * sent. After that its empty serial makes the removal pass skip it, so the removal is not
     * repeated.
     */
    private void onSIMChange(Context applicationContext) {
        mSendSimEvent = false;
        Map<String, String> tmpSerialNumbers = new HashMap<>();
        if (mActiveSubscriptionInfoList != null && mActiveSubscriptionInfoList.size() > 0) {

            for (SubscriptionInfo subscriptionInfo : mActiveSubscriptionInfoList) {
                // A null ICCID becomes "", so that slot compares the same as an empty slot.
                tmpSerialNumbers.put(Integer.toString(subscriptionInfo.getSimSlotIndex()), subscriptionInfo.getIccId() == null ? "" : subscriptionInfo.getIccId());
            }
        }

        // Removal pass: a stored slot that is missing from the current list and still holds a
        // serial is flagged, and its serial moves to previousSerialNumber.
        for (Map.Entry<String, SimInfo> simItem : mCurrentSimSerialNumberList.entrySet()) {
            if (tmpSerialNumbers.containsKey(simItem.getKey()) || TextUtils.isEmpty(simItem.getValue().serialNumber)) {
                continue;
            }

            simItem.getValue().stateChanged = true;
            simItem.getValue().previousSerialNumber = simItem.getValue().serialNumber;
            simItem.getValue().serialNumber = "";
        }

        // Insert and swap pass: unknown slots are added with previous "", and known slots are
        // flagged only when the serial differs.
        for (Map.Entry<String, String> item : tmpSerialNumbers.entrySet()) {
            if (!mCurrentSimSerialNumberList.containsKey(item.getKey())) {
                SimInfo simInfo = new SimInfo();
                simInfo.stateChanged = true;
                simInfo.previousSerialNumber = "";
                simInfo.serialNumber = item.getValue();
                mCurrentSimSerialNumberList.put(item.getKey(), simInfo);
            } else {
                SimInfo simInfo = mCurrentSimSerialNumberList.get(item.getKey());
                if (!simInfo.serialNumber.equals(item.getValue())) {
                    simInfo.stateChanged = true;
                    simInfo.previousSerialNumber = simInfo.serialNumber;
                    simInfo.serialNumber = item.getValue();
                    mCurrentSimSerialNumberList.put(item.getKey(), simInfo);
                }
            }
        }

        boolean simSerialNumberChanges = false;
        for (Map.Entry<String, SimInfo> item : mCurrentSimSerialNumberList.entrySet()) {
            if (item.getValue().stateChanged) {
                simSerialNumberChanges = true;
                // The flag is cleared before the key is parsed. An entry with a non-numeric key is
                // therefore logged and skipped without a retry, but it still counts toward saving
                // the map.
                item.getValue().stateChanged = false;
                int simSlot;
                try {
                    simSlot = Integer.parseInt(item.getKey());
                } catch (NumberFormatException e) {
                    Timber.e(e);
                    continue;
                }
                sendSimSerialNumberChangedEvent(applicationContext, item.getValue().serialNumber, item.getValue().previousSerialNumber, simSlot);
                Timber.d("SIM event sent Successfully");
            }
        }
        // The map is written back only when at least one slot was flagged, so a comparison with no
        // changes causes no settings write.
        if (simSerialNumberChanges) {
            mOpIntelAppSettings.putSIMSerialNumberList(mCurrentSimSerialNumberList);
        }
    }

    /**
     * Silences the lint warning about the Disposable returned by subscribe below, which is not
     * kept.
     */
    @SuppressLint("CheckResult")
    @Override
    public void handleMessage(Message msg) {
        Context context;
        switch (msg.what) {

            // Starts the manager's subscription listener on first use, then compares with the list
            // the manager currently reports.
            case MSG_SIM_CHANGE:
                if (msg.obj instanceof Context) {
                    context = (Context) msg.obj;
                    if (!mSIMManager.isSubscriptionListenerStarted()) {
                        mSIMManager.startReceivingSIMUpdates();
                    }
                    mActiveSubscriptionInfoList = mSIMManager.getSubscriptionInfoList();
                    onSIMChange(context);
                }
                break;

            case MSG_SIM_CHANGE_NEW_VER:
                if (msg.obj instanceof Context) {
                    context = (Context) msg.obj;

                    // Each message registers the receiver again, dropping the previous
                    // registration first. Every list emitted replaces the active list and runs a
                    // full comparison.
                    if (mReceiverContext != null) {
                        mReceiverContext.unregisterReceiver(mSimStateChangeReceiver);
                    }
                    // RECEIVER_EXPORTED lets the system's SIM state broadcast reach this receiver.
                    context.registerReceiver(mSimStateChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                    mReceiverContext = context;
                    mSimStateChangeReceiver.getActiveSubscriptionInfoList()
                                           .subscribe(subscriptionInfos -> {
                                               mActiveSubscriptionInfoList = subscriptionInfos;
                                               onSIMChange(context);
                                           });
                }
                break;
        }
    }
}
