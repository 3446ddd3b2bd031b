/*
 * Lists the names accepted for a device command's CommandName key; each constant's value equals
 * its own name, so getValue and name() return the same text.
 */
package com.honeywell.tools.ssclient.dropbox.models;

/**
 * Enumerations for CommandModules.DEVCOMMAND KvP Key 'CommandName'
 */
public enum DevCommandNames {
    FACTORY_RESET("FACTORY_RESET"),
    ENTERPRISE_RESET("ENTERPRISE_RESET"),
    RVSTART("RVSTART"),
    RVSTOP("RVSTOP"),
    RVPSTART("RVPSTART"),
    SANITIZE("SANITIZE"),
    REBOOT("REBOOT"),
    ONDEMAND_TELEMETRY("ONDEMAND_TELEMETRY"),
    REQUEST_FILE("REQUEST_FILE");

    private final String mValue;

    DevCommandNames(final String value) {
        this.mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
