/*
 * Registers member injection for the one content provider class. Its subcomponent and map binding
 * are declared in the companion ContentProviderModule_ module, which is listed as a subcomponent
 * here.
 */
package com.honeywell.tools.ssclient.opintel.di.modules.contentprovider;

import com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider.HoneywellOIProvider;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module(subcomponents = {ContentProviderModule_HoneywellOIProvider.HoneywellOIProviderSubcomponent.class})
public abstract class ContentProviderModule {

    @ContributesAndroidInjector
    abstract HoneywellOIProvider honeywellOIProvider();
}
