/*
 * Tracks device connectivity and exposes it both as published ConnectivityManagerDataPoints and as
 * lock-guarded boolean getters. The constructor copies the tracker's initial NetworkState into a
 * data points object and into mirror fields, publishes it through the RxStore base, then attaches
 * a listener and starts tracking. On each change the listener rebuilds and publishes a fresh data
 * points object and keeps it for the IP-address check. That check may queue a one-time
 * new-connection worker when the address reported by MetadataObservable differs from the last one
 * seen. Registered callbacks then receive the raw state.
 */
package com.honeywell.tools.ssclient.opintel.bus.connectivity;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.ConnectivityManagerDataPoints;
import com.honeywell.tools.ssclient.opintel.models.NetworkState;
import com.honeywell.tools.honeywellsinapsapi.common.rx.RxStore;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Wrapper that provides values  for a network connectivity.
 */
public class ConnectivityManagerBus extends RxStore<ConnectivityManagerDataPoints> implements IConstants {

    /**
     * Last address for which new-connection work was queued; it starts empty, so the first
     * non-empty address always counts as a change.
     */
    private String mInetAddress = "";
    /**
     * Off by default; while false, connectivity changes never queue the new-connection work.
     */
    private boolean mSendNewConnectionEventIfIpAddressChanged = false;

    /**
     * Receives the raw NetworkState after the new data is published, while NETWORK_STATE_LOCK is
     * held, so the getters already return the new values.
     */
    public interface INetworkChangedCallback {
        void onNetworkChanged(final NetworkState networkState);
    }

    /**
     * Copy-on-write lets the listener iterate while other threads register or remove callbacks,
     * without a ConcurrentModificationException.
     */
    private final List<INetworkChangedCallback> mNetworkChangedCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Null is ignored; adding the same callback twice makes it run twice per change.
     */
    public void registerNetworkChangedCallback(final INetworkChangedCallback networkChangedCallback) {
        if (networkChangedCallback == null) {
            return;
        }

        mNetworkChangedCallbacks.add(networkChangedCallback);
    }

    public void removeNetworkChangedCallback(final INetworkChangedCallback networkChangedCallback) {
        if (networkChangedCallback == null) {
            return;
        }

        // Removes only the first matching entry, so a callback added twice needs two removals.
        mNetworkChangedCallbacks.remove(networkChangedCallback);
    }

    public void setSendNewConnectionEventIfIpAddressChanged(final boolean sendNewConnectionEventIfIpAddressChanged) {
        mSendNewConnectionEventIfIpAddressChanged = sendNewConnectionEventIfIpAddressChanged;
    }

    /**
     * Called only from the change listener, after mConnectivityManagerDataPoints has been
     * replaced. Example: with stored address A, a new address B is stored and work is queued; a
     * later event still reporting B returns early.
     */
    private void sendNewConnectionEventIfIpAddressChanged(final Context context) {
        if (!mSendNewConnectionEventIfIpAddressChanged) {
            return;
        }

        ConnectivityManagerDataPoints mConnectivityManagerDataPoints = this.mConnectivityManagerDataPoints;
        // A change with no Ethernet, Wi-Fi or mobile flag (disconnected, or VPN-only) is skipped,
        // and the stored address is left as it was.
        if (!mConnectivityManagerDataPoints.isEthernetConnected && !mConnectivityManagerDataPoints.isWiFiConnected && !mConnectivityManagerDataPoints.isMobileConnected) {
            return;
        }

        final String inetAddress = MetadataObservable.getInetAddress().getValue();
        // A null or empty address leaves mInetAddress unchanged, so the next real address is still
        // compared against the old one.
        if (TextUtils.isEmpty(inetAddress)) {
            return;
        }

        Timber.d("inetAddress %s", inetAddress);
        Timber.d("mInetAddress %s", mInetAddress);

        if (mInetAddress.equals(inetAddress)) {
            return;
        }

        // Stored before queuing, so repeated events carrying the same address do not queue again.
        mInetAddress = inetAddress;

        OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();

        workerFactory.makeOneTimeWorkRequestWithKeep(context, OpIntelWorkerTypes.NEW_CONNECTION_EVENT);
    }

    /**
     * Static lock shared by the listener's writes and every getter, so reads see the listener's
     * latest writes.
     */
    private static final Object NETWORK_STATE_LOCK = new Object();

    /**
     * Mirrors of the latest NetworkState; mIsNotRoaming has no counterpart in the data points.
     */
    private boolean mIsNetworkConnected;
    private boolean mIsWiFiConnected;
    private boolean mIsEthernetConnected;
    private boolean mIsMobileConnected;
    private boolean mIsVPNConnected;
    private boolean mIsMetered;
    private boolean mIsNotRoaming;

    /**
     * Replaced on each change rather than mutated, so objects that were already published stay
     * unchanged.
     */
    private ConnectivityManagerDataPoints mConnectivityManagerDataPoints;

    private static ConnectivityManagerBus INSTANCE;

