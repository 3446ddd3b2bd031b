/*
 * Holds one private shared-preferences store for application battery usage, which is created once
 * through get().
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;

import java.io.File;
import java.util.Locale;

public class ApplicationBatteryUsageSettings extends SharedPreferencesBase {

    private static ApplicationBatteryUsageSettings INSTANCE = null;
    private static final String SETTINGS_NAME = "application_battery_usage";

    /**
     * Construction without a context is blocked by throwing.
     */
    private ApplicationBatteryUsageSettings() {
        throw new UnsupportedOperationException();
    }

    private ApplicationBatteryUsageSettings(final Context context) {
        super(context);
        mPref = getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        initialize();
    }

    /**
     * Creates the instance on the first call. Any later call throws instead of returning it, so
     * callers must keep the object returned the first time.
     */
    public synchronized static ApplicationBatteryUsageSettings get(final Context context) {
        if (INSTANCE != null) {
            throw new UnsupportedOperationException();
        }

        INSTANCE = new ApplicationBatteryUsageSettings(context);
        return  INSTANCE;
    }

    /**
     * Called from the constructor after mPref is set, so edit() and commit() act on the battery
     * usage store.
     */
    void initialize() {
        final String packageName = "com.honeywell.tools.ssclient";
        final String SHARED_PREFERENCES_NAME = "/shared_prefs";
        final String SHARED_PREFERENCES_FULL_PATH = "/data/data/" + packageName + SHARED_PREFERENCES_NAME;
        final String SHARED_PREFERENCES_FILE_NAME = SETTINGS_NAME + ".xml";
        final String PREF_PATH = String.format(Locale.ENGLISH, "%s/%s", SHARED_PREFERENCES_FULL_PATH, SHARED_PREFERENCES_FILE_NAME);
        final File safDir = new File(PREF_PATH);


        edit();
        commit();
    }
}
