/*
 * Lists worker constraint kinds as bit values (1, 2, 4, 8, 16, 32) and maps the five network kinds
 * to WorkManager NetworkType values.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import androidx.work.NetworkType;

public enum OpIntelWorkerConstraintTypes {

    /**
     * Ids are distinct powers of two, so any combination of them has a unique sum, for example
     * NETWORK_CONNECTED plus BATTERY_NOT_LOW gives 2 + 32 = 34.
     */
    NETWORK_METERED(1),
    NETWORK_CONNECTED(2),
    NETWORK_UNMETERED(4),
    NETWORK_NOTROAMING(8),
    NETWORK_NOTREQUIRED(16),
    BATTERY_NOT_LOW(32);

    private int mId = 0;
    private static final int NETWORK_METERED_ID = 1;
    private static final int NETWORK_CONNECTED_ID = 2;
    private static final int NETWORK_UNMETERED_ID = 4;
    private static final int NETWORK_NOTROAMING_ID = 8;
    private static final int NETWORK_NOTREQUIRED_ID = 16;

    OpIntelWorkerConstraintTypes(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Switches on the id. Each of the five network ids maps to its own NetworkType, and any other
     * id returns null. BATTERY_NOT_LOW (32) is one such case, so callers must handle null.
     */
    public NetworkType getNetworkConstraintForWorkManager() {
        switch (mId){
            case NETWORK_METERED_ID:
                return NetworkType.METERED;
            case NETWORK_CONNECTED_ID:
                return NetworkType.CONNECTED;
            case NETWORK_UNMETERED_ID:
                return NetworkType.UNMETERED;
            case NETWORK_NOTROAMING_ID:
                return NetworkType.NOT_ROAMING;
            case NETWORK_NOTREQUIRED_ID:
                return NetworkType.NOT_REQUIRED;
            default:
                return null;
        }
    }
}
