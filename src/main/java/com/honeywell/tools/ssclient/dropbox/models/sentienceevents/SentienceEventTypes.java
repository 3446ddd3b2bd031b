/*
 * Maps the integer codes -1, 1 and 2 to INVALID, INTERNAL and EXTENDED. The static block fills a
 * SparseArray once so that lookup by code is possible.
 */
package com.honeywell.tools.ssclient.dropbox.models.sentienceevents;

import android.util.SparseArray;

public enum SentienceEventTypes {
    INVALID(-1),
    INTERNAL(1),
    EXTENDED(2);

    private static SparseArray<SentienceEventTypes> map = new SparseArray<>();
    private Integer mValue;

    SentienceEventTypes(int value) {
        mValue = value;
    }

    static {
        for (SentienceEventTypes type : SentienceEventTypes.values()) {
            map.put(type.mValue, type);
        }
    }

    /**
     * Accepts only -1, 1 and 2: for example, 0 or 3 throws RuntimeException, while -1 returns
     * INVALID.
     */
    public static SentienceEventTypes valueOf(int type) {
        if (type != SentienceEventTypes.INVALID.getValue()
                && (type < SentienceEventTypes.INTERNAL.getValue() || type > SentienceEventTypes.EXTENDED.getValue())) {
            throw new RuntimeException("SentienceEventTypes invalid parameter");
        }

        return map.get(type);
    }

    public int getValue() {
        return mValue;
    }
}
