/*
 * Persists per-section settings in a private SharedPreferences file, storing each section's
 * key-to-Long map and its string multimap as Gson JSON strings under keys built from the section
 * enum name plus "-Map" or "-MultiMap". get(Context) creates the one instance, and its constructor
 * opens the file and blanks the stored entries of most sections. The put methods serialize a
 * collection and write that one entry. The get methods parse it back and return an empty
 * collection when the entry is missing or empty. toString and toFile read back a fixed list of
 * sections as a text dump.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Relies on the base class for mPref, mEditor and the edit/commit helpers. Every get call parses a
 * new object from the stored string, so changing a returned map or multimap does not change what
 * is stored until it is passed to the matching put method.
 */
public class OpIntelSectionSettings extends SharedPreferencesBase {

    /**
     * Name of the private preferences file that holds every section entry.
     */
    private static final String SETTINGS_NAME = "opintel_section_settings";

    /**
     * Set by the first get(Context) call and never cleared, so it also marks that later get calls
     * must fail.
     */
    private static OpIntelSectionSettings INSTANCE = null;

    /**
     * Blocks construction without a Context; only the Context constructor produces a usable
     * instance.
     */
    @SuppressWarnings("unused")
    private OpIntelSectionSettings() {
        throw new UnsupportedOperationException();
    }

    /**
     * Opens the preferences file first and then calls initialize(), so each new instance starts
     * with the section entries reset as described there.
     */
    private OpIntelSectionSettings(final Context context) {
        super(context);
        mPref = getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        initialize();
    }

    /**
     * Creates the instance on the first call and returns it; any later call throws
     * UnsupportedOperationException instead of returning the existing one, so whoever makes the
     * first call must keep and share the reference. Being synchronized stops two threads from both
     * seeing a null INSTANCE and each building one.
     */
    public static synchronized OpIntelSectionSettings get(final Context context) {
        if (INSTANCE != null) {
            throw new UnsupportedOperationException();
        } else {
            INSTANCE = new OpIntelSectionSettings(context);
        }
        return INSTANCE;
    }

    /**
     * Writes an empty string to both the Map and MultiMap key of every section except None,
     * AppSettings, CollectIntelSettings, WiFiIntelSettings, BatteryIntelSettings,
     * SensorIntelSettings and Commands. Values stored earlier for the other sections therefore
     * read back as empty collections, while the skipped sections keep whatever the file already
     * holds. All the writes share one edit/commit pair.
     */
    void initialize() {
        edit();
        for (OpIntelSectionSettingsKeys value : OpIntelSectionSettingsKeys.values()) {
            if (value == OpIntelSectionSettingsKeys.None
                    || value == OpIntelSectionSettingsKeys.AppSettings
                    || value == OpIntelSectionSettingsKeys.CollectIntelSettings
                    || value == OpIntelSectionSettingsKeys.WiFiIntelSettings
                    || value == OpIntelSectionSettingsKeys.BatteryIntelSettings
                    || value == OpIntelSectionSettingsKeys.SensorIntelSettings
                    || value == OpIntelSectionSettingsKeys.Commands) {
                continue;
            }
            // For AdapterIntel this gives "AdapterIntel-Map"; the put and get methods rebuild the
            // same pattern, so all of them must stay in step.
            final String mapName = String.format(Locale.ENGLISH, "%s-%s", value.name(), "Map");
            mEditor.putString(mapName, "");
            final String multiMapName = String.format(Locale.ENGLISH, "%s-%s", value.name(), "MultiMap");
            mEditor.putString(multiMapName, "");
        }

        commit();
    }

    /**
     * Replaces the section's whole map. Gson writes enum keys by constant name and Long values as
     * numbers, e.g. {CollectEnabled=1, CollectInterval=300} becomes
     * {"CollectEnabled":1,"CollectInterval":300} under "<section>-Map".
     */
    public void putSettingsMap(OpIntelSectionSettingsKeys opIntelSectionSettingsKey, Map<OpIntelSettingsKeys, Long> sectionSettingsMap) {
        final Gson gson = new Gson();
        String gsonString = gson.toJson(sectionSettingsMap);
        final String mapName = String.format(Locale.ENGLISH, "%s-%s", opIntelSectionSettingsKey.name(), "Map");
        doEdit();
        mEditor.putString(mapName, gsonString);
        doCommit();
    }

    public Map<OpIntelSettingsKeys, Long> getSettingsMap(OpIntelSectionSettingsKeys opIntelSectionSettingsKey) {
        final String mapName = String.format(Locale.ENGLISH, "%s-%s", opIntelSectionSettingsKey.name(), "Map");
        String gSonAsString = mPref.getString(mapName, "");

        // An absent or empty entry, as left by initialize(), yields a new empty HashMap rather
        // than null.
        if (TextUtils.isEmpty(gSonAsString)) {
            return new HashMap<OpIntelSettingsKeys, Long>();
        } else {
            // The TypeToken keeps the generic key and value types, so Gson rebuilds enum keys and
            // Long values rather than plain strings and doubles.
            Type type = new TypeToken<Map<OpIntelSettingsKeys, Long>>() {
            }.getType();
            return new Gson().fromJson(gSonAsString, type);
        }
    }

