/*
 * Selects which GetVersion implementation GetVersionBuilder creates.
 */
package com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers;

public enum GetVersionType {
    APK,
    OS,
    COMMONES
}
