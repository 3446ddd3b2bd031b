package com.honeywell.tools.honeywellsinapsapi.common.util;

/**
 * Keys of the auth tokens kept in shared preferences.
 */
public enum AuthTokenKeys {
    /**
     * These are the keys for the stored token strings, and reset() writes each one as empty.
     */
    AuthToken, GlobalAuthToken, FTAToken
}
