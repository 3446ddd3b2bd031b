/*
 * Private shared-preferences store for common ES update state. Construction opens the preferences
 * and, when no backing XML file exists yet at the expected path, seeds UpdateCompletedOnBootId
 * with an empty string.
 */
package com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdateengine;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;

import java.io.File;

import timber.log.Timber;

/**
 * CommonESSettings
 *
 */
public class CommonESSettings extends SharedPreferencesBase {

    private static final String SETTINGS_NAME = "commones_settings";
    private static final String DEFAULT_SETTINGS_OUTPUT_DIR = "/data/user/0/";
    private static final String DEFAULT_SETTINGS_OUTPUT_SUB_DIR = "/shared_prefs/";
    private static final String DEFAULT_SETTINGS_OUTPUT_FILE_EXT = ".xml";

    /**
     * Blocks construction without a Context.
     */
    private CommonESSettings()  {
        throw new UnsupportedOperationException();
    }

    public CommonESSettings(Context context) {
        super(context);
        mPref = getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);

        initialize();
    }

    private void initialize() {

        final String packageName = "com.honeywell.tools.ssclient";
        // Built from fixed parts to match where Android keeps this app's preferences XML for the
        // primary user, so an existing file means the settings were written before.
        final String abStateXmlFilePath = DEFAULT_SETTINGS_OUTPUT_DIR + packageName
                + DEFAULT_SETTINGS_OUTPUT_SUB_DIR + SETTINGS_NAME + DEFAULT_SETTINGS_OUTPUT_FILE_EXT;

        File abStateXml = new File(abStateXmlFilePath);
        // edit and commit bracket the optional put, and commit runs even when nothing was added.
        edit();

        if (!abStateXml.exists()) {
            Timber.d("Initialize CommonES settings");
            put(CommonESSettingKeys.UpdateCompletedOnBootId, "");
        }

        commit();
    }

    @Override
    public String toString() {
        return "CommonESSettings {"
                + "UpdateCompletedOnBootId=" + getString(CommonESSettingKeys.UpdateCompletedOnBootId)
                + "}";
    }
}
