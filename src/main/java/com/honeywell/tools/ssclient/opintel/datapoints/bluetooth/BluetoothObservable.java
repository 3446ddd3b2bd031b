/*
 * Keeps an Android context and a device type, and answers Bluetooth address requests by handing
 * the stored context to MetadataObservable.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.bluetooth;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.models.Result;

public class BluetoothObservable {

    private Context mContext = null;
    private OpIntelAppSettings.DeviceType mDeviceType;

    public BluetoothObservable(final Context context, final OpIntelAppSettings.DeviceType deviceType) {
        mContext = context;
        mDeviceType = deviceType;
    }

    /**
     * Package-private, so only classes in this package can ask for the address.
     */
    Result<String> getBluetoothAddress() {
        return MetadataObservable.getBluetoothAddress(mContext);
    }

}
