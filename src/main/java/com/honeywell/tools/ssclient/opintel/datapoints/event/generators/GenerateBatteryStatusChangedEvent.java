/*
 * Builds and sends a battery status event for a charger state and message supplied by the caller,
 * with level, chemistry, temperatures, capacities and serial numbers from the battery and gauge
 * observables packed into a JSON details string. The constructor also starts a background thread
 * that subscribes to the battery-manager bus to capture the current level in mBatteryPct and then
 * disposes the subscription. If that level is at or above the configured cutoff, the thread
 * refreshes the HSM counters and schedules periodic collection jobs, running them when any were
 * scheduled. generate() is independent of that thread and can be called right after construction.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.generators;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceDeviceEvent;
import com.honeywell.tools.ssclient.opintel.bus.BatteryManagerDataPointsBus;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.battery.BatteryObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.batterygauge.BatteryGaugeObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.hsmcounters.HSMCountersObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.jobjar.CollectionJobJar;
import com.honeywell.tools.ssclient.opintel.models.BatteryManagerDataPoints;
import com.honeywell.tools.ssclient.opintel.models.Result;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * This class provides implementation for the battery status changed event.
 */

public class GenerateBatteryStatusChangedEvent implements IConstants {
    private final Context mContext;
    private final BatteryObservable mBatteryObservable;
    private final BatteryGaugeObservable mBatteryGaugeObservable;
    /**
     * The latest battery level percentage, written by the bus subscriber on the constructor's
     * thread; it starts at 0 and is read only in that thread.
     */
    private int mBatteryPct;
    private final OpIntelAppSettings.DeviceType mDeviceType;

