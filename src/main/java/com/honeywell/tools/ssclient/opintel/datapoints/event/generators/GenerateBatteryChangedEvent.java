/*
 * Detects a battery swap by comparing the battery serial number read now with the one kept in
 * OpIntelAppSettings, and on a change sends one battery event describing the new battery.
 * generate() is the entry point: it overwrites the stored serial, takes dumps from the gauge and
 * battery-manager observables, saves the current charge percentage for discharge-rate estimation,
 * then has makeNewBatteryEventData flatten everything into string pairs. Those pairs feed a
 * SentienceBatteryEvent builder, whose build result becomes generate()'s result. The stored serial
 * is the only state kept between calls, and it decides whether a later call sends anything.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.generators;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceBatteryEvent;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;
import com.honeywell.tools.ssclient.opintel.datapoints.battery.BatteryDataPoints;
import com.honeywell.tools.ssclient.opintel.datapoints.battery.BatteryObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.batterygauge.BatteryGaugeBase;
import com.honeywell.tools.ssclient.opintel.datapoints.batterygauge.BatteryGaugeObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * This class provides implementation for the battery changed event.
 */

public class GenerateBatteryChangedEvent implements IConstants {
    private final Context mContext;
    private final BatteryObservable mBatteryObservable;
    private final BatteryGaugeObservable mBatteryGaugeObservable;
    /**
     * Holds the serial number of the last battery that triggered an event; generate() both reads
     * it and overwrites it.
     */
    private final OpIntelAppSettings mOpIntelAppSettings;
    /**
     * Read once in the constructor; it selects which observable instances are fetched and sets the
     * isbackupbattery flag.
     */
    private final OpIntelAppSettings.DeviceType mDeviceType;

    /**
     * Public constructor
     */
    public GenerateBatteryChangedEvent(final Context context) {
        // The settings come from the application component, so the context's application context
        // must be an SSClientApp or this cast throws ClassCastException.
        mOpIntelAppSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent()
                .provideOpIntelAppSettings();
        mContext = context;
        mDeviceType = mOpIntelAppSettings.getDeviceType();
        mBatteryObservable = BatteryObservable.get(context, mDeviceType);
        mBatteryGaugeObservable = BatteryGaugeObservable.get(context, mDeviceType);
    }

    /**
     * This method generates a battery changed event and sends it to dropbox.
     */
    public boolean generate() {
        // The serial read now decides everything: a value of "Unknown" in any letter case makes
        // generate() return true at once, leaves the stored serial untouched and sends nothing, so
        // a later call with a real serial still counts as a change.
        final Result<String> result = mBatteryObservable.getBatterySerialNumber();
        // Empty on the first run, and an empty value counts as a change. Example: stored "A" and
        // read "B" sends an event with oldserialnumber "A"; stored "B" and read "B" returns true
        // without sending.
        String oldBatterySerialNumber = mOpIntelAppSettings.getBatterySerialNumber();

        // Check if we have a battery serial number
        if (result.getValue().equalsIgnoreCase("Unknown"))
            return true;


        // Check if we already have sent the battery changed event
        if (TextUtils.isEmpty(oldBatterySerialNumber) || !oldBatterySerialNumber.equals(result.getValue())) {
            // Update battery serial number
            mOpIntelAppSettings.putBatterySerialNumber(result.getValue());


            // Get dump of battery information
            final HashMap<BatteryGaugeBase.Key, String> batteryGaugeInfo = mBatteryGaugeObservable.generateBatteryChangeEvent();
            final HashMap<BatteryObservable.BatteryManagerKey, String> batteryInfo = mBatteryObservable.generateBatteryChangeEvent();

            // The new serial is already saved above, so if the gauge dump is null the change is
            // recorded but no event goes out, and later calls with the same serial return true
            // without sending.
            if (batteryGaugeInfo != null) {
                // Store the current battery level for discharge rate estimation
                final SharedPreferencesBase preferences = new BatteryDataPoints(mContext);
                // Reads the current charge percentage from BatteryManager and stores it under
                // DischargeRateLevel, so the discharge-rate estimate starts from the level the new
                // battery was first seen at.
                final BatteryManager manager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
                final int batteryLevel = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                preferences.put(BatteryObservable.BatteryManagerKey.DischargeRateLevel, batteryLevel);
                Timber.d("batteryLevel :%s", batteryLevel);

                // Generate hashmap with sentience battery event
                Map<String, String> data = makeNewBatteryEventData(oldBatterySerialNumber, result.getValue(), batteryGaugeInfo, batteryInfo);
                // Each flat pair becomes one pair of the event, and the details JSON goes in as a
                // single string value; build(mContext) sends the event, and its boolean is
                // returned as generate()'s result.
                SentienceBatteryEvent.Builder batteryChangedEvent = new SentienceBatteryEvent.Builder();

                // Add key-value pairs
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    batteryChangedEvent.addKeyValuePair(entry.getKey(), entry.getValue());
                }

                // Send battery changed event
                return batteryChangedEvent.build(mContext);
            }
        }

