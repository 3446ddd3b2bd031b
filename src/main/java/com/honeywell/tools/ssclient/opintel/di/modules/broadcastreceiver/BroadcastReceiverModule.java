/*
 * Registers member injection for three broadcast receivers. Each @ContributesAndroidInjector
 * method stands for one receiver, and that receiver's subcomponent and class-keyed factory binding
 * are declared in the matching BroadcastReceiverModule_ companion module.
 */
package com.honeywell.tools.ssclient.opintel.di.modules.broadcastreceiver;

import com.honeywell.tools.ssclient.StartupIntentReceiver;
import com.honeywell.tools.ssclient.dropbox.broadcastreceivers.PackageReplacedReceiver;
import com.honeywell.tools.ssclient.opintel.broadcastreceivers.ManagedProvisioningReceiver;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * Listing the subcomponents here attaches them to any component that includes this module, which
 * makes their Factory types available to the map bindings in the companion modules.
 */
@Module(subcomponents = {
        BroadcastReceiverModule_StartupIntentReceiver.StartupIntentReceiverSubcomponent.class,
        BroadcastReceiverModule_PackageReplacedReceiver.PackageReplacedReceiverSubcomponent.class,
        BroadcastReceiverModule_ManagedProvisioningReceiver.ManagedProvisioningReceiverSubcomponent.class
})
public abstract class BroadcastReceiverModule {

    @ContributesAndroidInjector
    abstract StartupIntentReceiver startupIntentReceiver();

    @ContributesAndroidInjector
    abstract PackageReplacedReceiver packageReplacedReceiver();

    @ContributesAndroidInjector
    abstract ManagedProvisioningReceiver managedProvisioningReceiver();
}
