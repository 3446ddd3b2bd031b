/*
 * Builds the "Camera" XML group with two flags: whether device policy leaves the camera enabled,
 * and whether the package manager reports a camera feature.
 */
package com.honeywell.tools.ssclient.infoModel;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.honeywell.tools.ssclient.Logger;
import com.honeywell.tools.ssclient.Utils;

public class CameraInfo {
    private static final String TAG = "CameraInfo";

    private final Context mContext;

    public CameraInfo(Context applicationContext) {
        mContext = applicationContext;
    }

    public String buildCameraInfo() {
        StringBuffer buff = new StringBuffer();
        try {
            buff.append("<HGroup Name=\"Camera\">");
            DevicePolicyManager policyManager = (DevicePolicyManager) mContext
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);

            // Passing null asks about every active admin. The flag is "0" only when policy
            // disables the camera, and it is "1" when no policy manager is available.
            String cameraEnabled = (policyManager != null && policyManager.getCameraDisabled(null)) ? "0" : "1";

            buff.append("<Item Name=\"Enabled\">" + cameraEnabled + "</Item>");
            String cameraAvail = Utils.hasFeatureAvailable(mContext, PackageManager.FEATURE_CAMERA) ? "1" : "0";
            buff.append("<Item Name=\"Present\">" + cameraAvail + "</Item>");

            buff.append("</HGroup>");
        } catch (Exception e) {
            // An exception after the opening tag returns the text appended so far without the
            // closing tag.
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }
        return buff.toString();
    }

}
