/*
 * Tracks the device's active network and turns it into NetworkState snapshots for the
 * ConstraintTracker base class. On Android N and later it registers a default-network callback; on
 * older releases it listens for the connectivity broadcast instead, and only one of the two
 * receiver fields is ever created. getInitialState and every callback or broadcast rebuild a full
 * snapshot from the ConnectivityManager through getActiveNetworkState, then hand it to setState.
 * startTracking and stopTracking must be called in pairs, because both pick the same branch and
 * unregister the object that was registered.
 */
package com.honeywell.tools.honeywellsinapsapi.common.networkstate;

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

import timber.log.Timber;

public final class NetworkStateTracker extends ConstraintTracker<NetworkState> {
    /**
     * Field initializers run after super(context) returns, so this reads mAppContext as the
     * superclass constructor left it.
     */
    private final ConnectivityManager mConnectivityManager =
            (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    private NetworkStateBroadcastReceiver mBroadcastReceiver;
    private NetworkStateCallback mNetworkCallback;

    /**
     * Creates a new instance of the network state tracker.
     *
     * @param context A {@link Context} used to register receivers, or check status.
     */
    public NetworkStateTracker(Context context) {
        super(context);

        // The same version test is repeated in startTracking and stopTracking, so the object
        // created here is always the one those methods use.
        if (isNetworkCallbackSupported()) {
            mNetworkCallback = new NetworkStateCallback();
        } else {
            mBroadcastReceiver = new NetworkStateBroadcastReceiver();
        }
    }

    @Override
    public NetworkState getInitialState() {
        return getActiveNetworkState();
    }

    @Override
    public void startTracking() {
        if (isNetworkCallbackSupported()) {
            Timber.d("Registering network callback");
            // The default-network callback follows whichever network is currently the system
            // default, not one specific network.
            mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
        } else {
            Timber.d("Registering broadcast receiver");
            mAppContext.registerReceiver(mBroadcastReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void stopTracking() {
        if (isNetworkCallbackSupported()) {
            Timber.d("Unregistering network callback");
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        } else {
            Timber.d("Unregistering broadcast receiver");
            mAppContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void addListener(ConstraintListener<NetworkState> listener) {
        // Null listeners are ignored rather than passed to the base class.
        if (listener == null) {
            return;
        }

        super.addListener(listener);
    }

    @Override
    public void removeListener(ConstraintListener<NetworkState> listener) {
        if (listener == null) {
            return;
        }

        super.removeListener(listener);
    }

    private static boolean isNetworkCallbackSupported() {
        // NetworkCallback APIs supported from Nougat+
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private NetworkState getActiveNetworkState() {
        // No active network gives null here, which turns every flag below false except isMetered.
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

        // Connecting counts as connected, so a network still being set up already reports
        // isConnected true.
        boolean isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        boolean isValidated = isActiveNetworkValidated();
        // isMetered comes from the compat helper and does not depend on networkInfo being present.
        boolean isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(mConnectivityManager);
        boolean isNotRoaming = (networkInfo != null && !networkInfo.isRoaming());
        // The transport flags also require isConnected, so a Wi-Fi network that is known but down
        // reports isWifi false.
        boolean isWifi = (networkInfo != null &&
                isConnected &&
                networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        boolean isEthernet = (networkInfo != null &&
                isConnected &&
                networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
        boolean isMobile = (networkInfo != null &&
                isConnected &&
                networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
        return new NetworkState(isConnected, isValidated, isMetered, isNotRoaming, isWifi, isEthernet, isMobile);
    }

    private boolean isActiveNetworkValidated() {
        Network activeNetwork = mConnectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities =
                mConnectivityManager.getNetworkCapabilities(activeNetwork);

        // Missing capabilities count as not validated.
        return networkCapabilities != null &&
                networkCapabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_VALIDATED
                );
    }

    private class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            Timber.d("Network capabilities changed: %s", networkCapabilities);
            // The state is rebuilt from the current active network, not from the network and
            // capabilities passed in.
            setState(getActiveNetworkState());
        }

        @Override
        public void onLost(Network network) {
            Timber.d("Network connection lost");
            // After a loss the active network may be another one or none, so the snapshot is
            // recomputed instead of simply being cleared.
            setState(getActiveNetworkState());
        }
    }

    private class NetworkStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards the equals call below against an intent or action that is null.
            if (intent == null || intent.getAction() == null) return;

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Timber.d("Network broadcast received");
                setState(getActiveNetworkState());
            }
        }
    }
}