    /**
     * Public constructor
     */
    public GenerateBatteryStatusChangedEvent(final Context context) {
        // A local variable used only to read the device type; the thread fetches its own settings
        // instance.
        OpIntelAppSettings mOpIntelAppSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent()
                .provideOpIntelAppSettings();
        mContext = context;
        mDeviceType = mOpIntelAppSettings.getDeviceType();
        mBatteryObservable = BatteryObservable.get(context, mDeviceType);
        mBatteryGaugeObservable = BatteryGaugeObservable.get(context, mDeviceType);

        // Scheduling runs on a new thread, so the constructor returns without waiting on the bus
        // or the job jar.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CollectionJobJar jar = ((SSClientApp) mContext.getApplicationContext()).getApplicationComponent().provideCollectionJobJar();
                final OpIntelAppSettings settings = ((SSClientApp) mContext.getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();
                final CompositeDisposable disposable = new CompositeDisposable();

                // Subscribe for battery manager changes and update internal battery PCT value
                disposable.add(BatteryManagerDataPointsBus.get(mContext).observe().subscribe(new Consumer<BatteryManagerDataPoints>() {
                    @Override
                    public void accept(BatteryManagerDataPoints batteryManagerDataPoints) throws Exception {
                        // Copies the integer level from the bus snapshot into the field checked
                        // below.
                        mBatteryPct = batteryManagerDataPoints.mLevelAsInt;
                    }
                }));
                // clear() disposes the subscription at once, so only values delivered before this
                // line update mBatteryPct. If none arrived, it stays 0 and scheduling happens only
                // when the cutoff is 0 or less.
                disposable.clear();
                Timber.d("onRunJob %d, %d", mBatteryPct, settings.getBatteryCutoff());

                // Schedule collection if needed
                if (mBatteryPct >= settings.getBatteryCutoff()) {
                    // Reached when the level is at or above the cutoff; for example, level 50 with
                    // cutoff 20 refreshes and schedules, while level 10 with cutoff 20 does
                    // nothing.
                    HSMCountersObservable.updateDataPoints();

                    // schedulePeriodicJobs(true) returns a count, and the jobs run immediately
                    // only when that count is positive.
                    int count = jar.schedulePeriodicJobs(true);
                    if (count > 0) {
                        Timber.d("onRunJob: count %d", count);
                        jar.runPeriodicJobs();
                    }
                }
            }
        }).start();
    }

    /**
     * This method generates a battery status changed event and sends it to dropbox.
     */
    public boolean generate(final boolean chargerState, final String message) {
        // The data map is built first, then every pair is copied into a device event builder,
        // whose build result is returned.
        Map<String, String> data = makeBatteryEventData(chargerState, message);
        SentienceDeviceEvent.Builder batteryStateChangedEvent = new SentienceDeviceEvent.Builder();

        // Add key-value pairs
        for (Map.Entry<String, String> entry : data.entrySet()) {
            batteryStateChangedEvent.addKeyValuePair(entry.getKey(), entry.getValue());
        }

        // Send battery status changed event
        return batteryStateChangedEvent.build(mContext);
    }

    /**
     * This method builds an HashMap containing all data regarding the battery.
     */
    private Map<String, String> makeBatteryEventData(final boolean chargerState, final String message) {
        HashMap<String, String> data = new HashMap<>();

        data.put("deviceuniqueid", Build.MODEL + MetadataObservable.getDeviceSerialNumber().getValue());
        // The event name, severity 25, message text and category are constants; the caller's
        // message goes under "value", and the timestamp is taken when the map is built.
        data.put("eventname", "BATTERY_EVENT");
        data.put("severity", "25");
        data.put("message", "Battery Status");
        data.put("value", message);
        data.put("timestamp", TimestampHelpers.getTimestampWithUTCOffset());
        data.put("category", "Battery");

        // Make details
        HashMap<String, String> details = new HashMap<>();
        final String level = mBatteryObservable.getBatteryLevel().getValue();
        // Values read through an isEmpty check are sent as "" when null or empty.
        details.put("Battery.Level", TextUtils.isEmpty(level) ? "" : level);
        // Chemistry and both serial numbers are put without that check, and Gson's default
        // settings leave map entries with null values out of the JSON.
        details.put("Battery.Chemistry", mBatteryObservable.getBatteryChemistry().getValue());
        Result<String> result = mBatteryObservable.getManufacturedDate();
        // "Unsupported" replaces the date when the observable reports it as unsupported; otherwise
        // the value goes in as returned.
        details.put("Battery.ManufacturedDate", (result.isUnsupported()) ? "Unsupported": result.getValue());
        final String temp = mBatteryObservable.getBatteryTempCurrent().getValue();
        details.put("Battery.Temp.Current", TextUtils.isEmpty(temp) ? "" : temp);
        final String voltage = mBatteryObservable.getBatteryVoltage().getValue();
        details.put("Battery.Voltage", TextUtils.isEmpty(voltage) ? "" : voltage);
        final String remainCap = mBatteryGaugeObservable.getBatteryGaugeRemainCapAsString().getValue();
        details.put("Battery.RemainCap", TextUtils.isEmpty(remainCap) ? "" : remainCap);
        final String fullCapNom  = mBatteryGaugeObservable.getBatteryGaugeFullCapNomAsString().getValue();
        details.put("Battery.FullCapNom", TextUtils.isEmpty(fullCapNom) ? "" : fullCapNom);
        final String fullCap = mBatteryGaugeObservable.getBatteryGaugeFullCapAsString().getValue();
        details.put("Battery.FullCap", TextUtils.isEmpty(fullCap) ? "" : fullCap);
        details.put("MobileComp.SerialNumber", MetadataObservable.getDeviceSerialNumber().getValue());
        details.put("Battery.SerialNumber", mBatteryObservable.getBatterySerialNumber().getValue());
        final String maxTemp = mBatteryGaugeObservable.getBatteryGaugeMaxTempAsString().getValue();
        details.put("Battery.MaxTemp", TextUtils.isEmpty(maxTemp) ? "" : maxTemp);
        final String minTemp = mBatteryGaugeObservable.getBatteryGaugeMinTempAsString().getValue();
        details.put("Battery.MinTemp", TextUtils.isEmpty(minTemp) ? "" : minTemp);
        // The charger state is the caller's flag written as "true" or "false", not a value read
        // from the battery.
        details.put("Battery.ChargerState", Boolean.toString(chargerState));
        final String cycleCount = mBatteryGaugeObservable.getBatteryGaugeCycleCountAsString().getValue();
        details.put("Battery.CycleCount", TextUtils.isEmpty(cycleCount) ? "" : cycleCount);

        // Make JSON representation of details map
        final Gson gson = new Gson();
        final String json = gson.toJson(details);
        // The details go in as one JSON string under the "details" key.
        data.put("details", json);

        return data;
    }
}
