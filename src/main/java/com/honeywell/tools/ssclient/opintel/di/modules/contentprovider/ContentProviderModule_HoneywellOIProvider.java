/*
 * Declares the injector subcomponent for the content provider and binds the subcomponent's Factory
 * into the class-keyed map of AndroidInjector factories. A provider instance is injected by
 * looking up its runtime class in that map.
 */
package com.honeywell.tools.ssclient.opintel.di.modules.contentprovider;

import com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider.HoneywellOIProvider;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ContentProviderModule_HoneywellOIProvider.HoneywellOIProviderSubcomponent.class)
public abstract class ContentProviderModule_HoneywellOIProvider {

    @Subcomponent()
    public interface HoneywellOIProviderSubcomponent extends AndroidInjector<HoneywellOIProvider> {

        @Subcomponent.Factory
        interface Factory extends AndroidInjector.Factory<HoneywellOIProvider> {}
    }
    private ContentProviderModule_HoneywellOIProvider() {}

    @Binds
    @IntoMap
    @ClassKey(HoneywellOIProvider.class)
    abstract AndroidInjector.Factory<?>
    bindAndroidInjectorFactory(HoneywellOIProviderSubcomponent.Factory factory);
}
