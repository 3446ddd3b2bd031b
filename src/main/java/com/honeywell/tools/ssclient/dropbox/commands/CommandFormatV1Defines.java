/*
 * Holds the fixed key names, module identifiers and priority names of version 1 of the command
 * format.
 */
package com.honeywell.tools.ssclient.dropbox.commands;

@SuppressWarnings("WeakerAccess")
final class CommandFormatV1Defines {
    /**
     * Optional keys used in version 1 of the command format
     */
    public static final String[] OPTIONAL_COMMAND_KEYS = {
            "COMMANDARGS",
            "ASSETTYPE",
            "ASSETVERSION",
            "ASSETCOMPONENT",
            "VERIFICATIONCODE",
            "PRIORITY",
            "ASSETURL"
    };

    /**
     * Values for the Module enum
     */
    public static final String[] MODULE_IDS = {
            "FOTA",
            "APPOTA",
            "DEVCONFIG",
            "ASSETSYNC"
    };

    public static final String[] PRIORITY_IDS = {
            "OPTIONAL",
            "IMMEDIATE",
            "MANDATORY"
    };

    /**
     * Number of required keys CommandFormatValidatorV1 must find. It checks exactly five fields,
     * so both must change together.
     */
    static final int REQUIRED_COMMAND_KEYS_COUNT = 5;
}
