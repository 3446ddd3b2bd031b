/*
 * Abstract base that opens the private shared-preferences store for metadata and offers a static
 * scan of network interfaces. getIPAddresses walks the interfaces, skips those that are down,
 * loopback or have no address, and keeps only IPv4 entries wrapped in IpAddressTypeToIpAddress.
 * getInetAddress reduces the resulting map to one address. The Key enum names the one preference
 * key declared here.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.metadata;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Base class for Metadata Data Points.
 */
abstract class MetadataBase extends SharedPreferencesBase {

    private static final String SETTINGS_NAME = "metadata_data_points";

    protected enum Key {
        SerialNumber
    }

    /**
     * Throws, so subclasses must go through the Context constructor.
     */
    MetadataBase() {
        throw new UnsupportedOperationException();
    }

    /**
     * Assigns the inherited mPref to the app-private store named by SETTINGS_NAME after the
     * superclass is set up with the context.
     */
    MetadataBase(Context context) {
        super(context);
        mPref = getSharedPreferences(
                SETTINGS_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * A failure to list the interfaces is logged and gives an empty map, while a SocketException
     * on one interface skips only that interface. Interfaces without any IPv4 address are left
     * out, so every list in the map is non-empty and an IPv6-only interface never appears.
     */
    static Map<NetworkInterface, List<IpAddressTypeToIpAddress>> getIPAddresses() {
        Enumeration<NetworkInterface> netIntfEnumerator;
        try {
            netIntfEnumerator = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            Timber.e(e);
            return new HashMap<>();
        }

        final Map<NetworkInterface, List<IpAddressTypeToIpAddress>> networkInterfaceToInetAddressMap = new HashMap<>();
        while (netIntfEnumerator.hasMoreElements()) {
            final NetworkInterface netIntf = netIntfEnumerator.nextElement();

            try {
                // The hasMoreElements probe uses a fresh enumeration, so the loop below still sees
                // every address.
                if (!netIntf.isUp() || netIntf.isLoopback() || !netIntf.getInetAddresses().hasMoreElements()) {
                    continue;
                }
            } catch (SocketException e) {
                Timber.e(e.getMessage());
                continue;
            }

            // Collect the IPv4 addresses of the interface
            final List<IpAddressTypeToIpAddress> resultIntfAddrEntries = new ArrayList<>();

            final Enumeration<InetAddress> inetAddressesEnumerator = netIntf.getInetAddresses();
            while (inetAddressesEnumerator.hasMoreElements()) {
                final InetAddress intfAddr = inetAddressesEnumerator.nextElement();

                if (intfAddr instanceof Inet4Address) {
                    final IpAddressTypeToIpAddress ipAddressTypeToIpAddress = new IpAddressTypeToIpAddress();
                    ipAddressTypeToIpAddress.mIsInet4Address = true;
                    ipAddressTypeToIpAddress.mInetAddress = intfAddr.getHostAddress();
                    Timber.d("netIntf %s, ipAddressTypeToIpAddress %s", netIntf.getName(), ipAddressTypeToIpAddress.toString());

                    resultIntfAddrEntries.add(ipAddressTypeToIpAddress);
                }
            }

            if (!resultIntfAddrEntries.isEmpty()) {
                networkInterfaceToInetAddressMap.put(netIntf, resultIntfAddrEntries);
            }
        }

        return networkInterfaceToInetAddressMap;
    }

}
