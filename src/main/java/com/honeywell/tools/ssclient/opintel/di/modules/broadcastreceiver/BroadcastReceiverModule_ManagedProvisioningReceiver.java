/*
 * Provides member injection for ManagedProvisioningReceiver. A subcomponent injects the receiver,
 * and a binding places its Factory in the class-keyed map of AndroidInjector factories, where the
 * injector is chosen by the receiver's runtime class.
 */
package com.honeywell.tools.ssclient.opintel.di.modules.broadcastreceiver;

import com.honeywell.tools.ssclient.opintel.broadcastreceivers.ManagedProvisioningReceiver;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = BroadcastReceiverModule_ManagedProvisioningReceiver.ManagedProvisioningReceiverSubcomponent.class)
public abstract class BroadcastReceiverModule_ManagedProvisioningReceiver {

    @Subcomponent()
    public interface ManagedProvisioningReceiverSubcomponent extends AndroidInjector<ManagedProvisioningReceiver> {

        @Subcomponent.Factory
        interface Factory extends AndroidInjector.Factory<ManagedProvisioningReceiver> {}
    }
    private BroadcastReceiverModule_ManagedProvisioningReceiver() {}

    @Binds
    @IntoMap
    @ClassKey(ManagedProvisioningReceiver.class)
    abstract AndroidInjector.Factory<?>
    bindAndroidInjectorFactory(ManagedProvisioningReceiverSubcomponent.Factory factory);
}
