/*
 * Reports whether the battery passed authentication by reading a system property, picking the
 * property name once in the constructor from the device type and converting its string value to a
 * boolean on each check() call.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.battery;

import com.honeywell.tools.ssclient.Utils;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.TypeConverters;

class BattAuth {
    private final String mKey;
    BattAuth(OpIntelAppSettings.DeviceType deviceType) {
        switch (deviceType) {
            case DEVICE_TYPE_CT45:
            case DEVICE_TYPE_CT45P:
            case DEVICE_TYPE_CT47:
            case DEVICE_TYPE_CK67:
            case DEVICE_TYPE_CT37:
            case DEVICE_TYPE_CW45:
            case DEVICE_TYPE_CK62:
                mKey = "persist.sys.batt.auth.result";
                break;
            // Any device type other than the seven listed above reads the shorter, unprefixed
            // property name.
            default:
                mKey = "batt.auth.result";
                break;
        }
    }

    public boolean check() {
        // The property is read on every call with nothing cached, and false is passed as the
        // fallback for the conversion.
        return TypeConverters.stringToBoolean(Utils.getSystemProperty(mKey), false);
    }
}
