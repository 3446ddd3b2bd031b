/*
 * Enumerates the known command format versions and maps integer values back to constants through a
 * SparseArray filled once when the enum class loads.
 */
package com.honeywell.tools.ssclient.dropbox.commands;

import android.util.SparseArray;

/**
 * SparseArray is more memory efficient. Using it for enum mapping in reverse direction to order to get the value.
 * **/

public enum CommandFormatVersions {

    UNKNOWN(0),

    V1(1);

    private static SparseArray<CommandFormatVersions> map = new SparseArray<CommandFormatVersions>();

    static {
        for (CommandFormatVersions version : CommandFormatVersions.values()) {
            map.put(version.mValue, version);
        }
    }

    private Integer mValue;

    CommandFormatVersions(int value) {
        mValue = value;
    }

    /**
     * Looks the integer up in the map. A value with no constant, such as 2, yields null from
     * SparseArray.get rather than a version.
     */
    public static CommandFormatVersions valueOf(int commandFormatVersion) {
        CommandFormatVersions supportedVersion = map.get(commandFormatVersion);

        if ((commandFormatVersion < UNKNOWN.getValue()) && (commandFormatVersion > V1.getValue())) {

            throw new RuntimeException("CommandFormatVersions invalid parameter");
        }

        return supportedVersion;
    }

    public int getValue() {
        return mValue;
    }
}
