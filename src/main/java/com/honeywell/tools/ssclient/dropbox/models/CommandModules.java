package com.honeywell.tools.ssclient.dropbox.models;

import android.util.SparseArray;

/**
 * Command modules, each with its integer id.
 */
public enum CommandModules {
    UNKNOWN(-1),

    APPOTA(0),
    ASSETSYNC(1),
    DEVCOMMAND(2),
    DEVCONFIG(3),
    FOTA(4),
    EXTCOMMAND(5);

    private Integer mValue;
    /**
     * Filled in the static block below rather than in the constructor, because this field is still
     * unassigned while the constants are being built.
     */
    private static SparseArray<CommandModules> map = new SparseArray<CommandModules>();

    CommandModules(int value) {
        mValue = value;
    }

    static {
        for (CommandModules module : CommandModules.values()) {
            map.put(module.mValue, module);
        }
    }

    /**
     * Overloaded method with additional validation.
     *
     * @param commandModule the command id.
     * @return the CommandModules enum for the integer passed.
     */
    public static CommandModules valueOf(int commandModule) {
        // Accepts only the contiguous ids 0 to 5. A module added after EXTCOMMAND needs this upper
        // bound moved, and UNKNOWN (-1) is always rejected.
        if (commandModule < APPOTA.getValue() || commandModule > EXTCOMMAND.getValue()) {
            throw new RuntimeException("Urls invalid parameter");
        }
        return map.get(commandModule);
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        // Returns this constant's own name, so UNKNOWN also gets a name.
        return name();
    }
}
