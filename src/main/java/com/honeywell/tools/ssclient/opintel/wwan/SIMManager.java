/*
 * Keeps the device's list of active SIM subscriptions current by registering a subscription-change
 * listener with SubscriptionManager. On each change, the listener reloads the list and notifies
 * the DataPointWWANHandler. For that reason, setDataPointWWANHandler must be called before
 * startReceivingSIMUpdates. getSubscriptionInfoList returns the latest list, which stays empty
 * until the first change arrives.
 */
package com.honeywell.tools.ssclient.opintel.wwan;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import androidx.annotation.NonNull;

import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointWWANHandler;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SIMManager {

    private final Context mContext;
    private final SubscriptionManager mSubscriptionManager;
    private List<SubscriptionInfo> mActiveSubscriptionInfoList = new ArrayList<>();
    private DataPointWWANHandler mDataPointWWANHandler;
    private boolean mSubscriptionListenerStarted = false;

    public SIMManager(@NonNull final Context context) {
        mContext = context;
        mSubscriptionManager = SubscriptionManager.from(context);
    }

    /**
     * Reading the list can throw SecurityException when phone-state permission is missing. In that
     * case the list is cleared rather than keeping stale entries, and the handler is not notified.
     */
    private final SubscriptionManager.OnSubscriptionsChangedListener mSubscriptionListener = new SubscriptionManager.OnSubscriptionsChangedListener() {
        @Override
        public void onSubscriptionsChanged() {

            Timber.d("onSubscriptionsChanged");

            if (mSubscriptionManager == null) {
                return;
            }

            try {
                List<SubscriptionInfo> activeList = SubscriptionManager.from(mContext).getActiveSubscriptionInfoList();
                // A null result from the platform is stored as an empty list, so the field never
                // holds null.
                mActiveSubscriptionInfoList = activeList != null ? activeList : new ArrayList<>();
                mDataPointWWANHandler.sendSimChangeMessage(mContext);
            } catch (SecurityException ex) {
                mActiveSubscriptionInfoList.clear();
                Timber.e(ex);
            }
        }
    };

    /**
     * Returns the live field, not a copy. The field is replaced as a whole on each successful
     * change.
     */
    public List<SubscriptionInfo> getSubscriptionInfoList() {
        return mActiveSubscriptionInfoList;
    }

    public void setDataPointWWANHandler(@NonNull DataPointWWANHandler dataPointWWANHandler) {
        mDataPointWWANHandler = dataPointWWANHandler;
    }

    @SuppressWarnings({"WeakerAccess"})
    public void startReceivingSIMUpdates() {
        mSubscriptionManager.addOnSubscriptionsChangedListener(mSubscriptionListener);
        // The flag only mirrors the last start or stop call and is not checked before adding or
        // removing the listener.
        mSubscriptionListenerStarted = true;
        Timber.d("startReceivingSIMUpdates");
    }

    @SuppressWarnings({"WeakerAccess"})
    public void stopReceivingSIMUpdates() {
        mSubscriptionManager.removeOnSubscriptionsChangedListener(mSubscriptionListener);
        mSubscriptionListenerStarted = false;
        Timber.d("stopReceivingSIMUpdates");
    }

    public boolean isSubscriptionListenerStarted() {
        return mSubscriptionListenerStarted;
    }
}
