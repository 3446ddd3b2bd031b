/*
 * Builds and submits a network-status device event when connectivity changes, and suppresses
 * repeats of the last reported state. generate first calls shouldSendEvent, which compares the
 * incoming state with values kept in the op-intel event settings and updates them. Only if that
 * check passes does makeNetworkEvent collect telephony, APN, cell signal and identity data, link
 * bandwidth and an HTTPS connect latency into a flat map. Each entry of that map becomes a
 * key/value pair on a SentienceDeviceEvent builder. The stored state is written before the event
 * is built, so later calls compare against it whatever build returns.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.generators;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceDeviceEvent;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettingKeys;
import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.network.NetworkBand;
import com.honeywell.tools.ssclient.opintel.datapoints.network.NetworkType;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import timber.log.Timber;

public class GenerateNetworkChangedEvent implements IConstants {

    /**
     * Used for system services, string resources, the content resolver and the application
     * component that supplies settings.
     */
    private final Context mContext;

    public GenerateNetworkChangedEvent(final Context context) {
        mContext = context;
    }

    /**
     * Returns true when the event is suppressed, so callers cannot tell a skipped event from a
     * sent one; otherwise returns whatever builder.build(mContext) returns.
     */
    public boolean generate(boolean isNsaNetwork, String networkAvailable) {

        if(shouldSendEvent(isNsaNetwork, networkAvailable)) {
            Map<String, String> networkEventData = makeNetworkEvent(isNsaNetwork, networkAvailable);
            SentienceDeviceEvent.Builder builder = new SentienceDeviceEvent.Builder();
            // The nested details travel as one entry, "details", whose value is already a JSON
            // string.
            for (Map.Entry<String, String> entry : networkEventData.entrySet()) {
                builder.addKeyValuePair(entry.getKey(), entry.getValue());
            }
            return builder.build(mContext);
        }

        Timber.i("Ignoring event");
        return true;
    }

    /**
     * Top-level keys are fixed labels, device id, timestamp, "value" (the networkAvailable text)
     * and "details", a JSON object of radio measurements; every value is a String.
     */
    private Map<String, String> makeNetworkEvent(boolean isNsaNetwork, String networkAvailable) {

        Timber.i("isNsaNetwork : %b, networkAvailable : %s", isNsaNetwork, networkAvailable);

        Map<String, String> networkEventData = new HashMap<>();
        Map<String, String> networkEventDetails = new HashMap<>();

        networkEventData.put("eventname", "NETWORK_EVENT");
        networkEventData.put("category", "Network");
        networkEventData.put("message", "Network Status");

        // Model and serial are joined with no separator.
        String serialNumber = Build.MODEL + MetadataObservable.getDeviceSerialNumber().getValue();
        networkEventData.put("deviceuniqueid", serialNumber);
        networkEventData.put("timestamp", TimestampHelpers.getTimestampWithUTCOffset());

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service the map is returned before "value" and "details" are added, so
        // the event carries only the fixed labels, id and timestamp.
        if (telephonyManager == null) {
            Timber.i("telephonyManager is null");
            return networkEventData;
        }
        int networkType = telephonyManager.getDataNetworkType();

        networkEventDetails.put("simid", nullToEmpty(telephonyManager.getSimSerialNumber()));
        networkEventDetails.put("apn", nullToEmpty(getApn()));
        networkEventDetails.put("carriername", nullToEmpty(telephonyManager.getNetworkOperatorName()));

        // The NSA flag overrides the data network type: networktype is reported as NR and
        // networkclass as "5G NSA" regardless of what getDataNetworkType returned.
        if (isNsaNetwork) {
            Timber.i("5G NSA");
            networkEventDetails.put("networkclass", "5G NSA");
            networkEventDetails.put("networktype","NR");
        } else {
            networkEventDetails.put("networktype", nullToEmpty(NetworkType.getNetworkTypeName(networkType)));
            networkEventDetails.put("networkclass", nullToEmpty(NetworkType.getNetworkClass(networkType)));
        }
        Timber.d("networkclass %s", networkEventDetails.get("networkclass"));
        networkEventData.put("value", networkAvailable);

        boolean isCellIdentity = false;

        // getAllCellInfo can return null; an empty list makes the loop below add no signal or cell
        // keys.
        List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
        if (cellInfoList == null) {
            cellInfoList = Collections.emptyList();
        }
        // Signal keys are written for each cell until the first cell with a non-null identity, so
        // a later cell overwrites earlier values. Example: an LTE-strength cell without identity
        // followed by an NR cell with identity leaves rsrp from the NR cell but rssi from the LTE
        // cell. Cells with null signal strength are skipped before their identity is examined.
        for (CellInfo cell : cellInfoList) {

            if (cell == null) {
                Timber.d("cell is null");
                continue;
            }

            CellSignalStrength signalStrength = cell.getCellSignalStrength();
            if (signalStrength == null) {
                Timber.d("signalStrength is null");
                continue;
            }

            if (signalStrength instanceof CellSignalStrengthLte) {
                CellSignalStrengthLte cellSignalStrengthLte = (CellSignalStrengthLte) signalStrength;
                networkEventDetails.put("rsrp", String.valueOf(cellSignalStrengthLte.getRsrp()));
                networkEventDetails.put("rsrq", String.valueOf(cellSignalStrengthLte.getRsrq()));
                networkEventDetails.put("rssi", String.valueOf(cellSignalStrengthLte.getRssi()));
                networkEventDetails.put("rssnr", String.valueOf(cellSignalStrengthLte.getRssnr()));
                // sinr is derived by getSinrLte from RSSI and RSRP rather than read from the
                // platform.
                networkEventDetails.put("sinr", String.valueOf(getSinrLte(cellSignalStrengthLte)));

            } else if (signalStrength instanceof CellSignalStrengthNr) {
                CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) signalStrength;
                networkEventDetails.put("csiRsrp", String.valueOf(cellSignalStrengthNr.getCsiRsrp()));
                networkEventDetails.put("rsrp", String.valueOf(cellSignalStrengthNr.getSsRsrp()));
                networkEventDetails.put("csiRsrq", String.valueOf(cellSignalStrengthNr.getCsiRsrq()));
                networkEventDetails.put("ssRsrq", String.valueOf(cellSignalStrengthNr.getSsRsrq()));
                networkEventDetails.put("csiSinr", String.valueOf(cellSignalStrengthNr.getCsiSinr()));
                // Cleared so an rssnr left by an earlier LTE cell is not reported alongside NR
                // values.
                networkEventDetails.put("rssnr", ""); // NR no value for this.
                networkEventDetails.put("sinr", String.valueOf(cellSignalStrengthNr.getSsSinr()));

            } else if (signalStrength instanceof CellSignalStrengthGsm) {
                CellSignalStrengthGsm cellSignalStrengthGsm = (CellSignalStrengthGsm) signalStrength;
                networkEventDetails.put("rssi", String.valueOf(cellSignalStrengthGsm.getRssi()));
            }

            // Only the first cell reaching this block contributes identity fields; the break below
            // ends the loop.
            if (cell.getCellIdentity() != null) {
                Timber.i("CellIdentity");
                isCellIdentity = true;
                if (cell.getCellIdentity() instanceof CellIdentityLte) {
                    CellIdentityLte cellIdentityLte = (CellIdentityLte)cell.getCellIdentity();
                    networkEventDetails.put("band", String.valueOf(NetworkBand.getLTEBand(cellIdentityLte.getEarfcn())));
                    networkEventDetails.put("freqChanNum", String.valueOf(cellIdentityLte.getEarfcn()));
                    networkEventDetails.put("mcc", nullToEmpty(cellIdentityLte.getMccString()));
                    networkEventDetails.put("mnc", nullToEmpty(cellIdentityLte.getMncString()));
                    networkEventDetails.put("pci", String.valueOf(cellIdentityLte.getPci()));
                    networkEventDetails.put("tac", String.valueOf(cellIdentityLte.getTac()));

                } else if (cell.getCellIdentity() instanceof CellIdentityNr) {
                    CellIdentityNr cellIdentityNR = (CellIdentityNr)cell.getCellIdentity();
                    networkEventDetails.put("band", String.valueOf(NetworkBand.getNRBand(cellIdentityNR.getNrarfcn())));
                    networkEventDetails.put("freqChanNum", String.valueOf(cellIdentityNR.getNrarfcn()));
                    networkEventDetails.put("mcc", nullToEmpty(cellIdentityNR.getMccString()));
                    networkEventDetails.put("mnc", nullToEmpty(cellIdentityNR.getMncString()));
                    networkEventDetails.put("pci", String.valueOf(cellIdentityNR.getPci()));
                    networkEventDetails.put("tac", String.valueOf(cellIdentityNR.getTac()));

                } else if (cell.getCellIdentity() instanceof CellIdentityGsm) {
                    CellIdentityGsm cellIdentityGsm = (CellIdentityGsm)cell.getCellIdentity();
                    // For a GSM identity the band key holds the BSIC, and rssi is rewritten from
                    // this same cell's signal strength.
                    CellSignalStrengthGsm cellSignalStrengthGsm = (CellSignalStrengthGsm) signalStrength;

                    networkEventDetails.put("band", String.valueOf(cellIdentityGsm.getBsic()));
                    networkEventDetails.put("rssi", String.valueOf(cellSignalStrengthGsm.getRssi()));
                    networkEventDetails.put("mcc", nullToEmpty(cellIdentityGsm.getMccString()));
                    networkEventDetails.put("mnc", nullToEmpty(cellIdentityGsm.getMncString()));

                } else if (cell.getCellIdentity() instanceof CellIdentityWcdma) {
                    CellIdentityWcdma cellIdentityWcdma = (CellIdentityWcdma)cell.getCellIdentity();
                    networkEventDetails.put("mcc", nullToEmpty(cellIdentityWcdma.getMccString()));
                    networkEventDetails.put("mnc", nullToEmpty(cellIdentityWcdma.getMncString()));
                }
                Timber.i("isCellIdentity : %b", isCellIdentity);
                break;
            }

        }

        // The array always has two slots, so this check always passes. When no capabilities are
        // available both slots are null and nullToEmpty turns them into "".
        String[] calculatedSpeed = calculateNetworkSpeed(mContext);
        if (calculatedSpeed.length > 0) {
            networkEventDetails.put("downspeed", nullToEmpty(calculatedSpeed[0]));
            networkEventDetails.put("upspeed", nullToEmpty(calculatedSpeed[1]));
            networkEventDetails.put("speed_units", "Mbps");
        }

        // Empty when disconnected or when the probe fails; otherwise a millisecond count.
        networkEventDetails.put("latency", getLatency(networkAvailable));

        Timber.i("networkEventData");
        // Serialised last, so every details key set above, including latency, is in the JSON.
        networkEventData.put("details", new Gson().toJson(networkEventDetails));

        return networkEventData;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either becomes "".
     */
    private String nullToEmpty(String string) {
        return (TextUtils.isEmpty(string)) ? "" : string;
    }

    /**
     * Reads the "apn" column of the first row returned for the preferred-APN URI; returns "" when
     * the cursor is null or has no rows. The finally block closes the cursor even if reading the
     * column throws.
     */
    private String getApn() {
        String APN = "";
        Cursor c = null;
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            c = contentResolver.query(IConstants.PREFERRED_APN_URI, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                APN = c.getString(c.getColumnIndex("apn"));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return APN;
    }

    /**
     * Converts both dBm readings to linear power and returns RSRP divided by RSSI as a plain
     * ratio, not in dB. Example: rssi -60 and rsrp -80 give 10^-8 / 10^-6 = 0.01.
     */
    private double getSinrLte(CellSignalStrengthLte cellSignalStrengthLte) {
        int rssi = cellSignalStrengthLte.getRssi();
        int rsrp = cellSignalStrengthLte.getRsrp();
        double total = Math.pow(10.0, rssi / 10.0);
        double signal = Math.pow(10.0, rsrp / 10.0);
        return signal / total;
    }

   /**
    * Returns "" when the state is the disconnected string or any exception occurs; otherwise the
    * average time of three HEAD connections to the tenant API URL.
    */
   private String getLatency(String networkAvailable) {

        String testIp = "";
        // Any text other than the disconnected resource string counts as connected.
        if (!networkAvailable.equals(mContext.getResources().getString(R.string.network_disconnected))) {
            // save latency data only if connection exists
            testIp = ((SSClientApp) mContext.getApplicationContext()).getApplicationComponent().provideTenantSettings().getTenantApiUrl();
        } else {
            return "";
        }

        // Example: connect times 40, 50 and 61 ms give sum 151 and average 50, because long
        // division drops the remainder.
        int rep = 3;
        String output = "0";
        try {
            URL url = new URL(testIp);
            // A URL whose connection is not HTTPS makes this cast throw, which the catch turns
            // into "".
            HttpsURLConnection urlc = (HttpsURLConnection) url.openConnection();
            long average = 0, sum = 0, current = 0;
            urlc.setRequestMethod("HEAD");

            // A fresh connection is made for each of the three probes, and only the time taken by
            // connect() is counted.
            for (int i = 0; i < rep; i = i + 1) {
                if (i > 0) {
                    urlc = (HttpsURLConnection) url.openConnection();
                    urlc.setRequestMethod("HEAD");
                }
                current = System.currentTimeMillis();
                urlc.connect();
                current = System.currentTimeMillis() - current;
                urlc.disconnect();
                sum = sum + current;
            }
            //Save results after the averaging
            average = sum / rep;
            output = String.valueOf(average);
        } catch (Exception e) {
            Timber.e(e.getMessage());
            return "";
        }

        return output;
    }

    /**
     * Returns {down, up} in Kbps divided by 1024, formatted to two decimals, e.g. 20480 Kbps
     * becomes "20.00". Both slots stay null when the active network has no capabilities.
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    private String[] calculateNetworkSpeed(Context context) {
        String[] results = new String[2];
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities nc = cm.getNetworkCapabilities(network);
        if (nc == null) {
            return results;
        }
        double downSpeed = nc.getLinkDownstreamBandwidthKbps();
        double upSpeed = nc.getLinkUpstreamBandwidthKbps();
        downSpeed = downSpeed / 1024;
        upSpeed = upSpeed / 1024;

        results[0] = String.format("%.2f", downSpeed);
        results[1] = String.format("%.2f", upSpeed);

        return results;
    }

    /**
     * Decides from three stored settings (last event text, last network type, display type)
     * whether this change is new, and records the new state before returning true.
     */
    private boolean shouldSendEvent(boolean isNsaNetwork, String networkAvailable) {

        SharedPreferencesBase networkSetting = ((SSClientApp) mContext.getApplicationContext()).getApplicationComponent().provideOpIntelEventSettings();

        // An NSA report is suppressed while the stored display type is already NSA; the first one
        // records NSA so repeats are ignored until a connected or disconnected event resets it to
        // 0.
        if (isNsaNetwork) {
            int display_type_nw = networkSetting.getInt(OpIntelAppSettingKeys.NetworkDisplayType);
            if (display_type_nw == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA) {
                Timber.i("Ignoring 5G NSA event");
                return false;
            } else {
                networkSetting.put(OpIntelAppSettingKeys.NetworkDisplayType, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA);
            }
        } else {
            if (networkAvailable.equals(mContext.getResources().getString(R.string.network_disconnected))) {
                // The default is the disconnected string, so a disconnect with no stored history
                // is suppressed rather than reported.
                String prevNetwork = networkSetting.getString(OpIntelAppSettingKeys.NetworkEvent, mContext.getResources().getString(R.string.network_disconnected));
                if (prevNetwork.equals(mContext.getResources().getString(R.string.network_disconnected))) {
                    Timber.i("Ignoring network_disconnected event");
                    return false;
                }
                // A real disconnect resets the listener and display types to 0 so the next
                // connected or NSA event is not treated as a repeat.
                networkSetting.put(OpIntelAppSettingKeys.PhoneStateListenerType, 0);
                networkSetting.put(OpIntelAppSettingKeys.NetworkDisplayType, 0);
                networkSetting.put(OpIntelAppSettingKeys.NetworkEvent, mContext.getResources().getString(R.string.network_disconnected));
            } else {

                TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                // Read without a default; the later equals call assumes getString returns a
                // non-null value here.
                String prevNetwork = networkSetting.getString(OpIntelAppSettingKeys.NetworkEvent);
                int prevNetworkType = networkSetting.getInt(OpIntelAppSettingKeys.NetworkType);

                if (telephonyManager == null) {
                    Timber.i("telephonyManager is null");
                    return false;
                }
                int networkType = telephonyManager.getDataNetworkType();

                // A network type whose class is unknown is suppressed and leaves the stored state
                // unchanged.
                if (nullToEmpty(NetworkType.getNetworkClass(networkType)).equals("")) {
                    Timber.i("networkType is empty");
                    return false;
                }

                // A repeat of the same text and type is suppressed unless the display type is NSA.
                // Example: after an NSA event, a connected event on the same LTE type is sent,
                // which marks the return from NSA.
                if (prevNetwork.equals(networkAvailable) && prevNetworkType == networkType) {
                    if (networkSetting.getInt(OpIntelAppSettingKeys.NetworkDisplayType) != TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA) {
                        Timber.i("Ignoring network_connected event");
                        return false;
                    }
                }

                // Stores the connected resource string rather than networkAvailable, so the repeat
                // check above matches only when callers pass that exact string.
                networkSetting.put(OpIntelAppSettingKeys.NetworkEvent, mContext.getResources().getString(R.string.network_connected));
                networkSetting.put(OpIntelAppSettingKeys.NetworkType, networkType);
                // Clearing the display type lets the next NSA report through.
                networkSetting.put(OpIntelAppSettingKeys.NetworkDisplayType, 0);
            }
        }
        return true;
    }
}
