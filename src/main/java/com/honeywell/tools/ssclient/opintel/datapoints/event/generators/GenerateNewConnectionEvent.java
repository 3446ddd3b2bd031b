/*
 * Collects device identity, firmware, battery, network, update-capability, module and license
 * details into a flat map of strings and hands it to a new-connection event builder. The
 * constructor fetches the app settings once and caches the device type, a battery source for that
 * type and the agent-awake flag. generate then calls makeNewConnectionEventData, copies every pair
 * into the builder and returns whatever the builder's build reports. Nested data (update
 * capabilities, modules, licenses) is turned into JSON text so it fits the string-only map. Each
 * of those blocks falls back to "Unknown" if building its JSON throws.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.generators;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.honeywell.licensing.License;
import com.honeywell.tools.ssclient.InfoFields;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceNewConnectionEvent;
import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.battery.BatteryObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.helpers.StringManipulators;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.Result;
import com.honeywell.tools.ssclient.opintel.utils.DeviceAliasNameProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class GenerateNewConnectionEvent implements IConstants
{
    private final Context mContext;
    private final OpIntelAppSettings.DeviceType mDeviceType;
    private final BatteryObservable mBatteryObservable;
    /**
     * Read once in the constructor, so an instance keeps reporting this value even if the setting
     * changes later.
     */
    private final boolean mAgentAwake;

    public GenerateNewConnectionEvent(final Context context)
    {

        OpIntelAppSettings applicationSettings = ((SSClientApp)(context.getApplicationContext()))
                .getApplicationComponent()
                .provideOpIntelAppSettings();

        mContext = context;
        mDeviceType = applicationSettings.getDeviceType();
        // The battery source is chosen by device type, so it must be created after mDeviceType has
        // been read.
        mBatteryObservable = BatteryObservable.get(context, mDeviceType);
        mAgentAwake = applicationSettings.getAgentAwakeStatus();
    }

    public boolean generate( final boolean typeGateway)
    {
        final Map<String, String> newConnectionEventData = makeNewConnectionEventData(typeGateway);

        final SentienceNewConnectionEvent.Builder event = new SentienceNewConnectionEvent.Builder();
        // HashMap iteration order is unspecified, so the pairs reach the builder in no fixed
        // order.
        for(Map.Entry<String, String> data: newConnectionEventData.entrySet())
        {
            event.addKeyValuePair(data.getKey(), data.getValue());
        }

        // The boolean comes solely from the builder's build call; nothing in this class checks the
        // map's contents first.
        return event.build(this.mContext);
    }

    /**
     * Fills keys in sequence; a few are optional and only appear under conditions described below,
     * and later puts on the same key overwrite earlier ones.
     */
    private Map<String, String> makeNewConnectionEventData( final boolean typeGateway )
    {
        final Map<String, String> result = new HashMap<>();

        final String model = Build.MODEL;
        final String serialNumber = MetadataObservable.getDeviceSerialNumber().getValue();

        // Model and serial are joined with no separator, e.g. model "X1" and serial "123" give
        // "X1123"; deviceuniqueid below is built the same way.
        result.put("name", model + serialNumber);
        result.put("AliasName", new DeviceAliasNameProvider(mContext).getAliasNameForNewConnection());
        result.put("timestamp", TimestampHelpers.getTimestampWithUTCOffset());
        result.put("osinfo", "Android " +MetadataObservable.getOSVersion().getValue());
        result.put("securitypatchlevel", MetadataObservable.getSecurityPatchLevel().getValue());
        result.put("connectedagentversion", MetadataObservable.getConnectedAgentVersion(mContext).getValue());
        result.put("firmwareversion", MetadataObservable.getFirmwareVersion(mDeviceType).getValue());
        // The gateway id is always sent as an empty string from here.
        result.put("gatewayid", "");
        result.put("model", model);
        result.put("configurationnumber", MetadataObservable.getHardwareCfgString(mDeviceType).getValue());

        // The switch has no default, so any device type not listed gets no "family" key at all.
        switch (mDeviceType)
        {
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
                result.put("family", "Dubai");
                break;
            case DEVICE_TYPE_CT50:
                result.put("family", "Helsinki");
                break;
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
                result.put("family", "EDA");
                break;
        }

        result.put("type", "MobileComputer");
        // Stored as text, "true" or "false".
        result.put("typeGateway", Boolean.toString(typeGateway));
        result.put("deviceuniqueid", model + MetadataObservable.getDeviceSerialNumber().getValue());
        // This placeholder keeps the key present even when the battery serial lookup fails; it is
        // overwritten only when the result is OK.
        result.put("batteryserialnumber", "");

        Result batteryStatus;
        batteryStatus = mBatteryObservable.getBatterySerialNumber();
        if (batteryStatus.isOK())
        {
            result.put("batteryserialnumber", (String) batteryStatus.getValue());
        }

        Result chargerState ;
        // Unlike the serial number, the charging state has no placeholder, so the key is missing
        // when the lookup is not OK.
        chargerState = mBatteryObservable.getBatteryChargerState();
        if (chargerState.isOK())
        {
            result.put("batteryChargingState", (String) chargerState.getValue());
        }

        Result inetAddress = MetadataObservable.getInetAddress();
        // The zone index is stripped before both logging and storing, so the log shows the same
        // value that is sent.
        Timber.d("ipaddress %s", stripIpv6ZoneIndex((String) inetAddress.getValue()));
        result.put("ipaddress", stripIpv6ZoneIndex((String)inetAddress.getValue()));

        result.put("BluetoothAddress", MetadataObservable.getBluetoothAddress(mContext).getValue());
        result.put("WiFiMacAddress", MetadataObservable.getWiFiMacAddress(mContext, mDeviceType).getValue());

        final String batteryLevel = mBatteryObservable.getBatteryLevel().getValue();

        // A null or empty battery level is normalised to "".
        result.put("BatteryLevel", TextUtils.isEmpty(batteryLevel) ? "" : batteryLevel);
        result.put("Imei", MetadataObservable.getImei(mContext).getValue());
        result.put("Meid", MetadataObservable.getMeid(mContext).getValue());


        final ConnectivityManagerBus cmb = ((SSClientApp)(mContext.getApplicationContext()))
                .getApplicationComponent()
                .provideConnectivityManagerBus();

        final boolean wiFiAvailable = cmb.isWiFiAvailable();
        final boolean mobileAvailable = cmb.isMobileAvailable();

        // WiFi takes priority over mobile: with both available the result is "WiFi", with only
        // mobile it is "Mobile data", and with neither it stays "None".
        String connectionType = "None";
        if (wiFiAvailable)
        {
            connectionType = "WiFi";
        }
        else
        {
            if (mobileAvailable)
            {
                connectionType = "Mobile data";
            }
        }

        result.put("CurrentWirelessConnection", connectionType);

        try
        {
            final JSONObject fotaObj = new JSONObject();
            String fotaVersion = "";
            // For the first group, firmware text is reshaped: "1.2-DEBUG-(5)" becomes "1.2D-(5)",
            // then "1.2D.5)", then "1.2D.5".
            switch (mDeviceType)
            {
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
                    fotaVersion = MetadataObservable.getFirmwareVersion(mDeviceType).getValue().replace("-DEBUG", "D").replace("-(",".").replace(")","");
                    break;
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
                    fotaVersion = MetadataObservable.getFirmwareVersion(mDeviceType).getValue();
                    break;
                // The default branch does the same as the second group, so only the first group's
                // versions are reshaped.
                default:
                    fotaVersion = MetadataObservable.getFirmwareVersion(mDeviceType).getValue();
                    break;
            }
            fotaObj.put("Version", StringManipulators.trimLeadingZeros(fotaVersion));
            fotaObj.put("AssetType", "FOTA");

            final JSONObject appOtaObj = new JSONObject();
            appOtaObj.put("Version", StringManipulators.trimLeadingZeros(MetadataObservable.getConnectedAgentVersion(mContext).getValue()));
            appOtaObj.put("AssetType", "APPOTA-SSCLIENT");

            final JSONObject commonEsObj = new JSONObject();
            commonEsObj.put("Version", StringManipulators.trimLeadingZeros(MetadataObservable.getESVersion(mContext).getValue()));
            commonEsObj.put("AssetType", "FOTA-COMMONES");

            // The array order is fixed: firmware, then connected agent, then ES version.
            final JSONArray updateCapabilitiesArr = new JSONArray();
            updateCapabilitiesArr.put(fotaObj);
            updateCapabilitiesArr.put(appOtaObj);
            updateCapabilitiesArr.put(commonEsObj);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("UpdateCapabilities", updateCapabilitiesArr);
            // Stored as JSON text of the form {"UpdateCapabilities":[...three objects...]}.
            result.put("UpdateCapabilities", jsonObj.toString());
        }
        catch (final JSONException exception)
        {
            Timber.e(exception);
            result.put("UpdateCapabilities", "Unknown");
        }

        try
        {
            // The module list is constant: three modules, each at version "1.0".
            final JSONObject fotaModuleObj = new JSONObject();
            fotaModuleObj.put("Version", "1.0");
            fotaModuleObj.put("Module", "FOTA");
            final JSONObject appOtaModuleObj = new JSONObject();
            appOtaModuleObj.put("Version", "1.0");
            appOtaModuleObj.put("Module", "APPOTA");
            final JSONObject assetSyncModuleObj = new JSONObject();
            assetSyncModuleObj.put("Version", "1.0");
            assetSyncModuleObj.put("Module", "ASSETSYNC");

            final JSONArray modulesArray =  new JSONArray();
            modulesArray.put(fotaModuleObj);
            modulesArray.put(appOtaModuleObj);
            modulesArray.put(assetSyncModuleObj);

            JSONObject modulesObj = new JSONObject();
            modulesObj.put("Modules", modulesArray);
            result.put("Modules", modulesObj.toString());

        }
        catch (final JSONException exception)
        {
            Timber.e(exception);
            result.put("Modules", "Unknown");
        }

        try {
            // buildLicenseList is called before the static InfoFields.mLicenses is read.
            new InfoFields(mContext).buildLicenseList(false);
            ArrayList<License> licenceses = InfoFields.mLicenses;
            // A null list leaves the "Licenses" key out entirely, while an empty list gives
            // {"License":[]}.
            if (licenceses != null) {

                final JSONArray licensesArr = new JSONArray();
                for (License lic : licenceses) {
                    JSONObject licObj = new JSONObject();
                    licObj.put("Version", lic.getVersion());
                    licObj.put("FeatureName", lic.getFeature());
                    licObj.put("ExpirationDate", lic.getExpirationString());
                    licensesArr.put(licObj);
                }

                JSONObject licenseObj = new JSONObject();
                licenseObj.put("License", licensesArr);
                result.put("Licenses", licenseObj.toString());
            }
        } catch (JSONException e) {
            Timber.e(e);
            result.put("Licenses", "Unknown");
        }

        // Uses the flag captured at construction, not a fresh read of the settings.
        result.put("AgentAwake", Boolean.toString(mAgentAwake));


        return result;
    }

    // Strips an IPv6 zone index ("%wlan0") from the address
    private String stripIpv6ZoneIndex(String ip)
    {
        // Only the text before the first '%' is kept; an address with no '%' is returned
        // unchanged.
        int percentSign = ip.indexOf('%');
        if (percentSign != -1)
        {
            ip = ip.substring(0, percentSign);
        }
        return ip;
    }
}