        // Reached when the serial is unchanged or the gauge dump was null; both cases report true.
        return true;
    }

    /**
     * This method builds an HashMap containing all data regarding the battery.
     */
    private Map<String, String> makeNewBatteryEventData(final String oldBatterySerialNumber, final String newBatterySerialNumber, HashMap<BatteryGaugeBase.Key, String> batteryGaugeInfo, HashMap<BatteryObservable.BatteryManagerKey, String> batteryInfo) {
        // Top-level fields with no source here are filled with empty strings, so the event carries
        // the same key set every time.
        HashMap<String, String> data = new HashMap<>();
        data.put("serialnumber", newBatterySerialNumber);
        // The device identity is the model name followed directly by the device serial, with no
        // separator; for example, model "M" and serial "123" give "M123".
        data.put("deviceuniqueid", Build.MODEL + MetadataObservable.getDeviceSerialNumber().getValue());
        data.put("manufacturer", "");
        data.put("manufacturedate", mBatteryObservable.getManufacturedDate().getValue());
        data.put("partnumber", mBatteryObservable.getPartNumber().getValue());
        data.put("batterychemistry", batteryInfo.get(BatteryObservable.BatteryManagerKey.Technology));
        // "true" only for DEVICE_TYPE_CN80, and "false" for every other device type.
        data.put("isbackupbattery", (mDeviceType == OpIntelAppSettings.DeviceType.DEVICE_TYPE_CN80) ? "true" : "false");
        data.put("photourl", "");
        data.put("batteryfirmwareversion", "");
        data.put("lowtemperature", "");
        data.put("hightemperature", "");
        data.put("extremetemperature", "");
        // Here the design capacity comes from the gauge dump, whereas Battery.DesignCap in the
        // details is queried from the gauge observable separately.
        data.put("capacity", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.BatteryGaugeDesignCap)));
        // This may be null or empty for the first battery seen, because it is not passed through
        // nullToEmpty().
        data.put("oldserialnumber", oldBatterySerialNumber);
        data.put("devicetype", "handheld");

        // Make details
        HashMap<String, String> details = new HashMap<>();
        // Detail values mix three sources: the battery-manager dump (health, charging, plug type,
        // level, temperature, voltage), the gauge dump, and direct observable queries. Each one
        // passes through nullToEmpty.
        details.put("Battery.Health", nullToEmpty(batteryInfo.get(BatteryObservable.BatteryManagerKey.Health)));
        details.put("Battery.CycleCount", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.CycleCount)));
        details.put("Battery.RemainCap", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.BatteryGaugeRemainCap)));
        details.put("Battery.FullCap", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.BatteryGaugeFullCap)));
        details.put("Battery.DesignCap", nullToEmpty(mBatteryGaugeObservable.getBatteryGaugeDesignCapAsString().getValue()));
        details.put("Battery.TTF", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.BatteryGaugeTTF)));
        details.put("Battery.ChargerState", nullToEmpty(batteryInfo.get(BatteryObservable.BatteryManagerKey.Charging)));
        details.put("Battery.Charger.Type", nullToEmpty(batteryInfo.get(BatteryObservable.BatteryManagerKey.PlugType)));
        details.put("Battery.Level", nullToEmpty(batteryInfo.get(BatteryObservable.BatteryManagerKey.Level)));
        details.put("Battery.Temp.Current", nullToEmpty(batteryInfo.get(BatteryObservable.BatteryManagerKey.Temperature)));
        details.put("Battery.MinTemp", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.BatteryGaugeMinTemp)));
        details.put("Battery.MaxTemp", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.BatteryGaugeMaxTemp)));
        details.put("Battery.TTE", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.BatteryGaugeTTE)));
        details.put("Battery.RepCap", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.BatteryGaugeRepCap)));
        details.put("Battery.RepSOC", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.BatteryGaugeRepSOC)));
        details.put("Battery.SOH", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.BatteryGaugeSOH)));
        details.put("Battery.MaxVolt", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.BatteryGaugeMaxVolt)));
        details.put("Battery.MinVolt", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.BatteryGaugeMinVolt)));
        details.put("Battery.TimerH", nullToEmpty(batteryGaugeInfo.get(BatteryGaugeBase.Key.BatteryGaugeTimerH)));
        // String.valueOf never returns null, so nullToEmpty can only change this value if the text
        // is empty.
        details.put("Battery.UpTime", nullToEmpty(String.valueOf(mBatteryObservable.getBatteryUpTime())));
        details.put("Battery.Current", nullToEmpty(mBatteryObservable.getBatteryCurrent().getValue()));
        details.put("Battery.Voltage", nullToEmpty(batteryInfo.get(BatteryObservable.BatteryManagerKey.Voltage)));

        // Make JSON representation of details map
        final Gson gson = new Gson();
        // Every detail value has been through nullToEmpty(), so none is null and Gson writes every key
        // into the JSON string.
        final String json = gson.toJson(details);
        // The details travel as one JSON string under "details" rather than as separate top-level
        // pairs.
        data.put("details", json);

        return data;
    }

    /**
     * Null or "" becomes "", and any other value is
     * returned unchanged.
     */
    private String nullToEmpty(final String data) {
        // TextUtils.isEmpty is true for both null and a zero-length string, so this helper never
        // returns null.
        return TextUtils.isEmpty(data) ? "" : data;
    }
}
