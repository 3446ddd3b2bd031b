/*
 * Builds an XML-style status message for the SS_Client subsystem from device identity,
 * ready-to-work state, licenses, version records, installed bundles and, optionally, health
 * statistics. The static entry points getMessage and getStatusMessage each create a fresh instance
 * and call buildAssetMsg, which appends each group in a fixed order inside one Subsystem element.
 * The three version groups are built once and kept in static StringBuilder caches shared by every
 * instance, and the license list is also static, so a cached call reuses whatever the last refresh
 * stored. Refreshing licenses is asynchronous: buildLicenseList starts the query, then blocks on a
 * per-instance lock and condition for up to five seconds until the callback signals.
 */
package com.honeywell.tools.ssclient;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;

import com.honeywell.licensing.License;
import com.honeywell.licensing.LicenseListCallback;
import com.honeywell.licensing.LicenseManager;
import com.honeywell.tools.ssclient.infoModel.BuildInfo;
import com.honeywell.tools.ssclient.infoModel.CameraInfo;
import com.honeywell.tools.ssclient.infoModel.MemoryInformation;
import com.honeywell.tools.ssclient.infoModel.NetworkHealthInfo;
import com.honeywell.tools.ssclient.infoModel.PowerInfo;
import com.honeywell.tools.ssclient.infoModel.SentienceData;
import com.honeywell.tools.ssclient.infoModel.StorageInfo;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public class InfoFields {

    static final String TAG = "InfoFields";

    private final String MODELCN80 = "CN80";
    /**
     * Sysfs paths whose raw integer contents updateThermal reads through Utils.getIntFromFile and
     * then scales.
     */
    private final String BATTERY_SERIAL_NUMBER_FILE = "/sys/class/power_supply/bq27000-battery/serial_number";
    private final String BATTERY_TEMPERATURE_FILE = "/sys/class/power_supply/bq27000-battery/temp";
    private final String BATTERY_PERCENT_FILE = "/sys/class/power_supply/bq27000-battery/capacity";
    private final String CPU_TEMPERATURE_FILE = "/sys/devices/platform/omap/omap_temp_sensor.0/temp1_input";
    /**
     * Context supplied by the caller; it is used for the package manager, system services, the
     * sticky battery intent and the info model objects built in buildHealthData.
     */
    private Context gCtx = null;
    private Config mCfg = null;

    /**
     * Static, so it is shared by all instances; it is created on the first license refresh and
     * reused by later ones.
     */
    private static LicenseManager mLicenseManager;

    /**
     * Lock and condition pair used only by buildLicenseList to wait for the asynchronous license
     * callback; each instance has its own pair.
     */
    private final Lock mLock;
    private final Condition mDone;
    /**
     * These three static caches hold version groups that are built on first use and returned
     * unchanged for the rest of the process's life.
     */
    private static StringBuilder mSSRefVersion;
    /**
     * Public and static; buildAutoDeploy inserts its current text as the AutoDeploy Value, which
     * is "0" until other code assigns it.
     */
    public static String sAutoDeploy = "0";
    /**
     * Filled by the license callback and read by buildLicenseList. A cached call reuses what the
     * last refresh stored, and the field stays null until the first refresh; in that case the loop
     * over it throws, the exception is caught and an empty Licenses group results.
     */
    public static ArrayList<License> mLicenses;
    private static StringBuilder mOSFirmwareVersion;
    private static StringBuilder mCommonESVersion;

    public InfoFields(Context Ctx) {
        gCtx = Ctx;
        mCfg = new Config();
        mLock = new ReentrantLock();
        mDone = mLock.newCondition();
    }

    /**
     * Produces the full message: the state is "3", health data is included and licenses are
     * queried fresh. Any exception is logged and null is returned.
     */
    public static String getMessage(String sReason) {
        InfoFields mIF = new InfoFields(Utils.getContext());
        String text = null;
        try {
            text = mIF.buildAssetMsg("3", sReason, true, false);
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }
        return text;
    }

    /**
     * Produces the lighter variant: it uses the caller's state, leaves out health data and reuses
     * the cached license list, so it does not wait up to five seconds for the license service. Any
     * exception leads to a null result.
     */
    public static String getStatusMessage(String state, String sReason) {
        InfoFields mIF = new InfoFields(Utils.getContext());
        String text = null;
        try {
            text = mIF.buildAssetMsg(state, sReason, false, true);
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }
        return text;
    }

    /**
     * The group order here fixes the order of elements in the output. Only exceptions that escape
     * the builders reach the catch blocks in the two public callers.
     */
    private String buildAssetMsg(String sState, String sReason, boolean bHealthData, boolean bUseLicCache) {
        StringBuilder text = new StringBuilder();

        text.append("<Subsystem Name=\"SS_Client\">");

        text.append(buildReason(sReason));

        text.append(buildIdentity());

        text.append(buildRTW(sState, sReason));

        text.append(buildLicenseList(bUseLicCache));

        text.append(buildAutoDeploy());

        text.append(buildSSRefVersion());

        text.append(buildOSFirmwareVersion());

        text.append(buildCommonESVersion());

        text.append(buildInstalledSSBundleList());

        // Only getMessage passes true, so only that message carries camera, memory, power,
        // storage, temperature, network and sentience data.
        if (bHealthData) {
            text.append(buildHealthData());
        }

        text.append("</Subsystem>");

        return text.toString();
    }

    /**
     * Formats time since boot, taken from SystemClock.uptimeMillis, which does not count deep
     * sleep. For example, 90061 s gives min 1501 and hr 25, then min 1 and sec 1; because 25 > 24
     * this yields day 1 and hr 1, so the result is "P1T01:01:01".
     */
    String getUptime() {
        int sec = (int) (SystemClock.uptimeMillis() / 1000);
        int min = sec / 60;
        int hr = min / 60;
        int day = 0;

        min = min % 60;
        sec = sec % 60;
        // Days are split off only when the hour count exceeds 24; below that, day stays 0.
        if (hr > 24) {
            day = hr / 24;
            hr = hr % 24;
        }

        String RUPTIME = String.format(Locale.ENGLISH, "P%dT%02d:%02d:%02d", day, hr, min, sec);
        Logger.d(TAG, RUPTIME);
        return RUPTIME;
    }

    /**
     * Uses the first four characters of Build.MODEL when they equal the one literal checked here.
     * Otherwise it takes five characters of the hardware configuration string when that string
     * starts with "EDA", and four when it does not. If any substring call fails on a short string,
     * the exception is logged and the value built so far, initially "", is returned.
     */
    public static String getModel() {
        String model = "";
        String sModel = "";
        try {
            sModel = Build.MODEL;
            model = sModel.substring(0, 4);
            if (!model.equals("CT50")) {
                sModel = getHardwareCfgString();
                if (sModel.startsWith("D75")) {
                    model = model + "D75E";
                }
                if (sModel.startsWith("EDA")) {
                    model = sModel.substring(0, 5);
                } else {
                    model = sModel.substring(0, 4);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "throws Exception" + e.toString());
        }
        Logger.i(TAG, "getModel returning - !" + model + "!");
        return model;
    }


    /**
     * Reads the hardware configuration system property. Only the device types listed in the
     * switch, and only on newer SDKs, read the vendor property name; all others read the default
     * name.
     */
    public static String getHardwareCfgString() {
        String sCfg = null;
        String sPropertyToread = "ro.hsm.extpart.num";
        SSClientApp app = (SSClientApp)Utils.getContext().getApplicationContext();
        OpIntelAppSettings.DeviceType deviceType = app.getApplicationComponent().provideOpIntelAppSettings().getDeviceType();
        // The case labels fall through to the single SDK check, and no break is needed because
        // that check is the last statement of the switch.
        switch (deviceType) {
            case DEVICE_TYPE_EDA50:
            case DEVICE_TYPE_EDA50K:
            case DEVICE_TYPE_EDA51:
            case DEVICE_TYPE_EDA52:
            case DEVICE_TYPE_EDA60K:
            case DEVICE_TYPE_EDA61K:
            case DEVICE_TYPE_EDA70:
            case DEVICE_TYPE_EDA71_G:
            case DEVICE_TYPE_EDA5S:
            case DEVICE_TYPE_EDA51K:
            case DEVICE_TYPE_EDA57:
            case DEVICE_TYPE_EDA10A:
                case DEVICE_TYPE_EDA56:
                // VERSION_CODES.P is API 28, so only API 29 and above switch to the vendor
                // property.
                if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P)
                    sPropertyToread = "ro.vendor.hon.extpart.num";
        }
        sCfg = Utils.getSystemProperty(sPropertyToread);
        if (sCfg == null) {
            // When the property is absent, a value is made from getModel plus a fixed suffix, so
            // callers still get a string to slice.
            sCfg = getModel() + "A121212";
        }
        return sCfg;
    }

    public static String getSerialNumber() {
        return Utils.getSerialNumber();
    }

    private String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the first non-loopback IPv4 address on the interface whose name matches ssid,
     * ignoring case; a null ssid accepts any interface. If nothing matches or enumeration throws,
     * the result is "".
     */
    String getIPAddr(String ssid) {
        String ip = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf1 : interfaces) {
                if ((ssid == null) || (intf1.getName().equalsIgnoreCase(ssid))) {
                    List<InetAddress> addrs = Collections.list(intf1.getInetAddresses());

                    for (InetAddress addr : addrs) {
                        if (!addr.isLoopbackAddress()) {
                            String sAddr = addr.getHostAddress();
                            boolean isIPv4 = (sAddr.indexOf(':') < 0);

                            if (isIPv4) {
                                ip = sAddr;
                                break;
                            }
                        }
                    }
                    // Stops at the first interface that produced an address, so later interfaces
                    // are never examined.
                    if (ip.length() > 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }

        return ip;
    }

    /**
     * Reads the net.hostname system property through reflection on Build's hidden static getString
     * method. Any failure, such as the method being unavailable, leaves the result as "".
     */
    String getHostname(String ssid) {
        String hostname = "";
        try {
            Method get = Build.class.getDeclaredMethod("getString", String.class);
            get.setAccessible(true);
            hostname = get.invoke(null, "net.hostname").toString();
        } catch (Exception ex) {
        }
        return hostname;
    }

    /**
     * Wraps the current timestamp and the caller's reason text in a Reasons group.
     */
    private String buildReason(String sReason) {
        String dateTime = "<Field Name=\"DateTime\">" + getTimeStamp() + "</Field>";
        String reason = "<Field Name=\"Reason1\">" + sReason + "</Field>";
        return "<Group Name=\"Reasons\">" + dateTime + reason + "</Group>";
    }


    /**
     * Concatenates model and serial number; for example, model "ABCD" and serial "12345" give
     * "ABCD12345". If an exception occurs, whatever was built so far is returned.
     */
    public static String getUniqueId() {
        String uniqueid = "";
        try {
            uniqueid = getModel();
            uniqueid = uniqueid + getSerialNumber();
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }
        return uniqueid;

    }

    private String buildIdentity() {
        StringBuilder group = new StringBuilder();

        group.append("<Group Name=\"Identity\">");
        group.append("<Field Name=\"ServerVersion\">5.0</Field>");
        group.append("<Field Name=\"Version\">1.0.0.0</Field>");
        String sModel = getHardwareCfgString();
        Logger.i(TAG, "buildIdentity sModel = " + sModel);
        try {
            // A hardware string starting with "D75" gets fixed Type, Family and Model values
            // instead of values sliced from it.
            if (sModel.startsWith("D75")) {
                group.append("<Field Name=\"Type\">Computer</Field>");
                group.append("<Field Name=\"Family\">D</Field>");
                group.append("<Field Name=\"Model\">" + "D75E" + "</Field>");
            } else {
                // Values are taken by character position. For example, "ABCD99" gives Type A,
                // Family B and Model CD, while an "EDA..." string uses three characters, positions
                // two to four, for Model.
                group.append("<Field Name=\"Type\">" + sModel.charAt(0) + "</Field>");
                group.append("<Field Name=\"Family\">" + sModel.charAt(1) + "</Field>");
                if (sModel.startsWith("EDA")) {
                    group.append("<Field Name=\"Model\">" + sModel.charAt(2) + sModel.charAt(3) + sModel.charAt(4) + "</Field>");
                } else {
                    group.append("<Field Name=\"Model\">" + sModel.charAt(2) + sModel.charAt(3) + "</Field>");
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }

        group.append("<Field Name=\"HardwareConfiguration\">" + getHardwareCfgString() + "</Field>");
        group.append("<Field Name=\"UniqueId\">" + getUniqueId() + "</Field>");
        group.append("<Field Name=\"IqQueueName\">SS_CLIENT</Field>");
        group.append("<Field Name=\"IqCoreName\">" + getUniqueId() + "</Field>");
        String sn = getSerialNumber();
        group.append("<Field Name=\"SerialNumber\">" + sn + "</Field>");


        String sip = "";
        String hname = "";
        // The wlan0 address is preferred, and eth0 is tried only when wlan0 yields nothing.
        sip = getIPAddr("wlan0");
        if (sip.equals(""))
            sip = getIPAddr("eth0");

        group.append("<Field Name=\"IPAddress\">" + sip + "</Field>");

        hname = getHostname("wlan0");
        if (hname.equals(""))
            hname = getHostname("eth0");

        // The HostName field is filled from the unique id. String.replace swaps every "CX" in it,
        // not only the leading one: "CX12CX" becomes "CK12CK".
        String HostName = getUniqueId();

        if (HostName.startsWith("CX") == true) {
            Logger.i(TAG, "getUniqueid - replace");
            HostName = HostName.replace("CX", "CK");
        }
        group.append("<Field Name=\"HostName\">" + HostName + "</Field>");

        group.append("<Field Name=\"OSNameVer\">Android" + getOSVersion() + "</Field>");

        String SSfolder = "";

        // SSConfigDir is always sent with an empty value.
        group.append("<Field Name=\"SSConfigDir\">" + SSfolder + "</Field>");

        String DispModel = "";
        DispModel = getModel();

        group.append("<Field Name=\"DisplayModel\">" + DispModel + "</Field>");

        // The SSFolder field is sent only when a usable folder name exists.
        String sSSFolder = getSSFolderName();
        if (sSSFolder.length() > 0)
            group.append("<Field Name=\"SSFolder\">" + sSSFolder + "</Field>");

        group.append("</Group>");
        return group.toString();
    }

    /**
     * Maps a null folder name and the reserved placeholder name to "", which makes buildIdentity
     * leave out the SSFolder field; an exception from Config has the same result.
     */
    private String getSSFolderName() {
        String sSSFolder = "";
        try {
            sSSFolder = mCfg.getSSFolderName();
            if (sSSFolder == null || sSSFolder.equals("SSDoNotUseThisFolderNameSS"))
                sSSFolder = "";
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }
        return sSSFolder;
    }

    /**
     * Builds the Ready-to-Work group. An empty state becomes "3"; a null state throws on
     * equalsIgnoreCase, and getStatusMessage catches this and returns null.
     */
    private String buildRTW(String state, String Reason) {
        StringBuilder group = new StringBuilder();
        if (state.equalsIgnoreCase(""))
            state = "3";
        group.append("<Group Name=\"Ready-to-Work\">");
        group.append("<Field Name=\"State\">" + state + "</Field>");
        group.append("<Group Name=\"Reasons\" Instance=\"1\">");
        // ReasonNum is always 3, whatever state was passed in.
        group.append("<Field Name=\"ReasonNum\">3</Field>");
        group.append("<Field Name=\"Reason\">" + Reason + "</Field>");
        group.append("</Group>");
        group.append("<Field Name=\"Time\">" + getTimeStamp() + "</Field>");
        group.append("</Group>");
        return group.toString();
    }

    /**
     * Built on the first call only. The version value is a fixed literal, so every message in the
     * process carries the same text.
     */
    private String buildSSRefVersion() {
        if (mSSRefVersion == null) {
            Logger.d(TAG, "buildSSRefVersion");
            String sVersion;
            sVersion = "5.13.02.0097";
            mSSRefVersion = new StringBuilder();
            mSSRefVersion.append("<Group Name=\"Subsystems\" Instance=\"SS_Ref_Client\">");
            mSSRefVersion.append("<Group Name=\"Group\" Instance=\"Stats\"></Group>");
            mSSRefVersion.append("<Group Name=\"Group\" Instance=\"Info\">");
            mSSRefVersion.append("<Group Name=\"Item\" Instance=\"PCGUID\">");
            mSSRefVersion.append("<Field Name=\"Value\">{92B88F1F-A6DD-4735-868F-6E64B31CA9FC}</Field>");
            mSSRefVersion.append("<Field Name=\"Type\">String</Field>");
            mSSRefVersion.append("</Group>");
            mSSRefVersion.append("<Group Name=\"Item\" Instance=\"Version\">");
            mSSRefVersion.append("<Field Name=\"Value\">" + sVersion + "</Field>");
            mSSRefVersion.append("<Field Name=\"Type\">String</Field>");
            mSSRefVersion.append("</Group>");
            mSSRefVersion.append("</Group>");
            mSSRefVersion.append("</Group>");
        }
        return mSSRefVersion.toString();
    }

    /**
     * The firmware version is read once per process through BuildInfo, so a later change is not
     * reflected until the process restarts.
     */
    private String buildOSFirmwareVersion() {
        if (mOSFirmwareVersion == null) {
            mOSFirmwareVersion = new StringBuilder();
            mOSFirmwareVersion.append("<Group Name=\"Subsystems\" Instance=\"Firmware\">");
            mOSFirmwareVersion.append("<Group Name=\"Group\" Instance=\"Stats\"></Group>");
            mOSFirmwareVersion.append("<Group Name=\"Group\" Instance=\"Info\">");
            mOSFirmwareVersion.append("<Group Name=\"Item\" Instance=\"PCGUID\">");
            mOSFirmwareVersion.append("<Field Name=\"Value\">{92B88F1F-A6DD-4735-868F-6E64B31CA9FC}</Field>");
            mOSFirmwareVersion.append("<Field Name=\"Type\">String</Field>");
            mOSFirmwareVersion.append("</Group>");
            mOSFirmwareVersion.append("<Group Name=\"Item\" Instance=\"Version\">");
            mOSFirmwareVersion.append("<Field Name=\"Value\">" + BuildInfo.getFirmwareVersion() + "</Field>");
            mOSFirmwareVersion.append("<Field Name=\"Type\">String</Field>");
            mOSFirmwareVersion.append("</Group>");
            mOSFirmwareVersion.append("</Group>");
            mOSFirmwareVersion.append("</Group>");
        }
        return mOSFirmwareVersion.toString();
    }

    /**
     * Reports the versionName of the named package. If that package is not installed, the Value is
     * empty, and that empty result is cached like a real one.
     */
    private String buildCommonESVersion() {
        if (mCommonESVersion == null) {
            String pkg = "com.honeywell.tools.autorun";
            String sCommonESVersion = "";
            try {
                PackageManager pm = gCtx.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
                sCommonESVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(TAG, "SSClient Exception" + e.toString());
            }
            mCommonESVersion = new StringBuilder();
            mCommonESVersion.append("<Group Name=\"Subsystems\" Instance=\"CommonES\">");
            mCommonESVersion.append("<Group Name=\"Group\" Instance=\"Stats\"></Group>");
            mCommonESVersion.append("<Group Name=\"Group\" Instance=\"Info\">");
            mCommonESVersion.append("<Group Name=\"Item\" Instance=\"PCGUID\">");
            mCommonESVersion.append("<Field Name=\"Value\">{92B88F1F-A6DD-4735-868F-6E64B31CB01D}</Field>");
            mCommonESVersion.append("<Field Name=\"Type\">String</Field>");
            mCommonESVersion.append("</Group>");
            mCommonESVersion.append("<Group Name=\"Item\" Instance=\"Version\">");
            mCommonESVersion.append("<Field Name=\"Value\">" + sCommonESVersion + "</Field>");
            mCommonESVersion.append("<Field Name=\"Type\">String</Field>");
            mCommonESVersion.append("</Group>");
            mCommonESVersion.append("</Group>");
            mCommonESVersion.append("</Group>");
        }
        return mCommonESVersion.toString();

    }

    /**
     * Collects each info model's fragment in turn; every model object is built fresh from gCtx on
     * each call.
     */
    private String buildHealthData() {
        StringBuilder group = new StringBuilder();
        String tString = "";
        group.append("<Group Name=\"ITCHealthStats\" Instance=\"System\">");

        CameraInfo mCameraInfo = new CameraInfo(gCtx);
        group.append(mCameraInfo.buildCameraInfo());

        BuildInfo buildInfo = new BuildInfo(gCtx);
        group.append(buildInfo.getBuildInfo());

        MemoryInformation mMi = new MemoryInformation(gCtx);
        group.append(mMi.getMemoryInfo());

        Logger.i(TAG, "PowerInfo");
        PowerInfo mPi = new PowerInfo(gCtx);
        group.append(mPi.getPowerInfo());

        Logger.i(TAG, "Storage");
        StorageInfo mSt = new StorageInfo(gCtx);
        group.append(mSt.getStorageInfo());

        group.append(buildTemps());

        // The System group closes after the temperatures, so the network and sentience fragments
        // become its siblings, not its children.
        group.append("</Group>");

        Logger.i(TAG, "buildNetworkHealth");
        NetworkHealthInfo mNHI = new NetworkHealthInfo(gCtx);
        group.append(mNHI.getNetworkHealthInfo());

        Logger.i(TAG, "buildSentienceData");
        tString = SentienceData.getEventData();
        // Pending sentience event data is preferred; only when it is empty is the fallback health
        // block used.
        if (tString.length() > 0) {
            group.append(tString);
        } else {
            group.append(SentienceData.buildHealthData());
        }

        return group.toString();
    }


    /**
     * Builds a local-time stamp shaped "yyyy-MM-ddTHH:mm:ss" from two formatters. Any failure
     * gives "".
     */
    private String getTimeStamp() {
        String ts = "";

        try {
            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            String sDate = df1.format(new Date());
            String sTime = df2.format(new Date());
            ts = sDate + "T" + sTime;
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }
        return ts;
    }


    /**
     * Each counter becomes an Item named "Cnt" plus its name; for example, counter "Scans" with
     * value 7 gives <Item Name="CntScans">7</Item>. If an exception occurs, the items already
     * appended are kept and the HGroup is still closed.
     */
    private String buildHSMCounters() {
        StringBuilder group = new StringBuilder();
        Logger.d(TAG, "buildHSMCounters");
        try {
            group.append("<HGroup Name=\"HSMCounters\">");
            for (Counter counter : getAllCounters()) {
                group.append("<Item Name=\"Cnt" + counter.getCounterName() + "\">" + counter.getCounterValue() + "</Item>");
            }
        } catch (Exception e) {
            Logger.d(TAG, "error building HSM Counters - " + e.toString());
        }
        group.append("</HGroup>");
        return group.toString();
    }


    private List<Counter> getAllCounters() {
        return HSMCounters.getAllCounters();
    }

    /**
     * Inserts the current static sAutoDeploy text as a Number item under the AutoDeploy subsystem.
     */
    private String buildAutoDeploy() {
        String value_item = "<Field Name=\"Value\">" + sAutoDeploy + "</Field >";

        return "<Group Name=\"Subsystems\" Instance=\"AutoDeploy\">"
                + "<Group Name=\"Group\" Instance= \"Stats\"/>"
                + "<Group Name=\"Group\" Instance= \"Info\">"
                + "<Group Name=\"Item\" Instance= \"Settings Installed\">"
                + value_item
                + "<Field Name=\"Type\">Number</Field>"
                + "</Group >"
                + "</Group >"
                + "</Group >";
    }

    /**
     * When bUseCache is true, the query is skipped and the static list from the last refresh is
     * reported. Otherwise the license service is queried and the call waits up to five seconds for
     * the result.
     */
    public synchronized String buildLicenseList(boolean bUseCache) {
        StringBuilder group = new StringBuilder();

        group.append("<Group Name=\"Licenses\">");

        try {
            if (bUseCache == false) {
                Logger.d(TAG, "buildLicenseList");
                if (mLicenseManager == null) {
                    mLicenseManager = new LicenseManager(gCtx);
                }

                // The static list is replaced before the query, so a failed or timed-out query
                // leaves it empty, or partly filled, instead of keeping the older licenses.
                mLicenses = new ArrayList<License>();
                // The lock is taken before the query starts. A callback on another thread then
                // blocks on its own lock call until await releases the lock, so its signal arrives
                // while this thread is waiting.
                mLock.lock();
                Logger.d(TAG, "getLicenseList");
                mLicenseManager.getLicenseList(new LicenseListCallback() {
                    @Override
                    public void onLicenseList(int statusCode, List<License> licenses) {
                        // A non-zero status returns without signalling, so the caller waits out
                        // the full five seconds before reporting an empty list.
                        if (statusCode != 0) {
                            Logger.d(TAG, "Error - Cant get license - " + statusCode);
                            return;
                        } else {
                            if (licenses != null) {
                                for (License l : licenses)
                                    mLicenses.add(l);
                            } else {
                                Logger.d(TAG, "no licenses, null");
                            }
                        }
                        mLock.lock();
                        mDone.signal();
                        mLock.unlock();
                    }
                });
                try {
                    // await releases the lock while waiting and takes it back before returning.
                    // After a timeout, the loop below reports whatever the callback had added by
                    // then.
                    if (!mDone.await(5, TimeUnit.SECONDS)) {
                        Logger.d(TAG, "buildLicenseList timeout");
                    }
                } catch (InterruptedException e) {
                    Logger.d(TAG, "buildLicenseList interrupted exception");
                    Timber.e(e);
                } finally {
                    // Releases the lock taken before the query on every path, including an
                    // interrupt.
                    mLock.unlock();
                }

            }

            // Each license becomes a group keyed by its feature, with activation, expiration and
            // status fields.
            for (License l : mLicenses) {
                group.append("<Group Name=\"License\" Instance=\"" + l.getFeature() + "\">");
                group.append("<Field Name=\"Activation\">" + l.getActivationString() + "</Field>");
                group.append("<Field Name=\"Expiration\">" + l.getExpirationString() + "</Field>");
                group.append("<Field Name=\"State\">" + l.getStatus() + "</Field>");
                group.append("</Group>");
            }
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }
        group.append("</Group>");

        return group.toString();
    }

    /**
     * Lists bundle names and versions from BundleName.getList. A null map or a failure while
     * iterating is caught, and the group is closed with whatever entries were written.
     */
    private String buildInstalledSSBundleList() {
        StringBuilder group = new StringBuilder();
        group.append("<Group Name=\"Subsystems\" Instance=\"Installed Bundles\">");

        Map<String, ?> keys = BundleName.getList();

        try {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                // Forward slashes in bundle keys become backslashes; for example, "pkg/sub" is
                // written as "pkg\sub".
                group.append("<Group Name=\"Group\" Instance=\"" + entry.getKey().replace('/', '\\') + "\">");
                group.append("<Group Name=\"Item\" Instance=\"Version\">");
                group.append("<Field Name=\"Value\">" + entry.getValue() + "</Field>");
                group.append("<Field Name=\"Type\">String</Field>");
                group.append("</Group>");
                group.append("</Group>");
            }
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }
        group.append("</Group>");
        return group.toString();
    }


    /**
     * Reports the battery temperature exactly as the platform gives it, in tenths of a degree
     * Celsius, printed as a float; a raw 285 appears as "285.0".
     */
    private String buildTemps() {
        String temps = "<Item Name=\"Battery Temperature\">" + getBatteryTemperature() + "</Item>";
        return "<HGroup Name=\"Temperatures\">" + temps + "</HGroup>";
    }

    /**
     * Scales the raw sysfs integers: the battery value is divided by 10, so 285 gives 28.5, and
     * the CPU value by 1000, so 45000 gives 45.0. The percentage is used unscaled.
     */
    private void updateThermal() {
        float BatTemp;
        float CPUTemp;
        int BatPercentage;

        BatTemp = Utils.getIntFromFile(BATTERY_TEMPERATURE_FILE) / 10.0F;
        CPUTemp = Utils.getIntFromFile(CPU_TEMPERATURE_FILE) / 1000.0F;
        BatPercentage = Utils.getIntFromFile(BATTERY_PERCENT_FILE);

        // The values are only logged.
        Logger.d(TAG, "BATTERY TEMPERATURE: " + BatTemp);
        Logger.d(TAG, "CPU TEMPERATURE: " + CPUTemp);
        Logger.d(TAG, "BATTERY PERCENT: " + BatPercentage);
    }

    /**
     * Runs a batterystats dump through Runtime.exec and reads lines until the first non-empty one,
     * then returns a single comma-separated field from that line.
     */
    private String getBatteryChargeTime() {
        Process process = null;
        BufferedReader reader = null;
        String line = null;

        try {
            process = Runtime.getRuntime().exec("dumpsys batterystats --checkin --charged | find \"bt,\"");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (line == null || line.contentEquals("")) {
                line = reader.readLine();
            }
        } catch (IOException e) {
            Logger.e("executeTop", "error in getting first line of top");
            Logger.e(TAG, "SSClient Exception" + e.toString());
        } finally {
            try {
                reader.close();
                process.destroy();
            } catch (IOException e) {
                Logger.e("executeTop", "error in closing and destroying top process");
                Logger.e(TAG, "SSClient Exception" + e.toString());
            }
        }

        // Returns the tenth field, index 9; for the line "a,b,c,d,e,f,g,h,i,j" the result is "j".
        // A line with fewer than ten fields throws ArrayIndexOutOfBoundsException.
        String[] data = line.split(",");
        return data[9];
    }

    /**
     * Writes a Count item followed by one item per installed package, named after its label.
     */
    private String buildInstalledAPKSInfo() {
        StringBuilder group = new StringBuilder();
        try {
            group.append("<HGroup Name=\"InstalledApkFiles\">");
            List<PackageInfo> packages = getinstalledApps();
            group.append("<Item Name=\"Count\">" + packages.size() + "</Item>");
            for (PackageInfo packageInfo : packages) {
                // The label is passed through Utils.protectSpecialCharacters before being used as
                // the item name "<label>\Installed", whose value is always 1.
                group.append("<Item Name=\"" + Utils.protectSpecialCharacters(gCtx.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString()) + "\\Installed\">1</Item>");
            }
            group.append("</HGroup>");
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }
        return group.toString();
    }


    /**
     * Asks the package manager for every installed package, with its requested permissions
     * included through the GET_PERMISSIONS flag.
     */
    private List<PackageInfo> getinstalledApps() {
        return gCtx.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
    }

    /**
     * Writes the running process count and one "<name>\ProcessId" item per process. Unlike most
     * builders here, it returns "" as a whole if anything throws.
     */
    private String buildRunningProcessesInfo() {
        StringBuilder group = new StringBuilder();
        try {
            group.append("<HGroup Name=\"RunningProcesses\">");
            ActivityManager am = (ActivityManager) gCtx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
            group.append("<Item Name=\"Count\">" + apps.size() + "</Item>");
            for (ActivityManager.RunningAppProcessInfo app : apps) {
                group.append("<Item Name=\"" + app.processName + "\\ProcessId\">" + app.pid + "</Item>");
            }
            group.append("</HGroup>");
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
            return "";
        }
        return group.toString();
    }


    private float getBatteryTemperature() {
        // Registering with a null receiver registers nothing and only returns the current sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent batteryIntent = gCtx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);

        // EXTRA_TEMPERATURE is in tenths of a degree Celsius; -1 is returned when the extra is
        // absent.
        int temp = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

        return temp;
    }

    String buildSSInstalledPkgList(Context ctx) {
        throw null;
    }
}
