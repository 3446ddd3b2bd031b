/*
 * Forwards broadcasts to a new EZConfigAdapterOpIntel unless the device model property matches the
 * excluded models.
 */
package com.honeywell.tools.ssclient.opintel.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.honeywell.tools.ssclient.Utils;
import com.honeywell.tools.ssclient.opintel.config.EZConfigAdapterOpIntel;

public class EZConfigReceiverOpIntel extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String systemDevice = Utils.getSystemProperty("ro.product.model");
        // CX75 is matched anywhere in the model, but CN51 only exactly, so a model of CN51 is
        // skipped while CN51X is forwarded.
        if (!systemDevice.contains("CX75") && !systemDevice.equals("CN51"))
        {
            new EZConfigAdapterOpIntel(context.getApplicationContext()).handleOnReceive(intent);
        }
    }
}
