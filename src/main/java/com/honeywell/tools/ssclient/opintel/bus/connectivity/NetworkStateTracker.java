/*
 * Builds NetworkState snapshots from ConnectivityManager and pushes them to listeners through
 * setState from the ConstraintTracker base. On API 24 and later a default-network callback
 * rebuilds the state when capabilities change or the network is lost. On older versions a
 * CONNECTIVITY_ACTION broadcast receiver does the same. getActiveNetworkState decides whether the
 * device is connected through up to three fallbacks: the active NetworkInfo, then the event's
 * Network, then transport capabilities. It then derives the per-type flags from whichever
 * NetworkInfo it ended with.
 */
package com.honeywell.tools.ssclient.opintel.bus.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.net.ConnectivityManagerCompat;

import com.honeywell.tools.ssclient.opintel.models.NetworkState;

import timber.log.Timber;

class NetworkStateTracker extends ConstraintTracker<NetworkState> {

    private final ConnectivityManager mConnectivityManager;
    private static final boolean DBG = false;

    // One of these stays null, depending on isNetworkCallbackSupported()
    private NetworkStateCallback     mNetworkCallback;
    private NetworkStateBroadcastReceiver mBroadcastReceiver;

    /**
     * mAppContext comes from the base class; the API level check picks the mechanism once, and
     * only that field is ever set.
     */
    NetworkStateTracker(Context context) {
        super(context);
        mConnectivityManager = (ConnectivityManager) mAppContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (isNetworkCallbackSupported()) {
            mNetworkCallback = new NetworkStateCallback();
        } else {
            mBroadcastReceiver = new NetworkStateBroadcastReceiver();
        }
    }

    /**
     * VERSION_CODES.N is API 24, the level that introduced registerDefaultNetworkCallback.
     */
    private static boolean isNetworkCallbackSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    @Override
    public NetworkState getInitialState() {
        // No network or capabilities are passed, so only the active NetworkInfo decides whether
        // the device is connected.
        return getActiveNetworkState();
    }

    private NetworkState getActiveNetworkState() {
        return getActiveNetworkState(null, null);
    }

    @Override
    public void startTracking() {
        if (isNetworkCallbackSupported()) {
            mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
        } else {
            mAppContext
                .registerReceiver(
                    mBroadcastReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void stopTracking() {
        // Takes the same branch as startTracking, so it unregisters whichever mechanism was
        // registered.
        if (isNetworkCallbackSupported()) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        } else {
            mAppContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void addListener(ConstraintListener<NetworkState> callback) {
        // Null is dropped here and never reaches the base list.
        if (callback == null) {
            return;
        }

        super.addListener(callback);
    }

    @Override
    public void removeListener(ConstraintListener<NetworkState> callback) {
        if (callback == null) {
            return;
        }

        super.removeListener(callback);
    }

    /**
     * Missing capabilities give false; otherwise the result is the active network's validated
     * capability.
     */
    private boolean isActiveNetworkValidated() {
        Network currentNetwork = mConnectivityManager.getActiveNetwork();

        NetworkCapabilities networkCapabilities
                = mConnectivityManager.getNetworkCapabilities(currentNetwork);

        return networkCapabilities != null
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    private NetworkState getActiveNetworkState(final Network network,
                                               final NetworkCapabilities networkCapabilities) {
        boolean isConnected = false;
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        try {
            // With no active network the log call throws; the catch logs it and isConnected stays
            // false.
            Timber.d("ConnectivityManager Availability %b", mConnectivityManager.getActiveNetworkInfo().isAvailable());

            isConnected = info != null
                    && mConnectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            Timber.d(e.getMessage());
        }

        // The event's network replaces info, so roaming and type flags then come from that
        // network; if it yields null, all of those flags end up false.
        if (!isConnected && network != null) {
            try {
                info = mConnectivityManager.getNetworkInfo(network);

                isConnected = info != null && info.isConnectedOrConnecting();
            } catch (Exception e) {
                Timber.d(e.getMessage());
            }
        }

        // The last fallback changes only isConnected. For example, capabilities showing Wi-Fi
        // while both infos are null give isConnected true but isWiFiConnected false.
        if (networkCapabilities != null && !isConnected) {
            isConnected
                = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);

            Timber.d("TRANSPORT_CELLULAR %b TRANSPORT_WIFI %b TRANSPORT_ETHERNET %b TRANSPORT_VPN %b",
                     networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR),
                     networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI),
                     networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET),
                     networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
        }

        // Validation and metering always come from the active network, never from the event's
        // network.
        final boolean isValidated = isActiveNetworkValidated();
        final boolean isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(
                mConnectivityManager);
        final boolean isNotRoaming = info != null && !info.isRoaming();
        // Each type flag needs isConnected, and getType returns one value, so at most one type
        // flag is true.
        final boolean isWiFiConnected
                = info != null && isConnected && info.getType() == ConnectivityManager.TYPE_WIFI;
        final boolean isEthernetConnected
                = info != null && isConnected && info.getType() == ConnectivityManager.TYPE_ETHERNET;
        final boolean isMobileConnected
                = info != null && isConnected && info.getType() == ConnectivityManager.TYPE_MOBILE;
        final boolean isVPN // VPN
                = info != null && isConnected && info.getType() == ConnectivityManager.TYPE_VPN;

        Timber.d("isConnected %b isValidated %b isMetered %b isNotRoaming %b isWiFiConnected %b isEthernetConnected %b isMobileConnected %b isVPN %b",
                 isConnected,
                 isValidated,
                 isMetered,
                 isNotRoaming,
                 isWiFiConnected,
                 isEthernetConnected,
                 isMobileConnected,
                 isVPN);

        return new NetworkState(isConnected,
                                isValidated,
                                isMetered,
                                isNotRoaming,
                                isWiFiConnected,
                                isEthernetConnected,
                                isMobileConnected,
                                isVPN);
    }

    private class NetworkStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored; the rebuilt state always uses the active network only.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    setState(getActiveNetworkState());
                }
            }
        }
    }

    private class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onCapabilitiesChanged(Network network,
                                          NetworkCapabilities networkCapabilities) {
            // Passes the event's network and capabilities so both fallbacks can apply.
            setState(getActiveNetworkState(network, networkCapabilities));
        }

        @Override
        public void onLost(Network network) {
            Timber.d("Network connection lost");

            // Capabilities are null on loss, so only the NetworkInfo checks decide whether the
            // device is connected.
            setState(getActiveNetworkState(network, null));
        }
    }
}
