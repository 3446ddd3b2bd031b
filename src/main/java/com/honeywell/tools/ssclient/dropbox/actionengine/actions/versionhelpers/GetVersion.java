/*
 * Common contract for the version lookups, plus the string a lookup returns when it fails.
 */
package com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers;

public interface GetVersion {
    String FAILURE_STRING = "Unknown";
    String EMPTY_STRING = "";

    String getVersion();
}
