/*
 * Forwards every broadcast to a new EZConfigAdapterOpIntel on the application context, with none
 * of the model check EZConfigReceiverOpIntel applies.
 */
package com.honeywell.tools.ssclient.opintel.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.honeywell.tools.ssclient.opintel.config.EZConfigAdapterOpIntel;

public class EZConfigReceiverOpIntelINT extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        new EZConfigAdapterOpIntel(context.getApplicationContext()).handleOnReceive(intent);
    }
}
