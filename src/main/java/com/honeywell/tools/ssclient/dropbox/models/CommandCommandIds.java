/*
 * Names the command ids that each command module accepts, grouped under the module they belong to.
 * Every constant carries a string equal to its own name, which getValue returns for building or
 * matching command text.
 */
package com.honeywell.tools.ssclient.dropbox.models;

/**
 * Enumerations for command module command's
 */
public enum CommandCommandIds {
    // CommandModules.APPOTA
    INSTALLAPP("INSTALLAPP"),

    // CommandModules.ASSETSYNC
    ASSETDOWNLOAD("ASSETDOWNLOAD"),
    ASSETUPLOAD("ASSETUPLOAD"),

    // CommandModules.DEVCOMMAND
    RUNCOMMAND("RUNCOMMAND"),

    // CommandModules.DEVCONFIG
    SETRAWCONFIG("SETRAWCONFIG"),

    // CommandModules.FOTA
    INSTALLOTA("INSTALLOTA"),

    // CommandModules.EXTCOMMAND
    FWDCOMMAND("FWDCOMMAND");

    private final String mValue;

    CommandCommandIds(final String value) {
        this.mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
