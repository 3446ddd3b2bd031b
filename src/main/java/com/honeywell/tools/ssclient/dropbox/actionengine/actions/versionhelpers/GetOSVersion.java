/*
 * Returns the build property read through SystemPropertiesAccess with every "D" character removed;
 * for example, a value "12D" becomes "12".
 */
package com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers;

import com.honeywell.tools.honeywellsinapsapi.common.reflectionApis.SystemPropertiesAccess;

public class GetOSVersion implements GetVersion {
    @Override
    public String getVersion() {
        // The default here is lowercase "unknown", not FAILURE_STRING.
        String verStr = SystemPropertiesAccess.getProperty("ro.hsm.ver.build", "unknown");
        if (verStr.contains("D")) {
            verStr = verStr.replace("D", "");
        }
        return verStr;
    }
}
