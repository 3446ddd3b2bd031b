/*
 * Collects cellular (WWAN) status for a network event: subscriber identifiers, carrier, network
 * type and class, serving-cell signal readings and identity, the preferred APN, link bandwidth
 * estimates and a measured connect latency to the tenant API. makeNetworkEvent builds a fresh
 * string map in mNetworkData on each call, drawing on TelephonyManager, the content resolver,
 * ConnectivityManager and HTTPS probes. Most Result getters then read one key from that map and
 * return "" for an absent or empty entry, so they reflect the latest makeNetworkEvent call and
 * need it to have run first. The IMEI, MEID, phone number, MSISDN, IMSI, carrier and network type
 * getters instead query the platform or MetadataObservable live. get hands out one shared
 * instance.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.wwan;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GSM;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_NR;
import static android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;

import android.annotation.SuppressLint;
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
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettingKeys;
import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.network.NetworkBand;
import com.honeywell.tools.ssclient.opintel.datapoints.network.NetworkType;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import timber.log.Timber;

@SuppressWarnings("DEPRECATION")
public class WWanObservable implements IConstants {

    /**
     * Text returned by getMsisdn when the line-1 number is null or empty.
     */
    private static final String UNAVAILABLE = "Unavailable";

    /**
     * Lazily created shared instance; once get assigns it, it is never replaced.
     */
    private static WWanObservable INSTANCE;

    /**
     * makeNetworkEvent casts this context to SSClientApp, so it must be the application object
     * itself whenever that method is used.
     */
    private final Context mContext;
    /**
     * Looked up once in the constructor; the getters test it for null, while makeNetworkEvent
     * fetches its own TelephonyManager.
     */
    private final TelephonyManager mTelephonyManager;
    private final SubscriptionManager mSubscriptionManager;

    /**
     * Holds the map built by the latest makeNetworkEvent call and is null until the first call;
     * each call assigns a new map, so a reference taken earlier still holds the old event.
     */
    public Map<String, String> mNetworkData;

    @SuppressLint("MissingPermission")
    public WWanObservable(final Context context) {
        super();
        this.mContext = context;
        this.mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.mSubscriptionManager = SubscriptionManager.from(context);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; only the context from the
     * first call is kept, and contexts passed later are ignored.
     */
    public static synchronized WWanObservable get(final Context context) {
        if (INSTANCE == null) {
            INSTANCE = new WWanObservable(context);
        }
        return INSTANCE;
    }

    /**
     * Fetches the IMEI.
     *
     * @return IMEI
     */
    Result<String> getImei() {
        return MetadataObservable.getImei(mContext);
    }

    /**
     * Fetches the MEID.
     *
     * @return MEID
     */
    Result<String> getMeid() {
        return MetadataObservable.getMeid(mContext);
    }

    public Result<String> getPhoneNumber() {
        // Joins the numbers with commas and no spaces, e.g. a list [x, y, z] yields "x,y,z"; a
        // null or empty list yields "".
        List<String> phoneNumber = MetadataObservable.getPhoneNumber(mContext);
        String phoneNumbers = "";
        if (phoneNumber != null && phoneNumber.size() > 0) {
            Iterator<String> iterator = phoneNumber.iterator();
            while (iterator.hasNext()) {
                // The separator is appended only when another element follows, so the text never
                // ends with a comma.
                phoneNumbers += iterator.next() + (iterator.hasNext() ? "," : "");
            }
        }
        return Result.ok(phoneNumbers);
    }

    /**
     * @return Msisdn, or "Unavailable" when empty
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public Result<String> getMsisdn() {
        // Read live from TelephonyManager on every call, not from mNetworkData.
        String _msisdn = mTelephonyManager.getLine1Number();
        return Result.ok(TextUtils.isEmpty(_msisdn) ? UNAVAILABLE : _msisdn);
    }

    /**
     * @return IMSI, or "Unavailable" when empty
     */
    @SuppressLint("HardwareIds")
    public Result<String> getImsi() {
        // Same text as UNAVAILABLE, held as a local value.
        String unset = "Unavailable";

        if (mTelephonyManager == null) {
            return Result.ok(unset);
        }

        // Read live; a null or empty subscriber ID becomes "Unavailable" rather than an error.
        String subscriberId = mTelephonyManager.getSubscriberId();

        return Result.ok(TextUtils.isEmpty(subscriberId) ? unset : subscriberId);
    }

    @SuppressLint("MissingPermission")
    public Result<String> getNetworkCarrier() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        // Read live on each call; null collapses to "".
        String networkCarrier = this.mTelephonyManager.getNetworkOperatorName();
        return Result.ok(TextUtils.isEmpty(networkCarrier) ? "" : networkCarrier);
    }

    public Result<String> getNetworkType() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        String networkTypeCode;
        // On API 30 (R) and later the data network type is used, earlier releases read
        // getNetworkType; either code is named by this class's own getNetworkTypeName, separate
        // from the "networktype" entry makeNetworkEvent stores through NetworkType.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            networkTypeCode = getNetworkTypeName(mTelephonyManager.getDataNetworkType());
        else
            networkTypeCode = getNetworkTypeName(mTelephonyManager.getNetworkType());

        return Result.ok(TextUtils.isEmpty(networkTypeCode) ? "" : networkTypeCode);
    }

    public Result<String> getNetworkClass() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        // Entry written by makeNetworkEvent: "5G NSA" when the display-type setting matches NR
        // NSA, otherwise the class NetworkType derives from the raw network type.
        String networkClass = mNetworkData.getOrDefault("networkclass", "");

        return Result.ok(TextUtils.isEmpty(networkClass) ? "" : networkClass);
    }

    public Result<String> getBand() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        // For LTE and NR cells this is derived from the channel number through NetworkBand; for a
        // GSM cell it holds the BSIC; a WCDMA cell leaves it absent, giving "".
        String band = mNetworkData.getOrDefault("band", "");

        return Result.ok(TextUtils.isEmpty(band) ? "" : band);
    }

    public Result<String> getCsiRsrp() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        // Only an NR cell fills csiRsrp, csiRsrq, ssRsrq and csiSinr, so when the chosen cell is
        // LTE these getters return "".
        String csiRsrp = mNetworkData.getOrDefault("csiRsrp", "");

        return Result.ok(TextUtils.isEmpty(csiRsrp) ? "" : csiRsrp);
    }

    public Result<String> getCsiRsrq() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        String csiRsrq = mNetworkData.getOrDefault("csiRsrq", "");

        return Result.ok(TextUtils.isEmpty(csiRsrq) ? "" : csiRsrq);
    }

    public Result<String> getSsRsrq() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        String ssRsrq = mNetworkData.getOrDefault("ssRsrq", "");

        return Result.ok(TextUtils.isEmpty(ssRsrq) ? "" : ssRsrq);
    }

    public Result<String> getCsiSinr() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        String signalStrength = mNetworkData.getOrDefault("csiSinr", "");

        return Result.ok(TextUtils.isEmpty(signalStrength) ? "" : signalStrength);
    }

    public Result<String> getRssnr() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        // For an NR cell makeNetworkEvent stores "" under this key, so the result is "" even
        // though the key exists.
        String rssnr = mNetworkData.getOrDefault("rssnr", "");

        return Result.ok(TextUtils.isEmpty(rssnr) ? "" : rssnr);
    }

    public Result<String> getRsrp() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        // Holds LTE RSRP for an LTE cell and SS-RSRP for an NR cell.
        String rsrp = mNetworkData.getOrDefault("rsrp", "");

        return Result.ok(TextUtils.isEmpty(rsrp) ? "" : rsrp);
    }

    public Result<String> getRsrq() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        String rsrq = mNetworkData.getOrDefault("rsrq", "");

        return Result.ok(TextUtils.isEmpty(rsrq) ? "" : rsrq);
    }

    public Result<String> getRssi() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        String rssi = mNetworkData.getOrDefault("rssi", "");

        return Result.ok(TextUtils.isEmpty(rssi) ? "" : rssi);
    }

    public Result<String> getSinr() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        // For LTE this is the linear ratio from getSinrLte printed as a double; for NR it is the
        // SS-SINR integer.
        String sinr = mNetworkData.getOrDefault("sinr", "");

        return Result.ok(TextUtils.isEmpty(sinr) ? "" : sinr);
    }

    public Result<String> getFreqChanNum() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        // EARFCN for an LTE cell, NRARFCN for an NR cell; absent for GSM and WCDMA.
        String freq = mNetworkData.getOrDefault("freqChanNum", "");

        return Result.ok(TextUtils.isEmpty(freq) ? "" : freq);
    }

    public Result<String> getMcc() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        String mcc = mNetworkData.getOrDefault("mcc", "");

        return Result.ok(TextUtils.isEmpty(mcc) ? "" : mcc);
    }

    public Result<String> getMnc() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        String mnc = mNetworkData.getOrDefault("mnc", "");

        return Result.ok(TextUtils.isEmpty(mnc) ? "" : mnc);
    }

    public Result<String> getPci() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        // Only LTE and NR identities supply pci and tac; GSM and WCDMA cells leave both absent.
        String pci = mNetworkData.getOrDefault("pci", "");

        return Result.ok(TextUtils.isEmpty(pci) ? "" : pci);
    }

    public Result<String> getTac() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        String tac = mNetworkData.getOrDefault("tac", "");

        return Result.ok(TextUtils.isEmpty(tac) ? "" : tac);
    }

    public Result<String> getApn() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        // Preferred APN read by getApnData when the event was built.
        String apn = mNetworkData.getOrDefault("apn", "");

        return Result.ok(TextUtils.isEmpty(apn) ? "" : apn);
    }

    public Result<String> getSimId() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        // SIM serial number captured in makeNetworkEvent.
        String simId = mNetworkData.getOrDefault("simid", "");

        return Result.ok(TextUtils.isEmpty(simId) ? "" : simId);
    }

    public Result<String> getLatency() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        // Average connect time in milliseconds from getLatencyData, or "" when the probe threw.
        String latency = mNetworkData.getOrDefault("latency", "");

        return Result.ok(TextUtils.isEmpty(latency) ? "" : latency);
    }

    public Result<String> getDownSpeed() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        // Two-decimal bandwidth estimates from calculateNetworkSpeed; speedUnits is set to "Mbps"
        // in the same step.
        String downspeed = mNetworkData.getOrDefault("downspeed", "");

        return Result.ok(TextUtils.isEmpty(downspeed) ? "" : downspeed);
    }

    public Result<String> getUpSpeed() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        String upspeed = mNetworkData.getOrDefault("upspeed", "");

        return Result.ok(TextUtils.isEmpty(upspeed) ? "" : upspeed);
    }

    public Result<String> getSpeedUnits() {
        if (mTelephonyManager == null) {
            return Result.ok("");
        }
        String speedUnits = mNetworkData.getOrDefault("speedUnits", "");

        return Result.ok(TextUtils.isEmpty(speedUnits) ? "" : speedUnits);
    }

    @SuppressLint("WrongConstant")
    private String getNetworkTypeName(int query) {
        // Turns TelephonyManager network-type codes into fixed text names.
        switch (query) {
            case NETWORK_TYPE_UNKNOWN:
                return "UNKNOWN";
            case NETWORK_TYPE_GPRS:
                return "GPRS";
            case NETWORK_TYPE_EDGE:
                return "EDGE";
            case NETWORK_TYPE_UMTS:
                return "UMTS";
            case NETWORK_TYPE_CDMA:
                return "CDMA";
            case NETWORK_TYPE_EVDO_0:
                return "EVDO_0";
            case NETWORK_TYPE_EVDO_A:
                return "EVDO_A";
            case NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case NETWORK_TYPE_HSPA:
                return "HSPA";
            case NETWORK_TYPE_IDEN:
                return "IDEN";
            case NETWORK_TYPE_EVDO_B:
                return "EVDO_B";
            case NETWORK_TYPE_LTE:
                return "LTE";
            case NETWORK_TYPE_EHRPD:
                return "EHRPD";
            case NETWORK_TYPE_HSPAP:
                return "HSPAP";
            case NETWORK_TYPE_TD_SCDMA:
                return "TD_SCDMA";
            case NETWORK_TYPE_IWLAN:
                return "IWLAN";
            case NETWORK_TYPE_GSM:
                return "GSM";
            case NETWORK_TYPE_NR:
                return "NR";
            default:
                // An unlisted code keeps its number in the text, e.g. a code of 99 yields "UNKNOWN
                // (code=99)", so new platform values stay distinguishable from the real UNKNOWN.
                return "UNKNOWN (code=" + query + ")";
        }
    }

    @SuppressLint("MissingPermission")
    public Map<String, String> makeNetworkEvent() {
        // Settings come from the application component; the cast succeeds only when mContext is
        // the SSClientApp instance.
        SharedPreferencesBase preferences = ((SSClientApp) mContext).getApplicationComponent().provideOpIntelEventSettings();
        TelephonyManager telephonyManager =
                (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);

        if (telephonyManager == null)
            Timber.i("telephonyManager is null");

        // A new map per call, so keys from a previous event never carry over into this one.
        mNetworkData = new HashMap<>();
        mNetworkData.put("eventname", "NETWORK_EVENT");
        mNetworkData.put("category", "Network");
        mNetworkData.put("message", "Network Status");
        // Model name followed directly by the serial number, with no separator.
        mNetworkData.put("deviceuniqueid",
                android.os.Build.MODEL + MetadataObservable.getDeviceSerialNumber().getValue());
        mNetworkData.put("timestamp", TimestampHelpers.getTimestampWithUTCOffset());

        // This raw code feeds networktype and networkclass unless the NR NSA display setting
        // overrides them below.
        int networkType = telephonyManager.getNetworkType();
        boolean isCellIdentity = false;

        mNetworkData.put("simid", nullToEmpty(telephonyManager.getSimSerialNumber()));
        mNetworkData.put("apn", nullToEmpty(getApnData()));
        mNetworkData.put("carriername", nullToEmpty(telephonyManager.getNetworkOperatorName()));
        // When the stored display type equals OVERRIDE_NETWORK_TYPE_NR_NSA, class and type are set
        // to "5G NSA" and "NR" whatever the raw network type is.
        if (preferences.getInt(OpIntelAppSettingKeys.NetworkDisplayType) == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA) {
            Timber.i("5G NSA");
            mNetworkData.put("networkclass", "5G NSA");
            mNetworkData.put("networktype", "NR");
        } else {
            mNetworkData.put("networktype", nullToEmpty(NetworkType.getNetworkTypeName(networkType)));
            mNetworkData.put("networkclass", nullToEmpty(NetworkType.getNetworkClass(networkType)));
        }

        final List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
        // A null cell list is replaced by an empty one, so the loop does nothing and no signal or
        // identity keys are written.
        for (CellInfo cell : cellInfoList != null ? cellInfoList : Collections.<CellInfo>emptyList()) {
            if (cell == null) {
                Timber.d("cell is null");
                continue;
            }

            // Cells without signal strength are skipped before identity is examined, so such a
            // cell can never be the one that ends the loop.
            CellSignalStrength signalStrength = cell.getCellSignalStrength();
            if (signalStrength == null) {
                Timber.d("signalStrength is null");
                continue;
            }

            // Only LTE and NR strengths are stored here; a later cell's values replace an earlier
            // cell's, because put overwrites existing keys.
            if (signalStrength instanceof CellSignalStrengthLte) {
                CellSignalStrengthLte cellSignalStrengthLte = ((CellSignalStrengthLte) signalStrength);
                mNetworkData.put("rsrp", String.valueOf(cellSignalStrengthLte.getRsrp()));
                mNetworkData.put("rsrq", String.valueOf(cellSignalStrengthLte.getRsrq()));
                mNetworkData.put("rssi", String.valueOf(cellSignalStrengthLte.getRssi()));
                mNetworkData.put("rssnr", String.valueOf(cellSignalStrengthLte.getRssnr()));
                mNetworkData.put("sinr", String.valueOf(getSinrLte(cellSignalStrengthLte)));
            } else if (signalStrength instanceof CellSignalStrengthNr) {
                CellSignalStrengthNr cellSignalStrengthNr = ((CellSignalStrengthNr) signalStrength);
                mNetworkData.put("csiRsrp", String.valueOf(cellSignalStrengthNr.getCsiRsrp()));
                mNetworkData.put("rsrp", String.valueOf(cellSignalStrengthNr.getSsRsrp()));
                mNetworkData.put("csiRsrq", String.valueOf(cellSignalStrengthNr.getCsiRsrq()));
                mNetworkData.put("ssRsrq", String.valueOf(cellSignalStrengthNr.getSsRsrq()));
                mNetworkData.put("csiSinr", String.valueOf(cellSignalStrengthNr.getCsiSinr()));
                // NR has no RSSNR reading here, so the key is set to "" to clear an LTE value an
                // earlier cell in this loop may have written.
                mNetworkData.put("rssnr", "");
                mNetworkData.put("sinr", String.valueOf(cellSignalStrengthNr.getSsSinr()));
            }

            // The first cell with a non-null identity writes its identity keys and ends the loop;
            // signal keys written by earlier cells that had no identity remain unless this cell
            // overwrote them.
            if (cell.getCellIdentity() != null) {
                Timber.i("CellIdentity");
                if (cell.getCellIdentity() instanceof CellIdentityLte) {
                    CellIdentityLte cellIdentityLte = ((CellIdentityLte) cell.getCellIdentity());
                    mNetworkData.put("band",
                            String.valueOf(NetworkBand.getLTEBand(cellIdentityLte.getEarfcn())));
                    mNetworkData.put("freqChanNum",
                            String.valueOf(cellIdentityLte.getEarfcn()));
                    // nullToEmpty turns a missing MCC or MNC into "".
                    mNetworkData.put("mcc", nullToEmpty(cellIdentityLte.getMccString()));
                    mNetworkData.put("mnc", nullToEmpty(cellIdentityLte.getMncString()));
                    mNetworkData.put("pci", String.valueOf(cellIdentityLte.getPci()));
                    mNetworkData.put("tac", String.valueOf(cellIdentityLte.getTac()));
                } else if (cell.getCellIdentity() instanceof CellIdentityNr) {
                    CellIdentityNr cellIdentityNr = ((CellIdentityNr) cell.getCellIdentity());
                    mNetworkData.put("band", String.valueOf(NetworkBand.getNRBand(cellIdentityNr.getNrarfcn())));
                    mNetworkData.put("freqChanNum", String.valueOf(cellIdentityNr.getNrarfcn()));
                    mNetworkData.put("mcc", nullToEmpty(cellIdentityNr.getMccString()));
                    mNetworkData.put("mnc", nullToEmpty(cellIdentityNr.getMncString()));
                    mNetworkData.put("pci", String.valueOf(cellIdentityNr.getPci()));
                    mNetworkData.put("tac", String.valueOf(cellIdentityNr.getTac()));
                } else if (cell.getCellIdentity() instanceof CellIdentityGsm) {
                    CellIdentityGsm cellIdentityGsm = ((CellIdentityGsm) cell.getCellIdentity());
                    CellSignalStrengthGsm cellSignalStrengthGsm = ((CellSignalStrengthGsm) signalStrength);
                    // For GSM the band key holds the BSIC value, not a band number.
                    mNetworkData.put("band", String.valueOf(cellIdentityGsm.getBsic()));
                    mNetworkData.put("rssi", String.valueOf(cellSignalStrengthGsm.getRssi()));
                    mNetworkData.put("mcc", nullToEmpty(cellIdentityGsm.getMccString()));
                    mNetworkData.put("mnc", nullToEmpty(cellIdentityGsm.getMncString()));
                } else if (cell.getCellIdentity() instanceof CellIdentityWcdma) {
                    CellIdentityWcdma cellIdentityWcdma = ((CellIdentityWcdma) cell.getCellIdentity());
                    mNetworkData.put("mcc", nullToEmpty(cellIdentityWcdma.getMccString()));
                    mNetworkData.put("mnc", nullToEmpty(cellIdentityWcdma.getMncString()));
                }
                // Set for any non-null identity, including types not matched above, which then end
                // the loop without writing identity keys.
                isCellIdentity = true;
            }
            // Stop after the first cell that reported an identity
            if (isCellIdentity) {
                Timber.i("isCellIdentity : %b" , isCellIdentity );
                break;
            }

        }

        // Bandwidth is read from the active network, which may be Wi-Fi rather than the cellular
        // link.
        String[] speed = calculateNetworkSpeed(mContext);
        // The array from calculateNetworkSpeed always has two entries, so this is always true and
        // speed[1] is in range. When capabilities were unavailable both entries are null; nullToEmpty
        // stores "" for them while speedUnits is still "Mbps".
        if (speed.length > 0){
            mNetworkData.put("downspeed", nullToEmpty(speed[0]));
            mNetworkData.put("upspeed", nullToEmpty(speed[1]));
            mNetworkData.put("speedUnits", "Mbps");
        }
        // getLatencyData makes three blocking HTTPS connects, so this call lasts at least as long
        // as those connection setups.
        mNetworkData.put("latency", getLatencyData());

        return mNetworkData;
    }

    /**
     * Null and empty both map to "", so in effect only null is changed.
     */
    private String nullToEmpty(String string) {
        return TextUtils.isEmpty(string) ? "" : string;
    }

    private String getApnData() {
        Cursor cursor = null;
        String apn = "";

        try {
            // PREFERRED_APN_URI comes from the implemented IConstants; a null projection and
            // selection request every column of every row the provider exposes.
            cursor = mContext.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);

            // Only the first row's "apn" column is read; with a null cursor or no rows the result
            // stays "".
            if (cursor != null && cursor.getCount() > 0) {
                // Move to the first row
                cursor.moveToFirst();

                // Get the APN value from the cursor
                apn = cursor.getString(cursor.getColumnIndex("apn"));
            }
        } finally {
            // Close the cursor to avoid memory leaks
            if (cursor != null) {
                // Runs even when the query or read throws; the exception still propagates to
                // makeNetworkEvent after the cursor is closed.
                cursor.close();
            }
        }
        return apn;
    }

    /**
     * Returns RSRP divided by RSSI as linear powers, which equals 10^((rsrp - rssi) / 10); e.g.
     * rsrp -100 and rssi -70 give 10^-3 = 0.001. The result is a plain ratio, not decibels.
     */
    private double getSinrLte(CellSignalStrengthLte cellSignalStrengthLte) {
        int rssi = cellSignalStrengthLte.getRssi();
        int rsrp = cellSignalStrengthLte.getRsrp();

        // Convert RSSI and RSRP from dBm to linear scale
        double linearRssi = Math.pow(10, rssi / 10.0);
        double linearRsrp = Math.pow(10, rsrp / 10.0);

        // Calculate SINR in linear scale
        return linearRsrp / linearRssi;
    }

    private String getLatencyData() {
        // Target is the tenant API address from tenant settings; this goes through
        // getApplicationContext rather than casting mContext directly as makeNetworkEvent does.
        String tenantApiURL = ((SSClientApp) mContext.getApplicationContext()).getApplicationComponent().provideTenantSettings().getTenantApiUrl();
        try {
            // Create a connection to the website
            HttpsURLConnection connection = (HttpsURLConnection) new URL(tenantApiURL).openConnection();
            // HEAD avoids a body, and only connect() is timed, so each sample measures connection
            // setup, including the TLS handshake, not a response.
            connection.setRequestMethod("HEAD");

            // Perform multiple iterations for accuracy
            long totalLatency = 0;
            // Average of three samples with integer division, e.g. 120, 90 and 95 ms total 305,
            // giving "101".
            int numIterations = 3;

            for (int i = 0; i < numIterations; i++) {
                // A disconnected connection does not connect again, so each probe opens its own.
                if (i > 0) {
                    connection = (HttpsURLConnection) new URL(tenantApiURL).openConnection();
                    connection.setRequestMethod("HEAD");
                }
                // Each sample is the wall-clock time spent inside connect().
                long startTime = System.currentTimeMillis();

                // Attempt to establish a connection
                connection.connect();

                long endTime = System.currentTimeMillis();
                connection.disconnect();
                totalLatency += (endTime - startTime);
            }
            // Calculate the average latency
            long latency = totalLatency / numIterations;

            return String.valueOf(latency);
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
        return "";
    }

    /**
     * Values are the link bandwidth estimates NetworkCapabilities reports for the active network,
     * not measured throughput.
     */
    private String[] calculateNetworkSpeed(Context context) {
        String[] strings = new String[2];
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities =
                connectivityManager.getNetworkCapabilities(network);

        if (networkCapabilities == null) {
            // Both entries remain null here; makeNetworkEvent turns them into "" through
            // nullToEmpty.
            return strings;
        }

        // Get download and upload bandwidth in kilobits per second (Kbps)
        double downloadBandwidthKBps = networkCapabilities.getLinkDownstreamBandwidthKbps();
        double uploadBandwidthKBps = networkCapabilities.getLinkUpstreamBandwidthKbps();

        // Convert to megabits per second (Mbps)
        double downloadBandwidthMBps = downloadBandwidthKBps / 1024.0;
        double uploadBandwidthMBps = uploadBandwidthKBps / 1024.0;

        // Formatted with the default locale, two decimal places.
        strings[0] = String.format("%.2f", downloadBandwidthMBps);
        strings[1] = String.format("%.2f", uploadBandwidthMBps);

        return strings;
    }
}
