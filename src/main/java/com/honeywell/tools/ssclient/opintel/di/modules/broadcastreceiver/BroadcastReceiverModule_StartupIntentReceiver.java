/*
 * Gives StartupIntentReceiver its own injector subcomponent and registers the subcomponent's
 * Factory in the class-keyed map of injector factories, so the receiver can be injected by class
 * lookup.
 */
package com.honeywell.tools.ssclient.opintel.di.modules.broadcastreceiver;

import com.honeywell.tools.ssclient.StartupIntentReceiver;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = BroadcastReceiverModule_StartupIntentReceiver.StartupIntentReceiverSubcomponent.class)
public abstract class BroadcastReceiverModule_StartupIntentReceiver {

    @Subcomponent()
    public interface StartupIntentReceiverSubcomponent extends AndroidInjector<StartupIntentReceiver> {

        @Subcomponent.Factory
        interface Factory extends AndroidInjector.Factory<StartupIntentReceiver> {}
    }
    private BroadcastReceiverModule_StartupIntentReceiver() {}

    /**
     * Aliases the Factory into the map under StartupIntentReceiver.class; adding a second binding
     * with the same key would be a duplicate map key.
     */
    @Binds
    @IntoMap
    @ClassKey(StartupIntentReceiver.class)
    abstract AndroidInjector.Factory<?>
    bindAndroidInjectorFactory(StartupIntentReceiverSubcomponent.Factory factory);
}
