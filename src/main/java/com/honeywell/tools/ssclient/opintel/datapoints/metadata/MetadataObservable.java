/*
 * Static collectors for device metadata, each wrapped in a Result. The values come mostly from
 * system properties, Build fields, telephony, Wi-Fi, settings and package-manager services.
 * Several methods switch on the device type to choose which property to read or which CPU parser
 * to build. Missing values usually fall back to the text "Unavailable", though getInetAddress
 * returns an empty string instead. The IP path runs from the inherited getIPAddresses through
 * obtainAddressFromMaps to stripIpv6ZoneIndex. The class cannot be instantiated, because its
 * private constructor throws.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.metadata;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.honeywell.tools.ssclient.Utils;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.OSAbstractors;
import com.honeywell.tools.ssclient.opintel.models.Result;
import com.honeywell.tools.ssclient.opintel.utils.IsFeatureSupported;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Metadata Data Points
 * Various configuration data points.
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class MetadataObservable extends MetadataBase {

    // Placeholder MAC that hasRealMacAddress treats as no address and that getAuxMacAddress
    // returns when the property holds no usable MAC.
    private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    // Text reported whenever a value cannot be read; getWiFiMacAddress also compares against it to
    // decide how to combine the two addresses.
    private static final String UNAVAILABLE = "Unavailable";

    // Throws, so the class is reached only through its static methods.
    private MetadataObservable() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return Device Serial Number.
     */
    public static Result<String> getDeviceSerialNumber() {
        final String serialNumber = OSAbstractors.getSerialNumber();
        return Result.ok(serialNumber);
    }

    /**
     * @return OS Version.
     */
    public static Result<String> getOSVersion() {

        String osVersion = Build.VERSION.RELEASE;

        return Result.ok(osVersion);
    }

    /**
     * @return OS Version name.
     */
    public static Result<String> getOSVersionName() {

        // Table from API level to version code name, rebuilt on every call. Only levels 24 through
        // 27 are listed, so any other level, for example 28, yields the default "UpdateTheTable"
        // passed to get.
        SparseArray<String> android_os_versions = new SparseArray<>();
        android_os_versions.put(24, "N");
        android_os_versions.put(25, "N_MR1");
        android_os_versions.put(26, "O");
        android_os_versions.put(27, "O_MR1");

        return Result.ok(android_os_versions.get(Build.VERSION.SDK_INT, "UpdateTheTable"));
    }

    /**
     * @return Device Firmware Version
     */
    public static Result<String> getFirmwareVersion(OpIntelAppSettings.DeviceType deviceType) {

        String result;

        // Three property groups: most listed models read the build display id, and the CT50 and
        // any unlisted type read ro.hsm.ver.build. The EDA family reads the incremental build
        // version. The property value is returned as read, with no fallback to "Unavailable".
        switch (deviceType) {
            case DEVICE_TYPE_CT40:
            case DEVICE_TYPE_CT60:
            case DEVICE_TYPE_CN80:
            case DEVICE_TYPE_CN85:
            case DEVICE_TYPE_VM1A:
            case DEVICE_TYPE_VM3A:
            case DEVICE_TYPE_CK65:
            case DEVICE_TYPE_RT10A:
            case DEVICE_TYPE_CT45:
            case DEVICE_TYPE_CT45P:
            case DEVICE_TYPE_CT30XP:
            case DEVICE_TYPE_CT47:
            case DEVICE_TYPE_CK67:
            case DEVICE_TYPE_CT37:
            case DEVICE_TYPE_CW45:
            case DEVICE_TYPE_CK62:
                result = Utils.getSystemProperty("ro.build.display.id");
                break;

            case DEVICE_TYPE_CT50:
                result = Utils.getSystemProperty("ro.hsm.ver.build");
                break;

            case DEVICE_TYPE_EDA50:
            case DEVICE_TYPE_EDA50K:
            case DEVICE_TYPE_EDA51:
            case DEVICE_TYPE_EDA60K:
            case DEVICE_TYPE_EDA61K:
            case DEVICE_TYPE_EDA70:
            case DEVICE_TYPE_EDA71_G:
            case DEVICE_TYPE_EDA52:
            case DEVICE_TYPE_EDA5S:
            case DEVICE_TYPE_EDA51K:
            case DEVICE_TYPE_EDA57:
            case DEVICE_TYPE_EDA10A:
            case DEVICE_TYPE_EDA56:
                result = Utils.getSystemProperty("ro.build.version.incremental");
                break;

            default:
                result = Utils.getSystemProperty("ro.hsm.ver.build");
                break;
        }

        return Result.ok(result);
    }

    /**
     * @return Security Patch Level.
     */
    public static Result<String> getSecurityPatchLevel() {

        String securityPatchLevel = Build.VERSION.SECURITY_PATCH;

        return Result.ok(securityPatchLevel);
    }

    /**
     * @return Connected Agent Version.
     */
    public static Result<String> getConnectedAgentVersion(Context context) {
        // TextUtils.isEmpty covers both null and "", so either becomes "Unavailable".
        String result = Utils.getVersion(context);
        if (TextUtils.isEmpty(result))
            result = UNAVAILABLE;

        return Result.ok(result);
    }

    /**
     * @return Phone Numbers.
     */
    public static ArrayList<String> getPhoneNumber(Context context) {
        ArrayList<String> result = new ArrayList<>();

        // The subscription list can be null, and the check turns that into an empty result.
        // Subscriptions with an empty number are skipped, so the list can be shorter than the
        // number of active subscriptions, or empty. This method returns a plain list rather than a
        // Result.
        List<SubscriptionInfo> subList = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        if ((subList != null) && (subList.size() > 0)) {
            for (SubscriptionInfo subInfo : subList) {
                String phoneStr = subInfo.getNumber();
                if (!TextUtils.isEmpty(phoneStr)) {
                    result.add(phoneStr);
                }
            }
        }

        return result;
    }

    /**
     * @return IP address.
     */
    public static Result<String> getInetAddress() {

        // Get all the addresses.
        final Map<NetworkInterface, List<IpAddressTypeToIpAddress>> allInetAddresses = getIPAddresses();
        // When no interface has an IPv4 address, the result is an empty string rather than
        // "Unavailable".
        if (allInetAddresses.size() == 0)
            return Result.ok("");

        //Reformat to Map<String, String> with IPv4 address
        Map<String, String> ifaceToAddrMapV4 = new HashMap<>(3);
        // Flattens the map to interface name and address. An interface with several IPv4 addresses
        // keeps only the last one put, because each put on the same name replaces the earlier
        // value.
        for (Map.Entry<NetworkInterface, List<IpAddressTypeToIpAddress>> entry : allInetAddresses.entrySet()) {
            NetworkInterface iface = entry.getKey();
            Timber.d("iface name %s", iface.getName());

            List<IpAddressTypeToIpAddress> inet = entry.getValue();
            for (IpAddressTypeToIpAddress v : inet) {
                if (v.mIsInet4Address) {
                    Timber.d("inet4Address %s", v.mInetAddress);
                    ifaceToAddrMapV4.put(iface.getName(), v.mInetAddress);
                }
            }
        }
        // Empty when no collected entry carried the IPv4 flag.
        if (ifaceToAddrMapV4.size() == 0)
            return Result.ok("");

        // Logs each candidate for debugging; it does not change the result.
        for (Map.Entry<String, String> entry : ifaceToAddrMapV4.entrySet()) {
            Timber.d("iface name %s, inet4Address %s", entry.getKey(), entry.getValue());
        }

        // Obtain real IPv4 address from the Map<String, String>
        String inetAddress = stripIpv6ZoneIndex(obtainAddressFromMaps(ifaceToAddrMapV4));
        return Result.ok(inetAddress);
    }

    // Strips a "%..." zone suffix from the address.
    private static String stripIpv6ZoneIndex(String inetAddress) {
        // Cuts at the first '%', so "fe80::1%wlan0" becomes "fe80::1"; text without '%' is
        // returned unchanged.
        int percentIndex = inetAddress.indexOf('%');
        if (percentIndex != -1)
            inetAddress = inetAddress.substring(0, percentIndex);
        return inetAddress;
    }

    // Prefers eth0, then wlan0. Only when neither gives a non-empty address does it scan for a
    // name starting with rmnet_data. Returns "" when nothing matches, for example for a map
    // holding only "usb0".
    private static String obtainAddressFromMaps(Map<String, String> ifaceToAddrMap) {
        String data = "";

        if (ifaceToAddrMap.containsKey("eth0")) {
            data = ifaceToAddrMap.get("eth0");
        } else if (ifaceToAddrMap.containsKey("wlan0")) {
            data = ifaceToAddrMap.get("wlan0");
        }

        // This path is also taken when the eth0 or wlan0 entry holds an empty or null value.
        if (TextUtils.isEmpty(data)) {
            // Fall back to the first mobile data interface.
            for (Map.Entry<String, String> entry : ifaceToAddrMap.entrySet()) {
                // The scan follows HashMap iteration order, so with several rmnet_data interfaces
                // which one wins is not fixed.
                if (entry.getKey().startsWith("rmnet_data")) {
                    data = entry.getValue();
                    break;
                }
            }
        }

        return data;
    }

    public static Result<String> getBluetoothAddress(Context context) {
        // Reads the Bluetooth address from secure settings and passes it through as is, including
        // null when the setting is absent.
        String bleMacAddr = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
        return Result.ok(bleMacAddr);
    }

    // Accepts only a 12-character string that parses in base 16 and is not exactly "000000000000"
    // or "ffffffffffff". For example, "001a2b3c4d5e" passes, while "00:1a:2b:3c:4d:5e" fails on
    // length. Twelve base-16 characters stay within the long range, so parseLong cannot overflow
    // here.
    private static boolean isAuxMacExist(String macAddr) {

        if (TextUtils.isEmpty(macAddr)) {
            return false;
        }

        if (macAddr.length() != 12) {// plain mac format
            return false;
        }

        if (macAddr.equals("000000000000")) {
            return false;
        }

        if (macAddr.equals("ffffffffffff")) {
            return false;
        }

        try {
            Long.parseLong(macAddr, 16);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    // Reads the auxiliary WLAN MAC from a system property chosen by device type. The CT45, CT45P,
    // CT47, CK67, CT37, CW45 and CK62 use the ro.vendor.hon name, and every other type, listed or
    // not, uses the ro.hsm name.
    private static String getAuxMacAddress(OpIntelAppSettings.DeviceType deviceType) {

        String propName;
        switch (deviceType) {
            case DEVICE_TYPE_CT40:
            case DEVICE_TYPE_CT60:
            case DEVICE_TYPE_CN80:
            case DEVICE_TYPE_CN85:
            case DEVICE_TYPE_CT50:
            case DEVICE_TYPE_VM1A:
            case DEVICE_TYPE_VM3A:
            case DEVICE_TYPE_CK65:
            case DEVICE_TYPE_RT10A:
            case DEVICE_TYPE_EDA50:
            case DEVICE_TYPE_EDA50K:
            case DEVICE_TYPE_EDA51:
            case DEVICE_TYPE_EDA60K:
            case DEVICE_TYPE_EDA61K:
            case DEVICE_TYPE_EDA70:
            case DEVICE_TYPE_EDA71_G:
            case DEVICE_TYPE_EDA52:
            case DEVICE_TYPE_EDA5S:
            case DEVICE_TYPE_EDA51K:
            case DEVICE_TYPE_EDA57:
            case DEVICE_TYPE_EDA10A:
            case DEVICE_TYPE_EDA56:
                propName = "ro.hsm.auxwlan.addr";
                break;

            case DEVICE_TYPE_CT45:
            case DEVICE_TYPE_CT45P:
            case DEVICE_TYPE_CT47:
            case DEVICE_TYPE_CK67:
            case DEVICE_TYPE_CT37:
            case DEVICE_TYPE_CW45:
            case DEVICE_TYPE_CK62:
                propName = "ro.vendor.hon.auxwlan.addr";
                break;

            default:
                propName = "ro.hsm.auxwlan.addr";
                break;
        }

        final String getpropAuxMac = Utils.getSystemProperty(propName);
        // Left-pads to 12 characters with zeros, so "1a2b3c4d5e" becomes "001a2b3c4d5e". Longer
        // values are left as is and then fail the length check. A null property would format as
        // the text "null", which fails the hex parse.
        String addr = String.format(Locale.ENGLISH, "%12s", getpropAuxMac).replace(' ', '0');
        if (isAuxMacExist(addr)) {
            // Inserts a colon after every two word characters except the final pair, so
            // "001a2b3c4d5e" becomes "00:1a:2b:3c:4d:5e".
            return addr.replaceAll("\\w{2}(?!$)", "$0:");
        } else {
            return DEFAULT_MAC_ADDRESS;
        }
    }

    // Null and the placeholder 02:00:00:00:00:00 both count as no real address; any other string
    // counts as real, even a malformed one.
    private static boolean hasRealMacAddress(String macAddress) {

        return (macAddress != null) && (!DEFAULT_MAC_ADDRESS.equals(macAddress));
    }

    // Combines the connected Wi-Fi MAC with the auxiliary MAC. When both are available the result
    // is "<connection> <aux>" with one space between them; when only one is, the result is that
    // one; when neither is, it is "Unavailable". A missing WifiInfo and the placeholder MAC both
    // count as unavailable.
    public static Result<String> getWiFiMacAddress(Context context, OpIntelAppSettings.DeviceType deviceType) {

        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String connectionMacAddr;

        connectionMacAddr = (wifiInfo == null) ? UNAVAILABLE : wifiInfo.getMacAddress();
        if (!connectionMacAddr.equals(UNAVAILABLE) && !hasRealMacAddress(connectionMacAddr)) {
            connectionMacAddr = UNAVAILABLE;
        }

        String auxMacAddr = getAuxMacAddress(deviceType);
        if (!hasRealMacAddress(auxMacAddr)) {
            auxMacAddr = UNAVAILABLE;
        }

        if (connectionMacAddr.equals(UNAVAILABLE)) {
            connectionMacAddr = UNAVAILABLE;
        }

        String macAddr;
        if (auxMacAddr.equals(UNAVAILABLE)){
            macAddr = connectionMacAddr;
        } else {
            if ((connectionMacAddr.equals(UNAVAILABLE))) {
                macAddr = auxMacAddr;
            } else {
                macAddr = connectionMacAddr + " " + auxMacAddr;
            }
        }
        return Result.ok(macAddr);
    }

    /**
     * @return IMEI.
     */
    public static Result<String> getImei(Context context) {

        // Returns "Unavailable" when the telephony service is missing, when the chosen getter
        // returns null, or when it throws SecurityException. In that last case the exception is
        // logged and result keeps its initial value.
        final TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return Result.ok(UNAVAILABLE);
        }

        String result = UNAVAILABLE;
        try {

            // IsFeatureSupported decides between getImei and the general getDeviceId.
            if (IsFeatureSupported.getImei()) { // IMEI
                result = telephonyManager.getImei();
            } else { // MEID
                result = telephonyManager.getDeviceId();
            }

            if (result == null)
                result = UNAVAILABLE;

        } catch (SecurityException secEx) {
            Timber.e(secEx);
        }

        return Result.ok(result);
    }

    /**
     * @return MEID.
     */
    public static Result<String> getMeid(Context context) {

        // Mirrors getImei, calling getMeid when supported and getDeviceId otherwise, with the same
        // three paths to "Unavailable".
        final TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return Result.ok(UNAVAILABLE);
        }

        String result = UNAVAILABLE;
        try {

            if (IsFeatureSupported.getMeid()) { // MEID
                result = telephonyManager.getMeid();
            } else { // IMEI
                result = telephonyManager.getDeviceId();
            }

            if (result == null)
                result = UNAVAILABLE;

        } catch (SecurityException secEx) {
            Timber.e(secEx);
        }

        return Result.ok(result);
    }

    /**
     * @return Device Model.
     */
    public static Result<String> getModel() {

        // Returned as given by Utils.getSystemProperty; getHardwareCfgString appends to this value
        // when its own property is null.
        String model = Utils.getSystemProperty("ro.product.model");

        return Result.ok(model);
    }

    /**
     * @return Hardware Config String.
     */
    public static Result<String> getHardwareCfgString(OpIntelAppSettings.DeviceType deviceType) {

        // Default property for types not matched below. The EDA family switches to the vendor
        // property only on API levels above P, so on P or lower it keeps this default.
        String propName = "ro.hsm.extpart.num";
        switch (deviceType) {
            case DEVICE_TYPE_CT45:
            case DEVICE_TYPE_CT45P:
            case DEVICE_TYPE_CT30XP:
            case DEVICE_TYPE_CT47:
            case DEVICE_TYPE_CW45:
                propName = "ro.vendor.hon.extpart.num";
                break;

            case DEVICE_TYPE_CK67:
            case DEVICE_TYPE_CT37:
            case DEVICE_TYPE_CK62:
                propName = "ro.boot.product.hardware.cfgnum";
                break;

            case DEVICE_TYPE_EDA50:
            case DEVICE_TYPE_EDA50K:
            case DEVICE_TYPE_EDA51:
            case DEVICE_TYPE_EDA60K:
            case DEVICE_TYPE_EDA61K:
            case DEVICE_TYPE_EDA70:
            case DEVICE_TYPE_EDA71_G:
            case DEVICE_TYPE_EDA52:
            case DEVICE_TYPE_EDA5S:
            case DEVICE_TYPE_EDA51K:
            case DEVICE_TYPE_EDA57:
            case DEVICE_TYPE_EDA10A:
            case DEVICE_TYPE_EDA56:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    propName = "ro.vendor.hon.extpart.num";
                }
                break;
        }

        String result = Utils.getSystemProperty(propName);
        // A null property is replaced by the model followed by a fixed suffix, while an empty
        // string is returned unchanged.
        if (result == null) {
            result = getModel().getValue() + "A121212";
        }

        return Result.ok(result);
    }

    // Zero-pads values below 10 to two digits, so 5 becomes "05" and 42 stays "42".
    private static String pad(int num) {
        return (num < 10)
                ? ("0" + num)
                : String.valueOf(num);
    }

    // Splits seconds into hours, minutes and seconds without wrapping hours into days: 3725 gives
    // "1:02:05" and 90061 gives "25:01:01".
    private static String convert(long seconds) {
        int ss = (int) (seconds % 60);
        int mm = (int) ((seconds / 60) % 60);
        int hh = (int) (seconds / 3600);
        return hh + ":" + pad(mm) + ":" + pad(ss);
    }

    /**
     * @return last boot time.
     */
    public static Result<String> getLastBootTime() {

        long uptime = (SystemClock.uptimeMillis() / 1000);

        // Time since boot, including deep sleep.
        uptime = SystemClock.elapsedRealtime() / 1000;

        // A zero elapsed time is reported as one second, so the result is never "0:00:00".
        if (uptime == 0) uptime = 1;
        // The result is the duration since boot in H:MM:SS form, for example "2:15:07", not a
        // calendar time.
        String result = convert(uptime);

        return Result.ok(result);
    }

    /**
     * @return manufacturer date.
     */
    public static Result<String> getManufacturerDate() {

        String value = Utils.getSystemProperty("ro.hsm.assembly.date");
        // Inserts slashes after the fourth and sixth characters: "12345678" becomes "1234/56/78".
        // A property that is missing or shorter than six characters is reported as "Unavailable".
        if (value == null || value.length() < 6)
            return Result.ok(UNAVAILABLE);
        // substring(6) keeps everything after the sixth character, so a six-character value such
        // as "123456" ends in a bare slash as "1234/56/".
        String result = value.substring(0, 4) + "/" + value.substring(4, 6) + "/" + value.substring(6);

        return Result.ok(result);
    }

    /**
     * @return The name of the CPU.
     */
    public static Result<String> getCPUName(OpIntelAppSettings.DeviceType deviceType) {

        final SDBase sdBase;

        // Chooses a parser class by device type and constructs a new one on every call. Types not
        // listed, such as CT50 and CT30XP, use the same class as the CT60 group.
        switch (deviceType) {
            case DEVICE_TYPE_CT40:
            case DEVICE_TYPE_CN80:
            case DEVICE_TYPE_CN85:
            case DEVICE_TYPE_RT10A:
            case DEVICE_TYPE_CT45:
            case DEVICE_TYPE_CT45P:
            case DEVICE_TYPE_CT47:
            case DEVICE_TYPE_CK67:
            case DEVICE_TYPE_CT37:
            case DEVICE_TYPE_CW45:
            case DEVICE_TYPE_CK62:
                sdBase = new SDM660Metadata();
                break;

            case DEVICE_TYPE_CT60:
            case DEVICE_TYPE_VM1A:
            case DEVICE_TYPE_VM3A:
            case DEVICE_TYPE_CK65:
                sdBase = new SDA660Metadata();
                break;

            case DEVICE_TYPE_EDA50:
            case DEVICE_TYPE_EDA50K:
            case DEVICE_TYPE_EDA70:
                sdBase = new MSM8916Metadata();
                break;

            case DEVICE_TYPE_EDA51:
            case DEVICE_TYPE_EDA61K:
            case DEVICE_TYPE_EDA71_G:
            case DEVICE_TYPE_EDA52:
            case DEVICE_TYPE_EDA5S:
            case DEVICE_TYPE_EDA57:
            case DEVICE_TYPE_EDA10A:
            case DEVICE_TYPE_EDA56:
                sdBase = new SDM450Metadata();
                break;

            case DEVICE_TYPE_EDA60K:
                sdBase = new MSM8917Metadata();
                break;

            default:
                sdBase = new SDA660Metadata();
                break;
        }

        // getCpuName returns the CPUName entry, which keeps the "Unavailable" default that SDBase
        // puts unless the chosen parser overwrote it.
        final String cpuName = sdBase.getCpuName();
        return Result.ok(cpuName);
    }

    /**
     * @return ES Version.
     */
    public static Result<String> getESVersion(Context context) {

        // The list of packages for which the version must be obtained.
        String[] esVersionPackages = {"com.honeywell.demos.scandemo",
                "com.honeywell.tools.scanwedge",
                "com.honeywell.tools.ezmenu",
                "com.honeywell.tools.xmleditor",
                "com.honeywell.tools.honeywelllauncher",
                "com.honeywell.enterprisebrowser"
        };

        String result = "";
        // Walks the packages in order and keeps the first non-null versionName. Packages that are
        // not installed throw NameNotFoundException and are skipped. A found but empty versionName
        // also ends the loop and then becomes "Unavailable", even if a later package has a
        // version.
        for (String esVersionPackage : esVersionPackages) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(esVersionPackage, 0);
                result = packageInfo.versionName;
                if (result != null) {
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Do nothing.
            }
        }

        if (TextUtils.isEmpty(result))
            result = UNAVAILABLE;

        return Result.ok(result);
    }

    /**
     * The number of CPU cores.
     */
    public static Result<Integer> getNumberOfCores() {

        // Counts the processors the runtime reports as available at this moment; the value may
        // differ between calls.
        int result = Runtime.getRuntime().availableProcessors();

        return Result.ok(result);
    }

}
