package com.honeywell.tools.honeywellsinapsapi.common.bus;

import android.content.Context;

import com.honeywell.tools.honeywellsinapsapi.common.networkstate.ConstraintListener;
import com.honeywell.tools.honeywellsinapsapi.common.networkstate.NetworkState;
import com.honeywell.tools.honeywellsinapsapi.common.networkstate.NetworkStateTracker;

/**
 * The library's one view of the network: keeps the latest state its tracker reports.
 */
public final class ConnectivityManagerBus {

    private static ConnectivityManagerBus INSTANCE;

    private volatile NetworkState mNetworkState;

    /**
     * Every call returns the same instance, so the library may rebuild its components.
     */
    public static synchronized ConnectivityManagerBus get(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ConnectivityManagerBus(context);
        }
        return INSTANCE;
    }

    private ConnectivityManagerBus(Context context) {
        NetworkStateTracker tracker = new NetworkStateTracker(context);
        tracker.addListener(new ConstraintListener<NetworkState>() {
            @Override
            public void onConstraintChanged(NetworkState value) {
                mNetworkState = value;
            }
        });
    }
}