    /**
     * The first call builds and returns the instance; any later call throws
     * UnsupportedOperationException, so the caller must keep the reference.
     */
    public static synchronized ConnectivityManagerBus get(Context context) {
        if (INSTANCE != null) {
            throw new UnsupportedOperationException();
        }

        INSTANCE = new ConnectivityManagerBus(context);
        return INSTANCE;
    }

    /**
     * A null initial state leaves every flag false.
     */
    private ConnectivityManagerBus(final Context context) {
        NetworkStateTracker networkTracker = new NetworkStateTracker(context);
        NetworkState state = networkTracker.getInitialState();
        mConnectivityManagerDataPoints = new ConnectivityManagerDataPoints();

        final boolean isNetworkConnected = state != null && state.isConnected();
        mConnectivityManagerDataPoints.isConnected = isNetworkConnected;
        mIsNetworkConnected = isNetworkConnected;

        final boolean isWiFiConnected = state != null && state.isWiFiConnected();
        mConnectivityManagerDataPoints.isWiFiConnected = isWiFiConnected;
        mIsWiFiConnected = isWiFiConnected;

        final boolean isEthernetConnected = state != null && state.isEthernetConnected();
        mConnectivityManagerDataPoints.isEthernetConnected = isEthernetConnected;
        mIsEthernetConnected = isEthernetConnected;

        final boolean isMobileConnected = state != null && state.isMobileConnected();
        mConnectivityManagerDataPoints.isMobileConnected = isMobileConnected;
        mIsMobileConnected = isMobileConnected;

        final boolean isMetered = state != null && state.isMetered();
        mConnectivityManagerDataPoints.isMetered = isMetered;
        mIsMetered = isMetered;

        mIsNotRoaming = state != null && state.isNotRoaming();

        final boolean isVPNConnected = state != null && state.isVPNConnected();
        mConnectivityManagerDataPoints.isVpn = isVPNConnected;
        mIsVPNConnected = isVPNConnected;

        // Published before tracking starts, so the store holds a value before any change arrives.
        publish(mConnectivityManagerDataPoints);

        networkTracker.addListener(new ConstraintListener<NetworkState>() {
            @Override
            public void onConstraintChanged(NetworkState newState) {
                synchronized (NETWORK_STATE_LOCK) {
                    // A null state is ignored; the previous flags and data stay in place.
                    if (newState == null) {
                        return;
                    }

                    final ConnectivityManagerDataPoints newData = new ConnectivityManagerDataPoints();

                    final boolean isNetworkConnected = newState.isConnected();
                    mIsNetworkConnected = isNetworkConnected;
                    newData.isConnected = isNetworkConnected;

                    final boolean isWiFiConnected = newState.isWiFiConnected();
                    mIsWiFiConnected = isWiFiConnected;
                    newData.isWiFiConnected = isWiFiConnected;

                    final boolean isEthernetConnected = newState.isEthernetConnected();
                    mIsEthernetConnected = isEthernetConnected;
                    newData.isEthernetConnected = isEthernetConnected;

                    final boolean isMobileConnected = newState.isMobileConnected();
                    mIsMobileConnected = isMobileConnected;
                    newData.isMobileConnected = isMobileConnected;

                    final boolean isMetered = newState.isMetered();
                    mIsMetered = isMetered;
                    newData.isMetered = isMetered;

                    mIsNotRoaming = newState.isNotRoaming();

                    final boolean isVPNConnected = newState.isVPNConnected();
                    mIsVPNConnected = isVPNConnected;
                    newData.isVpn = isVPNConnected;

                    publish(newData);

                    // Keep data points for the network type check in sendNewConnectionEventIfIpAddressChanged
                    mConnectivityManagerDataPoints = newData;

                    // Uses the constructor's context, captured by the anonymous listener.
                    sendNewConnectionEventIfIpAddressChanged(context);

                    for (INetworkChangedCallback callback : mNetworkChangedCallbacks) {
                        callback.onNetworkChanged(newState);
                    }
                }
            }
        });

        // Started only after the listener is attached.
        networkTracker.startTracking();
    }

    /**
     * Each getter reads its field under NETWORK_STATE_LOCK.
     */
    public boolean isNetworkAvailable() {
        synchronized (NETWORK_STATE_LOCK) {
            return mIsNetworkConnected;
        }
    }

    public boolean isWiFiAvailable() {
        synchronized (NETWORK_STATE_LOCK) {
            return mIsWiFiConnected;
        }
    }

    public boolean isEthernetAvailable() {
        synchronized (NETWORK_STATE_LOCK) {
            return mIsEthernetConnected;
        }
    }

    public boolean isMobileAvailable() {
        synchronized (NETWORK_STATE_LOCK) {
            return mIsMobileConnected;
        }
    }

    public boolean isVPNConnected() {
        synchronized (NETWORK_STATE_LOCK) {
            return mIsVPNConnected;
        }
    }

    public boolean isMetered() {
        synchronized (NETWORK_STATE_LOCK) {
            return mIsMetered;
        }
    }

    /**
     * False when the state had no network info, as well as when roaming.
     */
    public boolean isNotRoaming() {
        synchronized (NETWORK_STATE_LOCK) {
            return mIsNotRoaming;
        }
    }
}
