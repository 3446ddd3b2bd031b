package com.honeywell.tools.ssclient.opintel.datapoints.event.generators;

import android.content.Context;
import android.os.Build;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceBatteryEvent;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides implementation for the manual optin / optout event.
 */

public class GenerateManualOptInEvent {
    private final Context mContext;
    private final AutoConnectSettings mAutoConnectSettings;

    /**
     * Public constructor
     */
    public GenerateManualOptInEvent(final Context context) {
        mContext = context;
        mAutoConnectSettings = ((SSClientApp) mContext.getApplicationContext()).getApplicationComponent()
                .provideAutoConnectSettings();
    }

    /**
     * This method generates the manual optin / optout event and sends it to dropbox.
     */
    public boolean generate() {
        // Only a manual option of exactly 1 is reported as opt-in. Any other value, including 0,
        // is reported as opt-out.
        final Map<String, String> data = makeNewManualOptionData(mAutoConnectSettings.getAutoConnectManualOption() == 1);

        // The event is built and sent with the battery event builder, the same one used for the
        // battery changed event.
        final SentienceBatteryEvent.Builder manualOptInEvent = new SentienceBatteryEvent.Builder();

        // Add key-value pairs
        for (Map.Entry<String, String> entry : data.entrySet())
            manualOptInEvent.addKeyValuePair(entry.getKey(), entry.getValue());

        // Send event
        return manualOptInEvent.build(mContext);
    }

    /**
     * This method builds an HashMap containing all data regarding the autoconnect optin/optout.
     */
    private Map<String, String> makeNewManualOptionData(final boolean optin) {
        HashMap<String, String> data = new HashMap<>();
        // The device id has the same format as the battery events: model followed directly by the
        // device serial.
        data.put("deviceuniqueid", Build.MODEL + MetadataObservable.getDeviceSerialNumber().getValue());
        data.put("manualoption", (optin) ? "optin" : "optout");
        data.put("devicetype", "handheld");

        return data;
    }
}
