/*
 * Turns a map of one-time command flags into actions: exporting or clearing the data-point
 * database, planting a debug logging tree, or running a configuration test. A command runs only
 * when its key is present and mapped to true.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.data.DataPointDatabase;
import com.honeywell.tools.ssclient.opintel.logging.SeedLogging;

import java.util.Map;

import timber.log.Timber;

/**
 * Management of one-time commands
 *
 */

public class OpIntelCommandHandler {

    /**
     * Written as the debug-tree plant count whenever PlantDebugTree runs, alongside turning on
     * debug logs.
     */
    private static final int MAX_DEBUG_PLANTS = 3;
    private final Context mContext;
    private final OpIntelAppSettings mOpIntelAppSettings;

    OpIntelCommandHandler(final Context context) {
        mContext = context;
        mOpIntelAppSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();
    }

    /**
     * Returns true if any of the five flags is true, including NoOp, which performs nothing but
     * still counts. An empty map or all-false flags return false. Commands run in a fixed order
     * whatever the map's order: export, clear, plant debug tree, then config test. So when both
     * are set, exportDB is called before clearDB.
     */
    boolean applyCommands(final Map<OpIntelCommands, Boolean> commands) {

        if (commands.size() == 0) {
            return false;
        }

        boolean noop = false;
        boolean clearDB = false;
        boolean exportDB = false;
        boolean plantDebugTree = false;
        boolean testConfigXML = false;

        OpIntelCommands command = OpIntelCommands.NoOp;
        if (commands.containsKey(command)) {
            noop = commands.get(command);
        }

        command = OpIntelCommands.ClearDatabase;
        if (commands.containsKey(command)) {
            clearDB = commands.get(command);
        }

        command = OpIntelCommands.ExportDatabase;
        if (commands.containsKey(command)) {
            exportDB = commands.get(command);
        }

        command = OpIntelCommands.PlantDebugTree;
        if (commands.containsKey(command)) {
            plantDebugTree = commands.get(command);
        }

        command = OpIntelCommands.TestConfigXML;
        if (commands.containsKey(command)) {
            testConfigXML = commands.get(command);
        }

        if (exportDB) {
            Timber.d("exportDB");
            DataPointDatabase.exportDB(mContext);
        }

        if (clearDB) {
            Timber.d("clearDB");
            DataPointDatabase.clearDB();
        }

        if (plantDebugTree) {
            Timber.d("plantDebugTree");
            SeedLogging.plantDebugTree();
            mOpIntelAppSettings.putDebugTreePlantCount(MAX_DEBUG_PLANTS);
            mOpIntelAppSettings.putDebugLogsEnabled(true);
        }

        if (testConfigXML) {
            Timber.d("testConfigXML");
            OpIntelConfigTester configTester = new OpIntelConfigTester();
            configTester.test(mContext);
        }

        return (noop || clearDB || exportDB || plantDebugTree || testConfigXML);
    }
}
