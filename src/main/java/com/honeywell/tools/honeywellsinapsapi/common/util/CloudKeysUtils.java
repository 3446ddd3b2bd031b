package com.honeywell.tools.honeywellsinapsapi.common.util;

import com.honeywell.tools.honeywellsinapsapi.Base;
import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;

/**
 * Signs with the device's cloud key, through the agent's key store in the application context.
 */
public final class CloudKeysUtils extends Base {

    /**
     * The Base64 signature of data, or "" for callers outside this library or when no key can be
     * read.
     */
    public String sign(Object caller, String data) {
        if (isCallerNotSinapsApi(caller)) {
            return "";
        }
        return new com.honeywell.tools.ssclient.opintel.cloud.sentience.cloudkeys.CloudKeysUtils(
                HoneywellSinapsApi.getApplicationContext()).sign(data);
    }
}