    /**
     * Serializes through the asMap() view, so each key becomes a JSON array of its values in
     * insertion order, e.g. a->[x, y] is stored as {"a":["x","y"]} under "<section>-MultiMap".
     */
    public void putSettingsMultiMap(OpIntelSectionSettingsKeys opIntelSectionSettingsKey, ListMultimap<String, String> sectionSettingsMultiMap) {
        final Gson gson = new Gson();
        String gsonString = gson.toJson(sectionSettingsMultiMap.asMap());
        final String multiMapName = String.format(Locale.ENGLISH, "%s-%s", opIntelSectionSettingsKey.name(), "MultiMap");
        doEdit();
        mEditor.putString(multiMapName, gsonString);
        doCommit();
    }

    /**
     * Rebuilds an ArrayListMultimap by adding every value list under its key. A key whose list is
     * empty adds nothing and is absent from the result.
     */
    private <K, V> ListMultimap<K, V> createMultiMap(Map<K, ? extends Iterable<V>> multiMapOfIntelSections) {
        ListMultimap<K, V> multiMap = ArrayListMultimap.create();
        for (Map.Entry<K, ? extends Iterable<V>> entry : multiMapOfIntelSections.entrySet()) {
            multiMap.putAll(entry.getKey(), entry.getValue());
        }
        return multiMap;
    }

    /**
     * Parses the stored JSON as a map of string lists and converts it back to a ListMultimap; an
     * empty entry returns an empty multimap.
     */
    public ListMultimap<String, String> getSettingsMultiMap(OpIntelSectionSettingsKeys opIntelSectionSettingsKey) {
        final String multiMapName = String.format(Locale.ENGLISH, "%s-%s", opIntelSectionSettingsKey.name(), "MultiMap");
        String gSonAsString = mPref.getString(multiMapName, "");

        if (TextUtils.isEmpty(gSonAsString)) {
            return ArrayListMultimap.create();
        } else {
            Type type = new TypeToken<Map<String, List<String>>>() {
            }.getType();
            Map<String, List<String>> multiMap = new Gson().fromJson(gSonAsString, type);
            ListMultimap<String, String> settingsMultiMap = ArrayListMultimap.create();
            // Gson returns null for JSON that holds only null, so in that case the empty multimap
            // created above is returned.
            if (multiMap != null) {
                settingsMultiMap = createMultiMap(multiMap);
            }

            return settingsMultiMap;
        }
    }

    /**
     * Reads and parses each listed section from preferences on every call, so the dump shows the
     * stored state. Sections not listed here, such as LocationIntelSettings and IntelEvents, are
     * left out. Each collection's text is passed to Guava's toStringHelper as its class name, so
     * it prints followed by "{}".
     */
    @Override
    public String toString() {
        return "OpIntelSectionSettings {"
                + "\nAccessPointIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.AccessPointIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.AccessPointIntel).toString())
                + ", \nAdapterIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.AdapterIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.AdapterIntel).toString())
                + ", \nAssociationIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.AssociationIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.AssociationIntel).toString())
                + ", \nBackupBatteryIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.BackupBatteryIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.BackupBatteryIntel).toString())
                + ", \nBatteryIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.BatteryIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.BatteryIntel).toString())
                + ", \nBatteryGaugeIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.BatteryGaugeIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.BatteryGaugeIntel).toString())
                + ", \nAbuseIntelSettings=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.AbuseIntelSettings).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.AbuseIntelSettings).toString())
                + ", \nWiFiIntelSettings=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.WiFiIntelSettings).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.WiFiIntelSettings).toString())
                + ", \nWWANIntelSettings=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.WWANIntelSettings).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.WWANIntelSettings).toString())
                + ", \nCoreIntelSettings=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.CoreIntelSettings).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.CoreIntelSettings).toString())
                + ", \nAccelerometerIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.AccelerometerIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.AccelerometerIntel).toString())
                + ", \nGyroScopeIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.GyroScopeIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.GyroScopeIntel).toString())
                + ", \nMagneticKeyIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.MagneticKeyIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.MagneticKeyIntel).toString())
                + ", \nMagneticFieldIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.MagneticFieldIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.MagneticFieldIntel).toString())
                + ", \nPressureSensorIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.PressureSensorIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.PressureSensorIntel).toString())
                + ", \nAmbientLightIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.AmbientLightIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.AmbientLightIntel).toString())
                + ", \nAmbientTemperatureIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.AmbientTemperatureIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.AmbientTemperatureIntel).toString())
                + ", \nProximitySensorIntel=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.ProximitySensorIntel).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.ProximitySensorIntel).toString())
                + ", \nBarcodeScannerIntelSettings=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.BarcodeScannerIntelSettings).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.BarcodeScannerIntelSettings).toString())
                + ", \nApplicationIntelSettings=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.ApplicationIntelSettings).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.ApplicationIntelSettings).toString())
                + ", \nMainSysInfoIntelSettings=" + MoreObjects.toStringHelper(getSettingsMap(OpIntelSectionSettingsKeys.MainSysInfoIntelSettings).toString())
                + ", " + MoreObjects.toStringHelper(getSettingsMultiMap(OpIntelSectionSettingsKeys.MainSysInfoIntelSettings).toString())
                + "}";
    }

    /**
     * Appends the dump and a newline to the given stream and flushes it. A null stream does
     * nothing, write failures are swallowed, and the stream stays open for the caller to close.
     */
    void toFile(FileOutputStream fos) {
        if (fos == null) return;

        String content = toString();
        try {
            // getBytes() without a charset encodes with the platform default charset.
            fos.write(content.getBytes());
            fos.write('\n');
            fos.flush();
        } catch (IOException e) {
            // Ignore
            // NOSONAR
        }
    }
}
