/*
 * Hands every received broadcast, unchecked, to a new EZConfigAdapterOnboard built on the
 * application context, logging each receipt first.
 */
package com.honeywell.tools.ssclient.opintel.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning.EZConfigAdapterOnboard;

import timber.log.Timber;

public class EZConfigReceiverDeviceReg extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Timber.d("EZConfigReceiverDeviceReg received");
        // A fresh adapter is built per broadcast, so the receiver keeps no state.
        new EZConfigAdapterOnboard(context.getApplicationContext()).handleOnReceive(intent);
    }
}
