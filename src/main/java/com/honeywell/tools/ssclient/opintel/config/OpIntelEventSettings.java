/*
 * Keeps the on/off state of intel events in a private SharedPreferences file. The config parser
 * writes flags through put, and initialize seeds defaults so every known event key has a stored
 * value. Exactly one instance can be created, through get.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import timber.log.Timber;

public class OpIntelEventSettings extends SharedPreferencesBase {

    private static final String SETTINGS_NAME = "opintel_enabled_events";

    /**
     * Set once by get; never cleared in this class.
     */
    private static OpIntelEventSettings INSTANCE;

    public enum IntelEventKeys {

        BatteryCharging,
        BatteryLow,
        AbuseDetection,
        NetworkMonitoring,
        BatteryHeatWarning
    }

    /**
     * Seeded true by initialize; handleIntelEventsNames reads only IntelEventKeys, so these keep
     * their defaults unless written elsewhere.
     */
    public enum InternalEventKeys {

        WiFiRoaming,
        NewConnection,
        BatterySerialNumberChanged,
        SimCardChanged
    }

    /**
     * Throwing here leaves the Context constructor, reached through get, as the only way to build
     * an instance.
     */
    private OpIntelEventSettings() {
        throw new UnsupportedOperationException();
    }

    private OpIntelEventSettings(final Context context) {
        super(context);

        mPref = getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        initialize();
    }

    /**
     * A second call throws UnsupportedOperationException instead of returning the existing
     * instance, so the caller must keep the first result.
     */
    public synchronized static OpIntelEventSettings get(final Context context) {

        if (INSTANCE != null) {
            throw new UnsupportedOperationException();
        }

        INSTANCE = new OpIntelEventSettings(context);

        return INSTANCE;
    }

    void initialize() {
        Timber.d("Initializing");


        // Reading all entries here only feeds the debug log; nothing is changed.
        Map<String, ?> prefsMap = mPref.getAll();
        if (prefsMap.isEmpty()) {
            Timber.d("SharedPreferences is empty.");
        } else {
            for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                Timber.d("Key: %s, Value: %s", key, value);
            }
        }

        // edit and commit bracket every put below, so the writes go out together.
        edit();

        // Unlike the event keys, CollectAsDelta is forced to false on every initialize, so a
        // config must set it again on each parse.
        put(OpIntelSettingsKeys.CollectAsDelta, false);

        //--- Add Intel Event keys
        IntelEventKeys intelEventKeys[] = IntelEventKeys.values();
        for (IntelEventKeys nextIntelEvent : intelEventKeys) {
            putIfAbsent(nextIntelEvent, false);
        }

        //--- Add Internal Event keys
        InternalEventKeys internalEventKeys[] = InternalEventKeys.values();
        for (InternalEventKeys nextInternalEvent : internalEventKeys) {
            putIfAbsent(nextInternalEvent, true);
        }

        commit();
    }

    /*
     * Add the key to SharedPreferences if it does not exist
     */
    private boolean putIfAbsent(final Enum key, final boolean defaultValue) {
        String name = key.name();
        Timber.d("Checking for key: %s", name);

        // contains checks the saved preferences, not writes still pending in the open edit.
        if (!mPref.contains(name)) {
            put(key, defaultValue);
            Timber.d("Key %s not found, adding with default value %s", name, defaultValue);
            return true;
        }

        Timber.d("Key %s found", name);
        return false;

    }


    @Override
    public String toString() {
        // Of the internal keys only WiFiRoaming is printed.
        return "OpIntelEventSettings "
            + "{CollectAsDelta=" + getBoolean(OpIntelSettingsKeys.CollectAsDelta)
            + ", BatteryCharging=" + getBoolean(IntelEventKeys.BatteryCharging)
            + ", BatteryLow=" + getBoolean(IntelEventKeys.BatteryLow)
            + ", AbuseDetection=" + getBoolean(IntelEventKeys.AbuseDetection)
            + ", NetworkMonitoring=" + getBoolean(IntelEventKeys.NetworkMonitoring)
            + ", BatteryHeatWarning=" + getBoolean(IntelEventKeys.BatteryHeatWarning)
            + ", WiFiRoaming=" + getBoolean(InternalEventKeys.WiFiRoaming) + "}";
    }

    /*
     * Writes toString() followed by a newline to the stream.
     */
    void toFile(final FileOutputStream fos) {

        // A null stream writes nothing and raises no error.
        if (fos == null) {
            return;
        }

        String output = toString();
        try {
            // getBytes uses the platform default charset, and byte 10 is the newline; an
            // IOException is ignored, so the caller gets no sign that the write failed.
            fos.write(output.getBytes());
            fos.write(10);
            fos.flush();
        } catch (IOException e) {
        }
    }
}
