/*
 * File-explorer commands carried over the data channel, each with a fixed integer code. A static
 * SparseArray, built once from values(), maps the codes back to their constants for valueOf(int).
 */
package com.honeywell.tools.ssclient.remoteControl;

import android.util.SparseArray;

/**
 * Data channel command enum object for file explorer
 */
 enum DataChannelCommands {
    FILE_UPLOAD(0),
    FILE_DOWNLOAD(1),
    FILE_DELETE(2),
    FILE_EXPLORER_TOGGLE(3),
    PROVISIONING_MODE_ENABLED(4),
    PROVISIONING_MODE_DISABLED(5),
    DATA(6),
    NoOp(7);

    private static SparseArray<DataChannelCommands> map;

    static {
        map = new SparseArray<>();
        for (DataChannelCommands enumV : DataChannelCommands.values()) {
            map.put(enumV.mValue, enumV);
        }
    }

    private Integer mValue;

    DataChannelCommands(int value) {
        mValue = value;
    }

    public static DataChannelCommands valueOf(int value) {
        // A code with no constant yields null from the SparseArray.
        return map.get(value);
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Method to get data channel command name
     *
     * @return String
     */
    public String getName() {
        // Looks the constant up again by its own code. Since every code is unique, this returns
        // this constant's name().
        return valueOf(mValue).name();
    }
}
