/*
 * Gathers the device's network state (Bluetooth, Ethernet, USB, IP interfaces, TCP counters, Wi-Fi
 * and cellular) into one string of nested Group, HGroup and Item tags. getNetworkHealthInfo drives
 * it: it clears the shared info buffer, then calls private builders in a fixed order, and each
 * builder queries Android system services, NetworkInterface or a shell command and returns a tag
 * fragment that is appended. While the report is built it holds a Bluetooth ACL receiver, and
 * getWWanProperties adds a signal-strength listener whose callbacks write a field; both are
 * unregistered or silenced before the string is returned. Most builders catch exceptions and fall
 * back to empty text, "0" or "Off", so one unavailable source leaves the rest of the report in
 * place. Static helpers translate raw values such as frequencies, MAC bytes and capability
 * strings.
 */
package com.honeywell.tools.ssclient.infoModel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.honeywell.tools.ssclient.Logger;
import com.honeywell.tools.ssclient.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class NetworkHealthInfo {
	/**
	 * Together with scanStartTime, holds wall-clock millisecond stamps set by myWifiReceiver when
	 * the supplicant reports ASSOCIATED (this field) or SCANNING (scanStartTime); both stay 0
	 * until such a broadcast arrives, and buildWLanAssociations reports their difference.
	 */
	private long connectionEstablishedTime;
	private long scanStartTime;
	static private final String TAG = "NetworkHealthInfo";
	/**
	 * Cellular signal written by PhoneSignalStateListener and read by getWWanProperties; it is 0
	 * before any callback and otherwise keeps its last value from one report to the next.
	 */
	private int signalStrengthValue;
	/**
	 * Created lazily in getWWanProperties and reused across reports; getNetworkHealthInfo switches
	 * it off with LISTEN_NONE at the end of each report.
	 */
	private PhoneStateListener phoneSignalStateListener = null;
	/**
	 * Single report buffer shared by every getNetworkHealthInfo call on this instance, so two
	 * calls running at once on the same object would mix their output.
	 */
	private StringBuffer info = null;
	private Context context;
	/**
	 * Static, so shared by all instances: mReceiver stores the name from the latest ACL connect
	 * broadcast, and unRegisterBLReceiver resets it to empty.
	 */
	private static String connectedBLName = "";
	/**
	 * Pairs of Wi-Fi channel number and centre frequency in kHz, covering 2.4 GHz channels 1 to 14
	 * and the listed 5 GHz channels; getChannelByFrequency scans it linearly.
	 */
	private static final int[][] channelsFrequency = new int[][]{
			{1, 2412000}, {2, 2417000}, {3, 2422000}, {4, 2427000},
			{5, 2432000}, {6, 2437000}, {7, 2442000}, {8, 2447000},
			{9, 2452000}, {10, 2457000}, {11, 2462000}, {12, 2467000},
			{13, 2472000}, {14, 2484000},
			{34, 5170000}, {36, 5180000}, {38, 5190000}, {40,  5200000},
			{ 42, 5210000}, {44,  5220000}, {46,  5230000}, {48,  5240000},
			{ 52, 5260000}, {56,  5280000}, {60,  5300000}, {64,  5320000},
			{100, 5500000}, {104, 5520000}, {108, 5540000}, {112, 5560000},
			{116, 5580000}, {120, 5600000}, {124, 5620000}, {128, 5640000},
			{132, 5660000}, {136, 5680000}, {140, 5700000},
			{149, 5745000}, {153, 5765000}, {157, 5785000}, {161, 5805000},
			{165, 5825000}
	};

	/**
	 * Keeps the caller's context for system-service lookups and receiver registration, and
	 * allocates the report buffer once; getNetworkHealthInfo clears and refills it on each call.
	 */
	public NetworkHealthInfo (Context ctx){
		context = ctx;
		info =  new StringBuffer();
	}
	 /**
	  * Formats the interface hardware address as uppercase hex pairs joined by colons, or returns
	  * an empty string when the interface has no address or the lookup throws. Example: bytes
	  * 0x00, 0x1A, 0xFF build "00:1A:FF:", and removing the last colon gives "00:1A:FF".
	  */
	 public static String getMacAddress(NetworkInterface intf) {
	        try {
	            byte[] mac = intf.getHardwareAddress();
	            if (mac==null) return "";
	            StringBuilder buf = new StringBuilder();
	            // A negative byte such as (byte)0xFF still prints as FF, because the formatter
	            // adds 256 to negative byte values for %X.
	            for (int idx=0; idx<mac.length; idx++)
	                buf.append(String.format(Locale.ENGLISH, "%02X:", mac[idx]));       
	            if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
	            return buf.toString();
		        } catch (Exception e) {
		            Logger.e(TAG, "SSClient Exception" + e.toString());
		        }
	        return "";
	    }

	 /**
	  * Takes a frequency in MHz and returns its channel number, or -1 when the frequency is not in
	  * the table. Example: 2437 becomes 2437000 after scaling and matches the row {6, 2437000}, so
	  * 6 is returned; 2400 matches no row and gives -1.
	  */
	 public static int getChannelByFrequency(int frequency) {
		 try{
	            for (int[] channel : channelsFrequency) if (channel[1] == frequency*1000) return channel[0];
	            return -1;
		 }catch (Exception e) {
	            Logger.e(TAG, "SSClient Exception" + e.toString());
	        }
	        return -1;
	    }

	 /**
	  * Returns the text of the first non-loopback address in enumeration order, which may be IPv4
	  * or IPv6, or an empty string when there is none or the lookup fails.
	  */
	 public static String getIPAddress(NetworkInterface intf) {
	        try {
	            for (InetAddress inetAddress : Collections.list(intf.getInetAddresses())) {
	                // skip loopback addresses
	                if (!inetAddress.isLoopbackAddress()) {
	                    return inetAddress.getHostAddress();
	                }
	            }
	        } catch (Exception e) {
	            Logger.e(TAG, "SSClient Exception" + e.toString());
	        }
	        return "";
	    }
	 
	/**
	 * Reads the WIFI_FEATURE_INFRA constant from WifiManager by reflection and returns 0 when the
	 * field cannot be found or read. Because the field is static, getInt ignores the placeholder
	 * object it is given.
	 */
	public static int reflectInframodeFromWifiManager(){
		int modeValue = 0;
		try{
			Class c = Class.forName("android.net.wifi.WifiManager");
			Object obj = new Object();
			Field inframodeValue = c.getField("WIFI_FEATURE_INFRA");
			modeValue = inframodeValue.getInt(obj);
		}catch(Exception e){
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return modeValue;
	}

	/**
	 * Reduces a scan result capability string to one label. Order matters: any string containing
	 * "WPA2" also contains "WPA", so WPA2 is tested first. Example: "[WPA2-PSK-CCMP][ESS]" returns
	 * "WPA2" and "[ESS]" alone returns "ESS"; a string matching none is returned unchanged. A null
	 * argument throws inside the try, and null is returned.
	 */
	public static String getPrivacyType(String capabilities){
		try {
			if(capabilities.contains("WPA2")){
				return "WPA2";
			}else if(capabilities.contains("WPA")){
				return "WPA";
			}else if(capabilities.contains("WEP")){
				return "WEP";
			}else if(capabilities.contains("ESS")){
				return "ESS";
			}else{
				return capabilities;
			}
		}catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return capabilities;
	}

	/**
	 * Groups the telephony radio technology into "2G", "3G" or "4G" labels; any code not listed
	 * maps to "Unknown", as does a failure to reach the telephony service.
	 */
	public static String getNetworkType(Context context){
		try {
			TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
			int networkType = telephonyManager.getNetworkType();
			switch(networkType){
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					return "2G";
				case TelephonyManager.NETWORK_TYPE_CDMA:
					return "2G";
				case TelephonyManager.NETWORK_TYPE_EDGE:
					return "2G";
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return "2G";
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					return "3G";
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					return "3G";
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					return "3G";
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					return "3G";
				case TelephonyManager.NETWORK_TYPE_HSPA:
					return "3G";
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					return "3G";
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					return "3G";
				case TelephonyManager.NETWORK_TYPE_UMTS:
					return "3G";
				case TelephonyManager.NETWORK_TYPE_LTE:
					return "4G";
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return "2G";
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return "3G";
				default:
					return "Unknown";
			}
		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return "Unknown";
	}
	/*
	 * Build Network Health Info
	 */
	public String getNetworkHealthInfo(){
		// info is cleared first, so each call returns only its own report.
		info.setLength(0);
		info.append("<Group Name=\"ITCHealthStats\" Instance=\"Network\">");
		// The Bluetooth ACL receiver is registered before any section is built and unregistered
		// only after the closing tag, so it listens for the whole report; unRegisterBLReceiver
		// also clears connectedBLName.
		registerBLReceiver();
		info.append("<HGroup Name=\"Bluetooth\">");
		info.append("<Item Name=\"RadioStatus\">"+GetBluetoothState()+"</Item>");
		info.append(getBLConnectedDevice());
		info.append("</HGroup>");
		info.append("<HGroup Name=\"Bluetooth Paired Table\">"+getPairedBTDevicesList()+"</HGroup>");
		info.append("<HGroup Name=\"Ethernet\">");
		info.append("<Item Name=\"Ethernet state\">"+getEthernetState()+"</Item>");
		// HardwarePresent becomes "1" only when Utils.hasFeatureAvailable reports the Ethernet
		// system feature, and otherwise stays "0".
		String hardwarePresent = "0";
		if(Utils.hasFeatureAvailable(context,"android.hardware.ethernet"))
			hardwarePresent="1";
		info.append("<Item Name=\"HardwarePresent\">"+hardwarePresent+"</Item>");
		info.append("</HGroup>");
		Logger.i(TAG,"buildUSBInfo");
		info.append(buildUSBInfo());
		Logger.i(TAG,"buildIPInterfacesInfo");
		// The interface section resolves the local host name for the DNS suffix, so it can wait on
		// name resolution.
		info.append(buildIPInterfacesInfo());
		//net TCP stats Info Build
		info.append(buildTCPStatsInfo());
		Logger.i(TAG,"buildWifiInfo");
		info.append(buildWifiInfo());
		//adding WWAN Properties
		info.append(getWWanProperties());

		info.append("</Group>");
		unRegisterBLReceiver();
		// getWWanProperties registered the signal listener, so it is silenced here with
		// LISTEN_NONE to stop callbacks once the report is built; the listener object itself is
		// kept for the next call.
		if(phoneSignalStateListener != null){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(phoneSignalStateListener, PhoneStateListener.LISTEN_NONE);
		}
		return info.toString();
	}

	/**
	 * Walks the bonded devices and adds one "connected device name" item for each one that
	 * isconnected reports as connected; a missing adapter or any failure yields an empty string.
	 */
	private String getBLConnectedDevice(){
		try{
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			StringBuffer buf = new StringBuffer();
			for(BluetoothDevice device:pairedDevices){
				if(isconnected(device)){
					buf.append("<Item Name=\"connected device name\">"+device.getName()+"</Item>");
				}
			}
			return buf.toString();
		}catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return "";
	}

	/**
	 * Calls BluetoothDevice.isConnected through reflection and unboxes the Boolean result; any
	 * failure, whether the method is absent or throws, returns false.
	 */
	private boolean isconnected(BluetoothDevice btDevice){
		try {
			Method method = btDevice.getClass().getMethod("isConnected", (Class[]) null);
			return (boolean) method.invoke(btDevice, (Object[]) null);
		} catch (InvocationTargetException ite) {
			Logger.e(TAG, "SSClient Exception" + ite.toString());
		}catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return false;
	}
	/**
	 * Stores into the static connectedBLName the name carried by each ACL connect broadcast,
	 * overwriting the previous name.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				connectedBLName = device.getName();
			}else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				//Status->Disconnected
			}
		}
	};

	/**
	 * Registers mReceiver for ACL connect events; the registration must be paired with
	 * unRegisterBLReceiver, which getNetworkHealthInfo calls after the report is complete.
	 */
	private void registerBLReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		context.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
	}

	/**
	 * The stored device name is cleared before unregistering, so no name carries over into the
	 * next report.
	 */
	private void unRegisterBLReceiver(){
		if(mReceiver!=null){
			connectedBLName= "";
			context.unregisterReceiver(mReceiver);
		}
	}


	/**
	 * Wraps the debugger flag and the USB host feature flag in one HGroup; each item is "1" or
	 * "0".
	 */
	private String buildUSBInfo() {
		StringBuffer usbInfo = new StringBuffer();
		usbInfo.append("<HGroup Name=\"USB\\Adapter\">");
		usbInfo.append("<Item Name=\"Enabled\">"+getUSBEnabled()+ "</Item>");
		usbInfo.append("<Item Name=\"HardwarePresent\">"+getUSBHardwarePresent()+ "</Item>");
		usbInfo.append("</HGroup>");
		return usbInfo.toString();
	}
	/**
	 * Whether a debugger is connected
	 */
	private String getUSBEnabled() {
		try{
			if(Debug.isDebuggerConnected()){
				return "1";
			}else
				return "0";
		}catch (Exception e) {
			Logger.e(TAG,"SSClient Exception"+e.toString());
		}
		return "0";
	}

	/**
	 * Reports "1" when the package manager lists the USB host feature.
	 */
	private String getUSBHardwarePresent(){
		PackageManager packageManager = context.getApplicationContext().getPackageManager();
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
			return "1";
		} else {
			return "0";
		}
	}

	
	/**
	 * Builds ten items per network interface, each name prefixed with the interface display name
	 * and a backslash, so an interface shown as wlan0 gives wlan0\Mtu. A failure during
	 * enumeration stops the loop but keeps the items already appended and the closing tag.
	 */
	private String buildIPInterfacesInfo() {
		
		StringBuffer ipInterfaceInfo = new StringBuffer();
		ipInterfaceInfo.append("<HGroup Name=\"IPInterfaces\">");

		// The suffix is computed once and shared by every interface; only the two checked
		// exceptions of getDnsSuffix are caught here, and the suffix stays empty when either
		// occurs.
		String DNSSuffix = "";
		try {
			DNSSuffix = getDnsSuffix();
		} catch (UnknownHostException e) {
			Logger.e(TAG,"SSClient Exception"+e.toString());
		} catch (SocketException e) {
			Logger.e(TAG,"SSClient Exception"+e.toString());
		}

		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				if (intf!=null) 
				{
					String intfName = intf.getDisplayName();

					ipInterfaceInfo.append("<Item Name=\"" + intfName + "\\AdapterName\">" + intf.getDisplayName() + "</Item>");
					ipInterfaceInfo.append("<Item Name=\"" + intfName + "\\DNSSuffix\">" + DNSSuffix + "</Item>");
					ipInterfaceInfo.append("<Item Name=\"" + intfName + "\\Description\">" + intf.getDisplayName() + "</Item>");
					ipInterfaceInfo.append("<Item Name=\"" + intfName + "\\FriendlyName\">" + intf.getDisplayName() + "</Item>");
					ipInterfaceInfo.append("<Item Name=\"" + intfName + "\\IfIndex\">" + intf.getIndex() + "</Item>");
					ipInterfaceInfo.append("<Item Name=\"" + intfName + "\\IPAddress\">" + getIPAddress(intf) + "</Item>");
					// LinkSpeed and NetMask come from the Wi-Fi manager rather than from intf, so
					// every interface row carries the same Wi-Fi values.
					ipInterfaceInfo.append("<Item Name=\"" + intfName + "\\LinkSpeed\">" + getWifiLinkSpeed() + "</Item>");
					ipInterfaceInfo.append("<Item Name=\"" + intfName + "\\MacAddress\">" + getMacAddress(intf) + "</Item>");
					ipInterfaceInfo.append("<Item Name=\"" + intfName + "\\Mtu\">" + intf.getMTU() + "</Item>");
					// getWifiNetMask gives the DHCP netmask as a raw decimal integer, unlike the
					// form getSubnetMask produces through Utils.intToIp.
					ipInterfaceInfo.append("<Item Name=\"" + intfName + "\\NetMask\">" + getWifiNetMask() + "</Item>");
				}

			}
		} catch (Exception e) {
			Logger.e(TAG,"SSClient Exception"+e.toString());
		}

		ipInterfaceInfo.append("</HGroup>");
		return ipInterfaceInfo.toString();
	}

	/*
	 *  Gets the wifi link speed
	 *  @return the wifi link speed in mbps
	 */
	private String getWifiLinkSpeed() {
		// Returns the link speed of the current Wi-Fi connection as decimal text in Mbps, or an
		// empty string when no connection info is returned.
		String linkSpeed = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = null;
		wifiInfo = wifiManager.getConnectionInfo();

		if(wifiInfo != null) {
			linkSpeed = String.valueOf(wifiInfo.getLinkSpeed());
		}

		return linkSpeed;
	}

	private String getWifiNetMask(){
		// Returns the DHCP netmask as the decimal text of its packed int, or an empty string when
		// no DHCP info exists.
		String netMask = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();

		if(dhcpinfo != null) {
			netMask = String.valueOf(dhcpinfo.netmask);
		}

		return netMask;
	}

	private String getWWANType(){
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);;

		// Maps the phone radio type to a label; any value not listed falls through to "None".
		int phoneType = telManager.getPhoneType();
		switch (phoneType)
		{
		case TelephonyManager.PHONE_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.PHONE_TYPE_GSM:
			return "GSM";
		case TelephonyManager.PHONE_TYPE_NONE:
			return "None";
		case TelephonyManager.PHONE_TYPE_SIP:
			return "SIP";
		}

		return "None";
	}

	/* * function which checks for matching domains in IP interfaces and returns "DNSSuffic".
	 */
	private String getDnsSuffix()
			throws UnknownHostException, SocketException {
		// Find host FQDN
		String fqdn = InetAddress.getLocalHost().getHostName().toLowerCase(
				Locale.ENGLISH);

		// Check all of the NIC's
		Enumeration<NetworkInterface> ifList = NetworkInterface.getNetworkInterfaces();
		// With no interface list the suffix is empty.
		if (ifList == null)
			return "";
		for (NetworkInterface iface : Collections.list(ifList)) {
			if (!iface.isUp())
				continue;

			// Check all of the addresses in each NIC
			Enumeration<InetAddress> addrList = iface.getInetAddresses();
			for (InetAddress addr : Collections.list(addrList)) {
				// Ignore multicast addresses
				if (addr.isMulticastAddress())
					continue;

				// Get address FQDN
				String afqdn = addr.getHostName().toLowerCase(Locale.ENGLISH);

				// Look for a match between the two
				if (afqdn.startsWith(fqdn)) {
					// The text after the local host name counts as a suffix only if it begins with
					// a dot. Example: local name "dev1" and address name "dev1.lan" give ".lan",
					// while "dev10.lan" also starts with "dev1" but leaves "0.lan" and is skipped.
					// Only up interfaces and non-multicast addresses are checked, and the first
					// match wins.
					String suffix = afqdn.substring(fqdn.length());
					if (suffix.startsWith("."))
						return suffix;
				}
			}
		}

		return "";
	}

	/**
	 * Reports "On" only when a default adapter exists and is enabled; a device without Bluetooth
	 * reads as "Off".
	 */
	private String GetBluetoothState(){
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isEnabled())// Bluetooth is enabled
				return "On";
			else
				// Bluetooth is disabled
				return "Off";
		}
		return "Off";
	}

	/**
	 * Numbers bonded devices from 1 in the iteration order of the bonded set; after an exception
	 * it returns the items built so far.
	 */
	private String getPairedBTDevicesList(){
		String pairedDevicesList ="";
		try{
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

			int i =0;
			for(BluetoothDevice device:pairedDevices){
				i++;
				
				pairedDevicesList = pairedDevicesList + "<Item Name"+"=\"Paired Device "+i+"\">"+ device.getName()+"</Item>";
			}
		}catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return pairedDevicesList;
	}

	/**
	 * Reports "On" only when the active network is Ethernet. It uses the context from
	 * Utils.getContext, not this object's context; with no active network the null result throws
	 * and the state stays "Off".
	 */
	private String getEthernetState(){
		String nwState = "Off";
		try {
			ConnectivityManager cManager = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cManager.getActiveNetworkInfo();
			boolean connected = nInfo.getType() == ConnectivityManager.TYPE_ETHERNET;
			if (connected)
				nwState = "On";
		}
		catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return nwState;
	}

	/*
	 * Build TCP Stats INfo
	 */
	private  String buildTCPStatsInfo()
	{
		// Each counter starts its own dumpsys process. An exception here is logged at info level
		// and the group still closes, possibly with fewer items.
		StringBuffer netInfo = new StringBuffer();
		netInfo.append("<HGroup Name=\"TCP\\Stats\">");
		try{
			String value = String.valueOf(getActiveTCPStatsInfo());
			netInfo.append("<Item Name=\"ActiveOpens\">" + value + "</Item>");
			value = String.valueOf(getPassiveTCPStatsInfo());
			netInfo.append("<Item Name=\"PassiveOpens\">" + value + "</Item>");
		}catch(Exception e){Logger.i(TAG,"buildTCPStatsInfo exception - "+e.toString());}
		netInfo.append("</HGroup>");
		Logger.i(TAG,"buildTCPStatsInfo exiting");
		return netInfo.toString();
	}


	private int getActiveTCPStatsInfo(){
		int activeOpens = 0;

		Process process = null;
		BufferedReader bReader = null;

		try{
			process = Runtime.getRuntime().exec("dumpsys netstats");
			bReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line = "";
			while((line = bReader.readLine()) != null){
				if(line.contains("ident")){

				}
			}	
		}catch(IOException ioe){
			Logger.e(TAG, "SSClient Exception" + ioe.toString());
		}finally{

			try {
				bReader.close();
				process.destroy();
			} catch (IOException e) 
			{}
		}

		return activeOpens;
	}

	private int getPassiveTCPStatsInfo(){
		int passiveOpens = 0;
		Process process = null;
		BufferedReader bReader = null;

		try{
			// Reads the command's whole output until end of stream before the process is destroyed
			// in the finally block.
			process = Runtime.getRuntime().exec("dumpsys netstats");
			bReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = "";
			while((line = bReader.readLine()) != null){
				// PassiveOpens is the count of dumpsys netstats output lines containing "iface".
				if(line.contains("iface")){		
					passiveOpens++;
				}
			}
		}catch(IOException ioe){
			Logger.e(TAG, "SSClient Exception" + ioe.toString());
		}finally{
			try {
				bReader.close();
				process.destroy();
			} catch (IOException e) {}
		}
		return passiveOpens;
	}

	private String getSegmentsReceived(){
		String segReceived = "";
		Process process = null;
		BufferedReader bReader = null;

		try{
			process = Runtime.getRuntime().exec("ifconfig wlan0");
			bReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = "";
			while((line = bReader.readLine()) != null){
				line = bReader.readLine();
				if(line.contains("RX bytes")){
					String[] rbSplit = line.split(":");
					String[] rbOneSplit = rbSplit[1].split(" ");
					segReceived = rbOneSplit[0];
					break;
				}	
			}	
		}catch(IOException ioe){
			Logger.e(TAG, "SSClient Exception" + ioe.toString());
		}finally{
			if((bReader != null) && (process != null)){
				try {
					bReader.close();
					process.destroy();
				} catch (IOException e)
				{}
			}
		}
		return segReceived;
	}

	private String getSegmentsXmitted(){
		String segXmitted = "";
		Process process = null;
		BufferedReader bReader = null;

		try{
			process = Runtime.getRuntime().exec("ifconfig wlan0");
			bReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = "";
			while((line = bReader.readLine()) != null){
				line = bReader.readLine();
				if(line.contains("RX bytes")){
					String[] rbSplit = line.split(":");
					segXmitted = rbSplit[2];
					break;
				}	
			}	
		}catch(IOException ioe){
			Logger.e(TAG, "SSClient Exception" + ioe.toString());
		}finally{
			if((bReader != null) && (process != null)){
				try {
					bReader.close();
					process.destroy();
				} catch (IOException e) 
				{}
			}
		}

		return segXmitted;
	}


	/**
	 * Builds the WLAN association information and returns
	 * @return wlanAdapterInfo
	 */
	private String buildWLanAssociations() {

		// Builds one association group keyed by the current BSSID; Associations is the number of
		// entries in the latest scan results.
		StringBuffer wlanAdapterInfo = new StringBuffer();
		try {
			Utils.hasFeatureAvailable(context,"android.hardware.wifi");
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wm.getConnectionInfo();
			// myWifiReceiver updates the two timestamp fields only as supplicant broadcasts
			// arrive, so the values read below reflect events delivered before this point.
			context.registerReceiver(myWifiReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION),Context.RECEIVER_EXPORTED);
			
			wlanAdapterInfo.append("<HGroup Name=\"WLAN\\Association\\" + wm.getConnectionInfo().getBSSID() + "\">"); 
			wlanAdapterInfo.append("<Item Name=\"Associations\">" + wm.getScanResults().size() + "</Item>");
			wlanAdapterInfo.append("<Item Name=\"AverageTimeAssociated_seconds\">"+TimeUnit.MILLISECONDS.toMinutes(connectionEstablishedTime-scanStartTime)+"</Item>");
			wlanAdapterInfo.append("<Item Name=\"MaxLink_Mbps\">" + wifiInfo.getLinkSpeed() + "</Item>");
			wlanAdapterInfo.append("<Item Name=\"MaxRSSI_dBm\">-55</Item>");
			wlanAdapterInfo.append("<Item Name=\"MinLink_Mbps\">" + wifiInfo.getLinkSpeed() + "</Item>");
			wlanAdapterInfo.append("<Item Name=\"MinRSSI_dBm\">-100</Item>");
			
			wlanAdapterInfo.append("<Item Name=\"TimeAssociated_seconds\">"+TimeUnit.MILLISECONDS.toMinutes(connectionEstablishedTime-scanStartTime)+"</Item>");
			wlanAdapterInfo.append("</HGroup>");
		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}

		return wlanAdapterInfo.toString();
	}	

	/**
	 * Builds the WLAN BSSI information and returns
	 * @return wlanConfigletInfo
	 */
	private String buildWLANBSSIInfo() {
		// Emits one BSSID group per scan result. startScan only requests a scan, so the list read
		// right after it holds whatever results are available at that moment. Privacy comes from
		// each scan result, while MacAddress, RSSI and SSID come from the current connection and
		// repeat in every group.
		StringBuffer wlanbssInfo = new StringBuffer();

		try {
			Utils.hasFeatureAvailable(context,"android.hardware.wifi");
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wm.getConnectionInfo();
			List<String> bssidList = new ArrayList<String>();
			wm.startScan();

			//Fetch the Scan result
			List<ScanResult> scanResultList = wm.getScanResults();

			//Iterate through the list and create the XML dynamically
			for (ScanResult scanResult : scanResultList) {
				wlanbssInfo.append("<HGroup Name=\"WLAN\\BSSID\\" + scanResult.BSSID + "\">");
				wlanbssInfo.append("<Item Name=\"Configuration\\BeaconPeriod\">100ms</Item>");
				int inframodeValue = reflectInframodeFromWifiManager();
				wlanbssInfo.append("<Item Name=\"InfrastructureMode\">" + inframodeValue + "</Item>");
				wlanbssInfo.append("<Item Name=\"MacAddress\">" + wifiInfo.getMacAddress() + "</Item>");
				wlanbssInfo.append("<Item Name=\"NetworkType\">" + getNetworkType(context) + "</Item>");
				wlanbssInfo.append("<Item Name=\"Privacy\">" + getPrivacyType(scanResult.capabilities) + "</Item>");
				wlanbssInfo.append("<Item Name=\"RSSI\">" + wifiInfo.getRssi() + "</Item>");
				wlanbssInfo.append("<Item Name=\"SSID\">" + wifiInfo.getSSID() + "</Item>");
				wlanbssInfo.append("</HGroup>");
			}
		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}

		return wlanbssInfo.toString();
	}	

	/**
	 * Build wi-fi info
	 * @return  wifiInfo
	 */
	private String buildWifiInfo() {	
		// The AccessPoint group is added only when Wi-Fi is enabled; the Adapter group is always
		// added. Authentication and Encryption both show the getWifiSecurityType label.
		StringBuffer wifiInfo = new StringBuffer();
		if(getWifiRadioState().equals("1")){
			wifiInfo.append("<HGroup Name=\"WLAN\\AccessPoint\">");
			wifiInfo.append("<Item Name=\"Authentication\">"+getWifiSecurityType()+"</Item>");
			wifiInfo.append("<Item Name=\"SSID\">"+getSSID()+"</Item>");
			wifiInfo.append("<Item Name=\"BSSID\">"+getBSSID()+"</Item>");
			wifiInfo.append("<Item Name=\"Encryption\">"+getWifiSecurityType()+"</Item>");
			wifiInfo.append("</HGroup>");
		}
		wifiInfo.append("<HGroup Name=\"WLAN\\Adapter\">");
		wifiInfo.append("<Item Name=\"Enabled\">" + getWifiRadioState() + "</Item>");
		wifiInfo.append("<Item Name=\"RSSI_dBm\">" + getWifiSignalStrength() + "</Item>");
		wifiInfo.append("<Item Name=\"Link_Mbps\">" + getWifiLinkSpeed() + "</Item>");
		wifiInfo.append("<Item Name=\"SecurityType\">"+getWifiSecurityType()+ "</Item>");
		wifiInfo.append("<Item Name=\"MAC\">" + getMacAddr("wlan0") + "</Item>");
		wifiInfo.append("<Item Name=\"IPAddress\">" + getIPAddr("wlan0") + "</Item>");
		wifiInfo.append("<Item Name=\"Hostname\">" + getHostname("wlan0") + "</Item>");
		wifiInfo.append("<Item Name=\"Channel\">" + getChannelNumber("wlan0")+ "</Item>");
		wifiInfo.append("<Item Name=\"Country\">"+ "</Item>");
		wifiInfo.append("<Item Name=\"DHCP\">" + getDHCP()+ "</Item>");
		wifiInfo.append("<Item Name=\"DHCPLeaseExpires\">" + getDHCPLeaseExpires()+ "</Item>");
		wifiInfo.append("<Item Name=\"DHCPLeaseObtained\">"+getDHCPLeaseObtained()+ "</Item>");
		wifiInfo.append("<Item Name=\"DHCPServer\">" + getDHCPServer()+"</Item>");
		wifiInfo.append("<Item Name=\"DefaultGateway\">" + getDefaultGateway()+ "</Item>");
		wifiInfo.append("<Item Name=\"HardwarePresent\">" + getWiFiHardwarePresent() + "</Item>"); 
		wifiInfo.append("<Item Name=\"SubnetMask\">" + getSubnetMask()+"</Item>");
		
		wifiInfo.append("</HGroup>");
		return wifiInfo.toString();
	}

	/**
	 * Returns the security type
	 * @return security
	 */
	private String getWifiSecurityType() {
		// Looks through saved networks for the one marked CURRENT and labels it: WPA_PSK gives
		// "WPA/WPA2", WPA_EAP or IEEE8021X gives "802.1x EAP", a WEP key in slot 0 gives "WEP",
		// and anything else gives "None". It returns an empty string when there is no connection
		// info, no saved list or no CURRENT entry, or on failure.
		String securityRetVal = "";
		WifiInfo wifiInfo;
		try {
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wm.getConnectionInfo();
			if(wifiInfo==null)
				return "";
			List<WifiConfiguration> wiconfig = wm.getConfiguredNetworks();
			if(wiconfig==null)
				return "";

			//searching the current network from saved profiles list
			for(WifiConfiguration config : wiconfig ){
				if(config.status== WifiConfiguration.Status.CURRENT){
					if(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)){
						securityRetVal = "WPA/WPA2";
					} else if(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || 
							config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
						securityRetVal = "802.1x EAP";
					} else if(config.wepKeys[0] != null) {
						securityRetVal = "WEP";
					} else {
						securityRetVal = "None";
					}
					break;
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}

		return securityRetVal;
	}

	/**
	 * Returns the SSID only once the supplicant state is COMPLETED; in any other state it returns
	 * an empty string.
	 */
	private String getSSID(){
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if(wifiInfo != null){
			SupplicantState state = wifiInfo.getSupplicantState();
			if(state == SupplicantState.COMPLETED){
				return wifiInfo.getSSID();
			}
		}
		return "";
	}

	/**
	 * Uses the same COMPLETED check as getSSID and returns the access point BSSID.
	 */
	private String getBSSID(){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if(wifiInfo != null){
			SupplicantState state = wifiInfo.getSupplicantState();
			if(state == SupplicantState.COMPLETED){
				return wifiInfo.getBSSID();
			}
		}
		return "";
	}

	/**
	 * returns whether the wifi enabled or disabled
	 * @return isEnabled

	 */
	private String getWifiRadioState() {
		// Returns "1" or "0" as text because the value goes straight into an Item and
		// buildWifiInfo compares it with "1".
		String wifiRadioStatus = "0";
		WifiManager wm = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE));

		if(wm != null && wm.isWifiEnabled()) {
			wifiRadioStatus = "1";
		}
		return wifiRadioStatus;
	}

	/*
	 *  Gets the wifi signal strength
	 *  @return signal strength
	 */
	private String getWifiSignalStrength() {
		// Returns the RSSI of the current connection in dBm as text, and an empty string only when
		// no connection info is returned.
		WifiManager wifiManager = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if(wifiInfo != null) {
			return String.valueOf(wifiInfo.getRssi());
		}
		return "";
	}



	/**
	 * Works like getMacAddress but picks the interface by name, ignoring case; a null name takes
	 * the first interface that has a hardware address. It returns an empty string when no matching
	 * interface has one.
	 */
	private String getMacAddr(String interfaceName) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (interfaceName != null) {
					if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
				}
				byte[] mac = intf.getHardwareAddress();
				if (mac==null) continue;
				StringBuilder buf = new StringBuilder();
				for (int idx=0; idx<mac.length; idx++)
					buf.append(String.format(Locale.ENGLISH, "%02X:", mac[idx]));
				if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
				return buf.toString();
			}
		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return "";
	}


	/**
	 * Returns the first non-loopback IPv4 address of the named interface. An address counts as
	 * IPv4 when its text has no colon, so dotted addresses pass and IPv6 text, which always
	 * contains colons, is skipped.
	 */
	private String getIPAddr(String interfaceName) {

		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (interfaceName != null) {
					if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
				}

				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {

						String sAddr = addr.getHostAddress();
						boolean isIPv4 = sAddr.indexOf(':')<0;

						// only IPv4 addresses are reported
						if (isIPv4)
							return sAddr;
					}
				}
			}
		} catch (Exception e) {
			Logger.e(TAG,"SSClient Exception"+e.toString());
		}

		return "";
	}	
	/*
	 * returns hostName
	 */
	private  String getHostname(String interfaceName) {
		// Calls the private static Build.getString through reflection to read the net.hostname
		// system property; if the lookup or call fails, the empty default is returned.
		String hostName = "";
		try {
			Method getString = Build.class.getDeclaredMethod("getString", String.class);
			getString.setAccessible(true);
			hostName = getString.invoke(null, "net.hostname").toString();
		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}  
		return hostName;
	}	

	private String getChannelNumber(String interfaceName) {
		int frequency = 0 ;
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// WifiInfo.getFrequency is used only from API 21. Below that, or when no frequency is known
		// (0, or -1 while not connected), the channel is "Not available". A positive frequency
		// missing from the table gives "-1".
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			frequency = wifiManager.getConnectionInfo().getFrequency(); 
		}
		if (frequency <= 0) return "Not available";
		return ""+getChannelByFrequency(frequency);
	}
	/*
	 * Returns the DHCP
	 */
	private  String getDHCP() {
		String dhcp = "";

		return dhcp;
	}
	/*
	 * Returns the Lease Expires info
	 */
	private  String getDHCPLeaseExpires() {
		String leaseExpires = "";

		return leaseExpires;
	}
	/*
	 * Returns the Lease Obtained info
	 */
	private  String getDHCPLeaseObtained() {
		String leaseObtained = "";

		return leaseObtained;
	}

	private String getDHCPServer(){
		// Returns the DHCP server address converted by Utils.intToIp, or an empty string if any
		// step throws.
		String dhcpAddress = "";
		try{
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wifi.getDhcpInfo();
			dhcpAddress = Utils.intToIp(dhcpInfo.serverAddress);
		}catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return dhcpAddress;
	}

	/*
	 * Returns the DEFAULT GATEWAY
	 */
	private String getDefaultGateway() {
		// Follows the same path as getDHCPServer but converts the gateway field.
		String defaultgateway = "";
		try{
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wifi.getDhcpInfo();
			defaultgateway = Utils.intToIp(dhcpInfo.gateway);
		}catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return defaultgateway;
	}
	/*
	 * Returns the wireless hardware present info
	 */
	private String getWiFiHardwarePresent() {
		// Reports "1" when the package manager lists the Wi-Fi feature and "0" otherwise.
		String wiFiHardwarePresent = "0";
		PackageManager packageManager = context.getApplicationContext().getPackageManager();
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
			wiFiHardwarePresent = "1";
		} else {
			wiFiHardwarePresent = "0";
		}
		return wiFiHardwarePresent;
	}
	/*
	 * returns subnetMask
	 */
	private String getSubnetMask(){
		// Subnet mask in the form produced by Utils.intToIp; any failure leaves it empty.
		String subnetMask="";
		try{
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wifi.getDhcpInfo();
			subnetMask = Utils.intToIp(dhcpInfo.netmask);
		}catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return subnetMask;
	}
	
	/**
	 * Records the current time when the new supplicant state is SCANNING or ASSOCIATED and ignores
	 * every other state; buildWLanAssociations registers it.
	 */
	private BroadcastReceiver myWifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context c, Intent intent) 
		{
			SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			switch (state) {
			case SCANNING:
			{
				scanStartTime = System.currentTimeMillis();
				break;
			}
			case ASSOCIATED:
			{
				connectionEstablishedTime = System.currentTimeMillis();
				break;
			}

			default:
				break;
			}
		}
	};
	
	/**
	 * Turns each signal report into a value in signalStrengthValue. For GSM, ASU maps to dBm as
	 * 2*ASU-113, so ASU 15 gives -83 dBm; 99 means unknown and is stored as 99 unchanged. Other
	 * radios store the CDMA dBm value directly.
	 */
	private class PhoneSignalStateListener extends PhoneStateListener
	{
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
	        super.onSignalStrengthsChanged(signalStrength);
	        if(signalStrength.isGsm())
	        {
	            if(signalStrength.getGsmSignalStrength() != 99)
	                signalStrengthValue = signalStrength.getGsmSignalStrength()*2-113;
	            else
	                signalStrengthValue = signalStrength.getGsmSignalStrength();
	        }else
	        {
	        	signalStrengthValue = signalStrength.getCdmaDbm();
	        }
	    }
	 };
	
	/*
	 * Builds the WWAN Properties
	 */
	private String getWWanProperties()
	{
		StringBuffer wWanProperties = new StringBuffer();
		try 
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The listener fills signalStrengthValue when the telephony service calls back, which
			// happens later, so the current strength is handed to it here where the API has one
			// (API 28). Otherwise the Rssi item below is 0 until a callback has run.
			if(phoneSignalStateListener == null)
				phoneSignalStateListener = new PhoneSignalStateListener();
			tm.listen(phoneSignalStateListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			SignalStrength currentSignalStrength =
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? tm.getSignalStrength() : null;
			if(currentSignalStrength != null)
				phoneSignalStateListener.onSignalStrengthsChanged(currentSignalStrength);
			wWanProperties.append("<HGroup Name=\"WWANConfiglet\\Info\">");
			// Enabled appears only from API 26, where isDataEnabled exists. A failure reading the
			// carrier name drops only that item, and NetworkType below is the raw integer code,
			// not the label from getNetworkType.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				wWanProperties.append("<Item Name=\"Enabled\">" + (tm.isDataEnabled()==true?1:0) +"</Item>");
			}
			try 
			{
				wWanProperties.append("<Item Name=\"NetworkCarrier\">" + Utils.protectSpecialCharacters(tm.getNetworkOperatorName()) +"</Item>");
			} catch (Exception e) {}
			wWanProperties.append("<Item Name=\"NetworkType\">" + tm.getNetworkType() +"</Item>");
			// Rssi shows whatever signalStrengthValue holds at this moment: the value pushed in
			// above, a callback result, or the last value from an earlier report.
			wWanProperties.append("<Item Name=\"Rssi\">" + signalStrengthValue +"</Item>");

			wWanProperties.append("</HGroup>");  
		}
		catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return wWanProperties.toString();
	}
}
