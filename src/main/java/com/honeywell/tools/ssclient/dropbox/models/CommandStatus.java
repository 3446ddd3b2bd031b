/*
 * Maps integer status codes 0 to 9 to named command states; the static block fills a lookup table
 * once so valueOf(int) can turn a stored code back into its constant.
 */
package com.honeywell.tools.ssclient.dropbox.models;

import android.util.SparseArray;

/**
 * The status of a command.
 */
public enum CommandStatus {
    Pending(0),
    InProgress(1),
    Verify(2),
    VerifyInProgress(3),
    Retry(4),
    RetryInProgress(5),
    Completed(6),
    InternalError(7),
    Failed(8),
    RetrySinaps(9);

    private Integer mValue;
    private static SparseArray<CommandStatus> map = new SparseArray<>();

    CommandStatus(int value) {
        mValue = value;
    }

    static {
        for (CommandStatus iEnum : CommandStatus.values()) {
            map.put(iEnum.mValue, iEnum);
        }
    }

    /**
     * An unmapped code such as 10 finds no entry, so SparseArray.get returns null instead of
     * throwing.
     */
    public static CommandStatus valueOf(int commandStatus) {
        return map.get(commandStatus);
    }

    public int getValue() {
        return mValue;
    }
}
