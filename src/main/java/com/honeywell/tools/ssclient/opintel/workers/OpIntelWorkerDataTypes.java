/*
 * Names six battery and network event kinds, each tied to a string resource that getDescription
 * resolves through a Context.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import com.honeywell.tools.ssclient.R;

public enum OpIntelWorkerDataTypes {

    BATTERY_STATUS_EVENT_BATTERY_LOW(R.string.opintel_worker_data_type_1),
    BATTERY_STATUS_EVENT_BATTERY_OKAY(R.string.opintel_worker_data_type_2),
    BATTERY_STATUS_EVENT_POWER_CONNECTED(R.string.opintel_worker_data_type_3),
    BATTERY_STATUS_EVENT_POWER_DISCONNECTED(R.string.opintel_worker_data_type_4),
    NETWORK_CONNECTED(R.string.opintel_worker_data_type_5),
    NETWORK_DISCONNECTED(R.string.opintel_worker_data_type_6);

    final private int mStringResId;

    OpIntelWorkerDataTypes(final int stringResId) {
        mStringResId = stringResId;
    }

    public String getDescription(final Context context) {
        // The text comes from the given context's resources, so it follows that context's locale
        // and configuration.
        return context.getString(mStringResId);
    }
}
