/*
 * Declares the application-wide Dagger graph. The graph combines the dagger.android support and
 * handler injection modules with ApplicationModule and the receiver, provider and handler modules.
 * It is built through its Builder from an Application plus an ApplicationModule that the caller
 * has already constructed. Once built, it injects SSClientApp (the method comes from
 * AndroidInjector) and exposes shared settings, job jars, the bus, the facade, the controller and
 * CommandsDao to code that cannot use field injection. It also fills the @Inject members of the
 * listed classes on request.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import android.app.Application;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.data.CommandsDao;
import com.honeywell.tools.ssclient.opintel.abuse.AbuseDetectionHandler;
import com.honeywell.tools.ssclient.opintel.abuse.AbuseEventManager;
import com.honeywell.tools.ssclient.opintel.autoconnect.activities.TroubleshootActivity;
import com.honeywell.tools.ssclient.opintel.autoconnect.fragments.AutoConnectActivityFragment;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectManualOptionHelper;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;
import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelConfigParserBase;
import com.honeywell.tools.ssclient.opintel.config.OpIntelEventSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelSectionSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.abuse.AbuseObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.DataPointsCollectorBase;
import com.honeywell.tools.ssclient.opintel.di.handlerinjection.AndroidHandlerInjectionModule;
import com.honeywell.tools.ssclient.opintel.di.modules.broadcastreceiver.BroadcastReceiverModule;
import com.honeywell.tools.ssclient.opintel.di.modules.contentprovider.ContentProviderModule;
import com.honeywell.tools.ssclient.opintel.di.modules.handler.HandlerModule;
import com.honeywell.tools.ssclient.opintel.helpers.NotificationController;
import com.honeywell.tools.ssclient.opintel.job.InjectedJob;
import com.honeywell.tools.ssclient.opintel.jobjar.CollectionJobJar;
import com.honeywell.tools.ssclient.opintel.jobjar.DistributionJobJar;
import com.honeywell.tools.ssclient.opintel.startup.StartupStateMachineFacade;
import com.honeywell.tools.ssclient.opintel.tenant.TenantSettings;
import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;
import com.honeywell.tools.ssclient.opintel.workers.ApplicationDisruptionsSettings;
import com.honeywell.tools.ssclient.opintel.workers.InjectableWorker;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;

@ApplicationScope
@Component(modules = {AndroidSupportInjectionModule.class, AndroidHandlerInjectionModule.class, ApplicationModule.class,
        BroadcastReceiverModule.class, ContentProviderModule.class, HandlerModule.class})
public interface ApplicationComponent extends AndroidInjector<SSClientApp> {

    // Provision methods hand out graph objects on demand. The matching ApplicationModule bindings
    // are scoped and return the instances given to its constructor, so repeated calls yield the
    // same object.
    CollectionJobJar provideCollectionJobJar();

    DistributionJobJar provideDistributionJobJar();

    OpIntelEventSettings provideOpIntelEventSettings();

    OpIntelSectionSettings provideOpIntelSectionSettings();

    OpIntelAppSettings provideOpIntelAppSettings();

    AutoConnectSettings provideAutoConnectSettings();

    StartupStateMachineFacade provideStartupStateMachineFacade();

    ConnectivityManagerBus provideConnectivityManagerBus();

    NotificationController provideNotificationController();

    TenantSettings provideTenantSettings();

    TroubleshootSettings provideTroubleshootSettings();

    ApplicationDisruptionsSettings provideApplicationDisruptionsSettings();

    CommandsDao provideCommandsDao();

    // Members-injection methods fill @Inject fields and methods on an object built elsewhere.
    // Dagger resolves them against the declared parameter type, so members declared only on a
    // subclass passed here, for example a concrete collector passed as DataPointsCollectorBase,
    // are not injected.
    void inject(DataPointsCollectorBase dataPointsCollector);

    void inject(TroubleshootActivity troubleshootActivity);

    void inject(OpIntelConfigParserBase opintelConfigParser);

    void inject(AutoConnectActivityFragment autoConnectActivityFragment);

    void inject(InjectedJob injectedJob);

    void inject(AbuseEventManager abuseEventManager);

    void inject(AbuseDetectionHandler abuseDetectionHandler);

    void inject(DistributionJobJar distributionJobJar);

    void inject(AbuseObservable abuseObservable);

    void inject(InjectableWorker injectableWorker);

    void inject(AutoConnectManualOptionHelper autoConnectManualOptionHelper);


    // Both setters must be called before build(). ApplicationModule has no no-argument constructor
    // and the Application is a bound instance, so Dagger cannot supply either itself and build()
    // throws if one is missing.
    @Component.Builder
    interface Builder
    {
        ApplicationComponent build();

        Builder applicationModule(ApplicationModule applicationModule);

        /**
         * Binds the instance only as Application; the graph's Context binding comes from
         * ApplicationModule.provideContext instead.
         */
        @BindsInstance
        Builder application(Application application);
    }
}
