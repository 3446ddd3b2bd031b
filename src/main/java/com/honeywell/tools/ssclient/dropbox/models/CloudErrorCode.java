/*
 * Maps integer result codes to named constants: positive values for success states, zero for
 * undefined and negative values for failures. A static SparseArray, filled once from values(),
 * gives reverse lookup by integer.
 */
package com.honeywell.tools.ssclient.dropbox.models;

import android.util.SparseArray;

public enum CloudErrorCode {
    AssetAlreadyAvailable(2),
    Success(1),
    Undefined(0),
    Unavailable(-1),
    NoCloudConnectorOrchestrator(-2),
    AssetUnavailable(-3),
    URIException(-4),
    AssetQueryFailure(-5),
    ValidationFailure(-6),
    StorageException(-7),
    IOException(-8),
    HttpFailure(-9);

    private Integer mValue;
    CloudErrorCode(final int value) {
        this.mValue = value;
    }

    private static SparseArray<CloudErrorCode> map = new SparseArray<>();

    static {
        for (CloudErrorCode code : CloudErrorCode.values()) {
            map.put(code.mValue, code);
        }
    }

    /**
     * Returns null for an integer that has no constant, for example valueOf(3), because
     * SparseArray.get yields null for a missing key.
     */
    public static CloudErrorCode valueOf(final int value) {
        return map.get(value);
    }

    public int getValue() {
        return mValue;
    }
}
