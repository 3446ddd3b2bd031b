/*
 * Lists the one-time commands that OpIntelCommandHandler reads from its command map.
 */
package com.honeywell.tools.ssclient.opintel.config;

/**
 * One-time command list
 *
 */

enum OpIntelCommands {
    NoOp,
    ClearDatabase,
    ExportDatabase,
    PlantDebugTree,
    TestConfigXML,
}
