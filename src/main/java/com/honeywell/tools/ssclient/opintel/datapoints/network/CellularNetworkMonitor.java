/*
 * Watches the device's default network through ConnectivityManager callbacks and turns each event
 * into a call on a NetworkMonitorListener: onDisconnected when the network is lost, and
 * onCapabilitiesChanged with a cellular flag when its capabilities change while it is connected or
 * connecting. Registration happens in the constructor, so creating the object is enough to start
 * receiving events. getActiveNetworkState decides connectivity by checking three sources in order:
 * the active network's info, then the callback's network info, then the reported transports.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import timber.log.Timber;

public class CellularNetworkMonitor extends ConnectivityManager.NetworkCallback{

    private ConnectivityManager mConnectivityManager;
    private NetworkMonitorListener mNetworkMonitorListener;

    public CellularNetworkMonitor(Context context, NetworkMonitorListener listener){
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkMonitorListener = listener;
        // The listener is stored before registering because the system may start delivering
        // callbacks right after registration, and a null listener makes every callback return
        // early.
        mConnectivityManager.registerDefaultNetworkCallback(this);
    }

    /*
     * Network Connectivity change callback
     */
    @Override
    public void onLost(Network network) {
        super.onLost(network);
        if (mNetworkMonitorListener == null) {
            return;
        }
        mNetworkMonitorListener.onDisconnected();
    }

    /*
     * Network capabilities change callback
     */
    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        if (mNetworkMonitorListener == null) {
            return;
        }
        boolean[] networkStatus = getActiveNetworkState(network, networkCapabilities);
        // Capability changes on a network that all three checks judge not connected are dropped,
        // so the listener only hears about networks that are connected or connecting.
        if(networkStatus[0]) {
            mNetworkMonitorListener.onCapabilitiesChanged(networkStatus[1]);
        }
    }

    /*
     * Get Active Network and check if network is WWAN or not.
     */
    private boolean[] getActiveNetworkState(final Network network, final NetworkCapabilities networkCapabilities) {
        boolean isConnectedOrConnecting = false;
        NetworkInfo nInfo = mConnectivityManager.getActiveNetworkInfo();
        if(nInfo != null) {
            try {
                isConnectedOrConnecting = mConnectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
            }catch(Exception e){
                Timber.d(e.getMessage());
            }
        }
        /*
        *  Fall back to the network instance provided to the callback method
        */
        if(!isConnectedOrConnecting && network != null){
            try{
                nInfo = mConnectivityManager.getNetworkInfo(network);
                isConnectedOrConnecting = nInfo != null && nInfo.isConnectedOrConnecting();
            } catch(Exception e){
                Timber.d(e.getMessage());
            }
        }
        /*
        *  Fall back to the transports reported by the network capabilities
        */
        if(networkCapabilities != null && !isConnectedOrConnecting){
            // A network with an Ethernet, cellular or Wi-Fi transport counts as connected even
            // when both info lookups failed.
            if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
                isConnectedOrConnecting = true;
            }
        }

        // The cellular flag comes from whichever NetworkInfo is left, not from the transports. If
        // getNetworkInfo returned null for a network whose capabilities report TRANSPORT_CELLULAR,
        // the result is {true, false}.
        boolean isCellular = false;
        if(nInfo != null && nInfo.getType() == ConnectivityManager.TYPE_MOBILE){
            isCellular = true;
        }
        return new boolean[] { isConnectedOrConnecting, isCellular };
    }

    /*
     * Network configuration change callback
     */
    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
    }

    /**
     * Receives the network change events published by this monitor.
     */
    public interface NetworkMonitorListener {
        void onCapabilitiesChanged(boolean isWWAN);
        void onDisconnected();
    }

}
