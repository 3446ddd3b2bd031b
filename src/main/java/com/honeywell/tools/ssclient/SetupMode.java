/*
 * Reads and writes the system property that marks the device's setup (provisioning) mode, reaching
 * the hidden android.os.SystemProperties class through reflection. enable and disable write "true"
 * or "false" and then broadcast a provisioning-mode-changed intent so that listeners can re-read
 * the state. getSetupMode reports true only when the property reads exactly "true".
 */
package com.honeywell.tools.ssclient;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

import timber.log.Timber;

/**
 * Enabling and disabling the setup mode based on property of system
 */
public class SetupMode {

    final String systemPropertyForSetup = "sys.hsm.provisioning";
    final String provisioningModeIntent = "honeywell.intent.action.PROVISIONING_MODE_CHANGED";
    final String TAG = "SSClientSetupMode";


    private void setSystemPropertyValue(String propertyName, String propertyValue){
        try {
            // Any reflection failure, or a denied write, is only logged, so the caller gets no
            // signal that the property was left unchanged.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.invoke(c, propertyName, propertyValue);
        } catch ( Exception e) {
            Timber.e("Set system property: %s : %s", propertyName, e.getMessage());
        }
    }

    private String getSystemPropertyValue(String propertyName){
        // Stays empty when the lookup throws, and getSetupMode then returns false.
        String property_value = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            property_value = (String)get.invoke(c, propertyName);

        } catch ( Exception e) {
            Timber.e("Set system property %s exception: %s", propertyName, e.getMessage());
        }
        return property_value;
    }

    public boolean getSetupMode(){
        String propertyValue = getSystemPropertyValue(systemPropertyForSetup);
        if(propertyValue.equals("true")){
            return true;
        }
        return false;
    }

    private void updateSetupMode(Context context, String setupStatus){
        setSystemPropertyValue(systemPropertyForSetup, setupStatus);

        // The broadcast is sent even if the property write above failed.
        try{
            context.sendBroadcast(new Intent(provisioningModeIntent));
        }catch (Exception e){
            Timber.e("Send update setup mode intent failed: %s ", e.getMessage());
        }
    }

    public void enable(Context context){
        updateSetupMode(context, "true");
    }

    public void disable(Context context){
        updateSetupMode(context, "false");
    }
}
