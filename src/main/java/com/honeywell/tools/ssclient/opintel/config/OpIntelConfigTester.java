/*
 * Processes configuration files placed in a Download/OpIntelConfigTest folder on external storage.
 * Each file that ConfigurationFileChecker accepts as DeviceOpIntel is streamed into one shared
 * OpIntelConfigHandler under its base name, the result is logged, and the file is deleted.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;
import android.os.Environment;

import com.honeywell.tools.ssclient.opintel.helpers.ConfigurationFileChecker;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class OpIntelConfigTester {
    private static final File DOWNLOAD_FOLDER = new File(
        Environment.getExternalStorageDirectory(), "Download");

    private static final File OPINTEL_CONFIG_TEST_FOLDER = new File(
        DOWNLOAD_FOLDER, "OpIntelConfigTest");

    public OpIntelConfigTester() {
    }

    /*
     * Returns true if number of files > 0, otherwise false
     */
    public boolean test(final Context context) {

        // With no such folder nothing is attempted and false is returned.
        if (!OPINTEL_CONFIG_TEST_FOLDER.exists()
            || !OPINTEL_CONFIG_TEST_FOLDER.isDirectory()) {

            Timber.d("test - no folder found");
            return false;
        }

        final File[] configFiles = OPINTEL_CONFIG_TEST_FOLDER.listFiles();
        // listFiles returns null on an I/O error, which is treated like an empty folder.
        if (configFiles == null || configFiles.length == 0) {

            Timber.d("test - no files found");
            return false;
        }

        final OpIntelConfigHandler handler = new OpIntelConfigHandler(context);
        for (File configFile : configFiles) {

            final TriState ts = ConfigurationFileChecker.isValidConfigurationFile(configFile, "DeviceOpIntel");
            // Files checked as False or Unknown are skipped and left in place.
            if (!ts.equals(TriState.True)) {
                continue;
            }

            try (InputStream is = new FileInputStream(configFile)) {

                Timber.d("test - result %s",
                        handler.process(is, FileHelpers.getBaseName(configFile.getName())).toString());
                // Deletion happens only after process returns; an IOException leaves the file and
                // the loop moves on, and delete's result is not checked.
                configFile.delete();
            } catch (IOException ioe) {
                Timber.e(ioe);
            }
        }

        // True means only that the folder held files, even if none were valid.
        return true;
    }
}
