/*
 * Lets PackageReplacedReceiver be member-injected. It declares a subcomponent that injects the
 * receiver and puts that subcomponent's Factory into the AndroidInjector factory map under the
 * receiver's class.
 */
package com.honeywell.tools.ssclient.opintel.di.modules.broadcastreceiver;

import com.honeywell.tools.ssclient.dropbox.broadcastreceivers.PackageReplacedReceiver;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = BroadcastReceiverModule_PackageReplacedReceiver.PackageReplacedReceiverSubcomponent.class)
public abstract class BroadcastReceiverModule_PackageReplacedReceiver {
    @Subcomponent()
    public interface PackageReplacedReceiverSubcomponent extends AndroidInjector<PackageReplacedReceiver> {

        @Subcomponent.Factory
        interface Factory extends AndroidInjector.Factory<PackageReplacedReceiver> {}
    }
    private BroadcastReceiverModule_PackageReplacedReceiver() {}

    /**
     * The map key must be the exact receiver class, because lookup uses the instance's class, and
     * a subclass would need its own entry.
     */
    @Binds
    @IntoMap
    @ClassKey(PackageReplacedReceiver.class)
    abstract AndroidInjector.Factory<?>
    bindAndroidInjectorFactory(PackageReplacedReceiverSubcomponent.Factory factory);
}
