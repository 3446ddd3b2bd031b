/*
 * Turns SIM state broadcasts into a stream of active subscription lists. When a SIM becomes absent
 * or loaded and DataPointWWANHandler.mSendSimEvent is set, onReceive reads the active
 * subscriptions and emits them to subscribers of getActiveSubscriptionInfoList. Other states and
 * intents are ignored.
 */
package com.honeywell.tools.ssclient.opintel.wwan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointWWANHandler;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class SimStateChangeReceiver extends BroadcastReceiver {

    private static final String ACTION_SIM_CHANGE = "android.intent.action.SIM_STATE_CHANGED";
    /**
     * Intent extra that holds the SIM state string, which is compared against ABSENT and LOADED
     * below.
     */
    private static final String EXTRA_SIM_STATE = "ss";
    private static final String ABSENT = "ABSENT";
    private static final String LOADED = "LOADED";
    private List<SubscriptionInfo> mActiveSubscriptionInfoList = new ArrayList<>();
    /**
     * toSerialized makes onNext calls from different threads reach subscribers one at a time.
     * Because this is a PublishSubject, subscribers receive only lists emitted after they
     * subscribe.
     */
    private Subject<List<SubscriptionInfo>> publishSubject = PublishSubject.<List<SubscriptionInfo>>create().toSerialized();

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            String simState = null;
            SubscriptionManager mSubscriptionManager = context.getSystemService(SubscriptionManager.class);
            if (intent != null && intent.getAction().equals(ACTION_SIM_CHANGE)) {
                if (intent.getExtras() != null) {
                    simState = intent.getExtras().getString(EXTRA_SIM_STATE);
                }
                Timber.d("sim state %s", simState);
                if (simState == null)
                    return;

                // Only the absent and loaded states publish. A null list from the platform becomes
                // an empty one, so subscribers always receive a list.
                if (DataPointWWANHandler.mSendSimEvent && (simState.equals(ABSENT) || simState.equals(LOADED))
                        && mActiveSubscriptionInfoList != null && publishSubject != null) {
                    mActiveSubscriptionInfoList = mSubscriptionManager.getActiveSubscriptionInfoList();
                    if (mActiveSubscriptionInfoList == null)
                        mActiveSubscriptionInfoList = Collections.emptyList();
                    publishSubject.onNext(mActiveSubscriptionInfoList);
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a missing permission or an intent without an action, is logged
            // and the broadcast is dropped.
            Timber.d("Simchange receiver %s", ex.getMessage());
        }
    }

    public Observable<List<SubscriptionInfo>> getActiveSubscriptionInfoList() {
        return publishSubject;
    }
}
