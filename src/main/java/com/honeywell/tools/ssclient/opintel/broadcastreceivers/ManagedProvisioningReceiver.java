/*
 * Handles a managed provisioning broadcast by optionally storing the agent connect direct setting,
 * then sending CMD_MANAGED_PROVISIONING to the startup state machine. The device type comes from
 * stored app settings, not the model property. CN51 and CX75 devices return before anything is
 * written or sent.
 */
package com.honeywell.tools.ssclient.opintel.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.startup.StartupStateMachine;

import timber.log.Timber;

public class ManagedProvisioningReceiver extends BroadcastReceiver
{
    public ManagedProvisioningReceiver()
    {
    }

    /**
     * Applies the optional enable extra to the agent connect direct setting and notifies the
     * startup state machine. Ignored on CN51 and CX75 devices.
     *
     * @param context - context
     * @param intent  - Intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Timber.d("ManagedProvisioningReceiver");

        // A null intent or action ends here, before settings are read or the state machine is
        // told.
        if (intent == null || intent.getAction() == null)
        {
            return;
        }

        OpIntelAppSettings opIntelAppSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();
        OpIntelAppSettings.DeviceType deviceType = opIntelAppSettings.getDeviceType();

        boolean skipOnboarding = false;
        // Only CN51 and CX75 set the flag; every other device type leaves it false.
        switch (deviceType)
        {
            case DEVICE_TYPE_CN51:
            case DEVICE_TYPE_CX75:
                skipOnboarding = true;
                break;
        }

        if (skipOnboarding)
        {
            return;
        }

        // Without the extra, the stored setting stays unchanged. The false default in
        // getBooleanExtra never applies, since the extra's presence is checked first.
        if (intent.hasExtra("com.honeywell.opintel.EXTRA_ENABLE"))
        {
            Boolean enableAgentConnectDirect = intent.getBooleanExtra("com.honeywell.opintel.EXTRA_ENABLE", false);
            opIntelAppSettings.putAgentConnectDirect(enableAgentConnectDirect ? OpIntelAppSettings.AgentConnectDirect.Enabled :
                    OpIntelAppSettings.AgentConnectDirect.Disabled);
            Timber.d("enable %b", enableAgentConnectDirect);
        }

        // Notify the startup state machine
        ((SSClientApp) context.getApplicationContext()).getApplicationComponent()
                .provideStartupStateMachineFacade().sendCmdToStateMachine(StartupStateMachine.CMD_MANAGED_PROVISIONING);
    }
}
