package com.honeywell.tools.ssclient.opintel.datapoints.event.generators;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceDeviceEvent;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * This class provides implementation for the battery heat event.
 */

public class GenerateBatteryHeatEvent extends BroadcastReceiver implements IConstants {
    private final Context mContext;
    /**
     * This is static, so duplicate suppression is shared by all instances in the process. The
     * value -1 lets the first reading through unless that reading is itself -1.
     */
    private static int mPreviouslySentCurrent = -1;

    /**
     * Public constructor
     */
    public GenerateBatteryHeatEvent(final Context context) {
        mContext = context;
    }

    /**
     * This method generates a battery heat event and sends it to dropbox.
     */
    public boolean generate(int[] batteryHeatData) {
        // New battery heat details
        if (batteryHeatData != null && batteryHeatData.length != 0) {
            int currentTemp = batteryHeatData[0];
            Timber.d("Current battery heat is %d", currentTemp);

            // Check if the deviation is different than the previous sent heat temperature
            if (!(mPreviouslySentCurrent == currentTemp)) {
                Timber.d("Updating previously %d sent heat warning temperature to %d", mPreviouslySentCurrent, currentTemp);
                // The temperature is recorded before the event is built, so a failed send still
                // suppresses a retry at the same temperature.
                mPreviouslySentCurrent = currentTemp;

                Map<String, String> data = makeBatteryHeatWarningEvent(batteryHeatData);
                SentienceDeviceEvent.Builder batteryHeatEvent = new SentienceDeviceEvent.Builder();

                for (Map.Entry<String, String> entry : data.entrySet()) {
                    batteryHeatEvent.addKeyValuePair(entry.getKey(), entry.getValue());
                }

                return batteryHeatEvent.build(mContext);
            }
            else {
                // Do nothing, this is the same value for battery heat warning
                Timber.d("Previously sent heat warning temperature %d is the same, so ignoring", mPreviouslySentCurrent);
                // A repeated temperature counts as success. Only null or empty input returns
                // false.
                return true;
            }
        }
        else {
            Timber.e("Battery heat data is null or empty");
        }

        return false;
    }

    /**
     * This method builds an hashmap containing all battery heat data.
     */
    private Map<String, String> makeBatteryHeatWarningEvent(int[] batteryHeatData) {
        // This expects at least two elements: [0] is the current temperature and [1] is the
        // warning temperature.
        HashMap<String, String> data = new HashMap<>();
        data.put("deviceuniqueid", Build.MODEL + MetadataObservable.getDeviceSerialNumber().getValue());
        data.put("eventname", "BATTERY_EVENT");
        data.put("category", "BATTERY");
        data.put("message", "Device Battery Heat warning");
        data.put("timestamp", TimestampHelpers.getTimestampWithUTCOffset());
        data.put("value", "Battery Heat");
        data.put("CURRENT_TEMPERATURE", String.valueOf(batteryHeatData[0]));
        data.put("WARNING_TEMPERATURE", String.valueOf(batteryHeatData[1]));

        return data;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
