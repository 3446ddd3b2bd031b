/*
 * Builds and holds the application's object graph from an ApplicationModule and the Application,
 * and fills the fields of objects that the platform or other code creates. Builder checks both
 * inputs, then the private constructor runs initialize, which creates every provider before any
 * provision or inject method can be called. Module-supplied objects such as the settings, DAOs and
 * job jars sit behind DoubleCheck providers, so each is created once and shared by all injections.
 * The repository, use cases and distributors are built anew on each request. Seven inner factory
 * and subcomponent pairs are registered in a class-keyed map that the dispatching Android
 * injectors use to route each instance to the inject method for its class.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.google.common.collect.ImmutableMap;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.SSClientApp_MembersInjector;
import com.honeywell.tools.ssclient.StartupIntentReceiver;
import com.honeywell.tools.ssclient.dropbox.broadcastreceivers.PackageReplacedReceiver;
import com.honeywell.tools.ssclient.dropbox.data.CommandsDao;
import com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider.HoneywellOIProvider;
import com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider.HoneywellOIProvider_MembersInjector;
import com.honeywell.tools.ssclient.opintel.abuse.AbuseDetectionHandler;
import com.honeywell.tools.ssclient.opintel.abuse.AbuseDetectionHandler_MembersInjector;
import com.honeywell.tools.ssclient.opintel.abuse.AbuseEventManager;
import com.honeywell.tools.ssclient.opintel.abuse.AbuseEventManager_MembersInjector;
import com.honeywell.tools.ssclient.opintel.autoconnect.activities.TroubleshootActivity;
import com.honeywell.tools.ssclient.opintel.autoconnect.activities.TroubleshootActivity_MembersInjector;
import com.honeywell.tools.ssclient.opintel.autoconnect.fragments.AutoConnectActivityFragment;
import com.honeywell.tools.ssclient.opintel.autoconnect.fragments.AutoConnectActivityFragment_MembersInjector;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectManualOptionHelper;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectManualOptionHelper_MembersInjector;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;
import com.honeywell.tools.ssclient.opintel.broadcastreceivers.ManagedProvisioningReceiver;
import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;
import com.honeywell.tools.ssclient.opintel.config.ApplicationBatteryUsageSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelConfigParserBase;
import com.honeywell.tools.ssclient.opintel.config.OpIntelConfigParserBase_MembersInjector;
import com.honeywell.tools.ssclient.opintel.config.OpIntelEventSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelSectionSettings;
import com.honeywell.tools.ssclient.opintel.data.RxDataPointDao;
import com.honeywell.tools.ssclient.opintel.datapoints.abuse.AbuseObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.abuse.AbuseObservable_MembersInjector;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.DataPointsCollectorBase;
import com.honeywell.tools.ssclient.opintel.datapoints.collectors.DataPointsCollectorBase_MembersInjector;
import com.honeywell.tools.ssclient.opintel.datapoints.distributors.ExternalGatewayDistributor;
import com.honeywell.tools.ssclient.opintel.datapoints.distributors.ExternalTelemetryDistributor;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventHandler;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventHandler_MembersInjector;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointWWANHandler;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointWWANHandler_MembersInjector;
import com.honeywell.tools.ssclient.opintel.di.modules.broadcastreceiver.BroadcastReceiverModule_ManagedProvisioningReceiver.ManagedProvisioningReceiverSubcomponent;
import com.honeywell.tools.ssclient.opintel.di.modules.broadcastreceiver.BroadcastReceiverModule_PackageReplacedReceiver.PackageReplacedReceiverSubcomponent;
import com.honeywell.tools.ssclient.opintel.di.modules.broadcastreceiver.BroadcastReceiverModule_StartupIntentReceiver.StartupIntentReceiverSubcomponent;
import com.honeywell.tools.ssclient.opintel.di.modules.contentprovider.ContentProviderModule_HoneywellOIProvider.HoneywellOIProviderSubcomponent;
import com.honeywell.tools.ssclient.opintel.di.modules.handler.AbuseDetectionHandlerModule;
import com.honeywell.tools.ssclient.opintel.di.modules.handler.DataPointEventHandlerModule;
import com.honeywell.tools.ssclient.opintel.di.modules.handler.DataPointWWANHandlerModule;
import com.honeywell.tools.ssclient.opintel.domain.GetDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.InsertDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.LocalDataPointRepository;
import com.honeywell.tools.ssclient.opintel.domain.PruneDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.UpdateDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.helpers.NotificationController;
import com.honeywell.tools.ssclient.opintel.job.InjectedJob;
import com.honeywell.tools.ssclient.opintel.job.InjectedJob_MembersInjector;
import com.honeywell.tools.ssclient.opintel.jobjar.CollectionJobJar;
import com.honeywell.tools.ssclient.opintel.jobjar.DistributionJobJar;
import com.honeywell.tools.ssclient.opintel.jobjar.DistributionJobJar_MembersInjector;
import com.honeywell.tools.ssclient.opintel.startup.StartupStateMachineFacade;
import com.honeywell.tools.ssclient.opintel.tenant.TenantSettings;
import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;
import com.honeywell.tools.ssclient.opintel.workers.ApplicationDisruptionsSettings;
import com.honeywell.tools.ssclient.opintel.workers.InjectableWorker;
import com.honeywell.tools.ssclient.opintel.workers.InjectableWorker_MembersInjector;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * The unchecked and rawtypes suppressions cover the raw Provider casts used when building the
 * class-keyed injector map.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerApplicationComponent implements ApplicationComponent {
  // Kept because localDataPointRepository calls the module directly on every request, while the
  // other module uses are captured in providers during initialize.
  private final ApplicationModule applicationModule;

  // This and the six provider fields below are plain anonymous providers, not DoubleCheck, so each
  // get returns a new, stateless factory object.
  private Provider<AbuseDetectionHandlerModule.Factory> abuseDetectionHandlerModuleFactoryProvider;

  private Provider<DataPointEventHandlerModule.Factory> dataPointEventHandlerModuleFactoryProvider;

  private Provider<DataPointWWANHandlerModule.Factory> dataPointWWANHandlerModuleFactoryProvider;

  private Provider<HoneywellOIProviderSubcomponent.Factory> honeywellOIProviderSubcomponentFactoryProvider;

  private Provider<PackageReplacedReceiverSubcomponent.Factory> packageReplacedReceiverSubcomponentFactoryProvider;

  private Provider<StartupIntentReceiverSubcomponent.Factory> startupIntentReceiverSubcomponentFactoryProvider;

  private Provider<ManagedProvisioningReceiverSubcomponent.Factory> managedProvisioningReceiverSubcomponentFactoryProvider;

  // Cached once through DoubleCheck, so the CommandsDao provider, the RxDataPointDao provider and
  // both distributors all receive the same Context.
  private Provider<Context> provideContextProvider;

  private Provider<OpIntelAppSettings> provideOpIntelAppSettingsProvider;

  private Provider<OpIntelSectionSettings> provideOpIntelSectionSettingsProvider;

  private Provider<OpIntelEventSettings> provideOpIntelEventSettingsProvider;

  private Provider<StartupStateMachineFacade> provideStartupStateMachineFacadeProvider;

  private Provider<ConnectivityManagerBus> provideConnectivityManagerBusProvider;

  private Provider<NotificationController> provideNotificationControllerProvider;

  private Provider<AutoConnectSettings> provideAutoConnectSettingsProvider;

  private Provider<CommandsDao> provideCommandsDaoProvider;

  private Provider<TenantSettings> provideTenantSettingsProvider;

  private Provider<CollectionJobJar> provideCollectionJobJarProvider;

  private Provider<DistributionJobJar> provideDistributionJobJarProvider;

  private Provider<TroubleshootSettings> provideTroubleshootSettingsProvider;

  private Provider<ApplicationDisruptionsSettings> provideApplicationDisruptionsSettingsProvider;

  // The DAO is cached, but each repository built from it is new, so many repository instances may
  // share this one DAO.
  private Provider<RxDataPointDao> provideRxDataPointDaoProvider;

  private Provider<ApplicationBatteryUsageSettings> provideApplicationBatteryUsageSettingsProvider;

  // Only Builder.build calls this, after both arguments have been checked. The module is stored
  // before initialize runs, and every provider field stays null until initialize returns.
  private DaggerApplicationComponent(ApplicationModule applicationModuleParam,
      Application applicationParam) {
    this.applicationModule = applicationModuleParam;
    initialize(applicationModuleParam, applicationParam);

  }

  // Entry point. Set both application and applicationModule in any order, then call build; each
  // build yields a separate component with its own set of singletons.
  public static ApplicationComponent.Builder builder() {
    return new Builder();
  }

  // Maps each of the seven injectable classes to the provider of its factory. The raw casts are
  // needed because each field holds a specific factory subtype and Provider's type parameter is
  // not covariant. The expected size of 7 matches the number of put calls. ImmutableMap's builder
  // rejects a duplicate key when build runs.
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
      ) {
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(7).put(AbuseDetectionHandler.class, (Provider) abuseDetectionHandlerModuleFactoryProvider).put(DataPointEventHandler.class, (Provider) dataPointEventHandlerModuleFactoryProvider).put(DataPointWWANHandler.class, (Provider) dataPointWWANHandlerModuleFactoryProvider).put(HoneywellOIProvider.class, (Provider) honeywellOIProviderSubcomponentFactoryProvider).put(PackageReplacedReceiver.class, (Provider) packageReplacedReceiverSubcomponentFactoryProvider).put(StartupIntentReceiver.class, (Provider) startupIntentReceiverSubcomponentFactoryProvider).put(ManagedProvisioningReceiver.class, (Provider) managedProvisioningReceiverSubcomponentFactoryProvider).build();
  }

  // Returns a new dispatching injector on each call. It is keyed by the concrete class of the
  // instance passed to it, and the string-keyed map is empty, so only class lookups can succeed.
  private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
    return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
  }

  // Uses the same seven-entry map as the Object injector, so both injectors that SSClientApp
  // receives resolve exactly the same classes to the same factories.
  private DispatchingAndroidInjector<Handler> dispatchingAndroidInjectorOfHandler() {
    return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
  }

  // Unscoped, so every call returns a new repository from the module, but each one wraps the
  // single cached DAO. For example, injectDataPointsCollectorBase reaches this method four times:
  // once directly and once each through the insert, prune and update use cases. That makes four
  // repositories that all share one RxDataPointDao.
  private LocalDataPointRepository localDataPointRepository() {
    return ApplicationModule_ProvideLocalDataPointRepositoryFactory.provideLocalDataPointRepository(applicationModule, provideRxDataPointDaoProvider.get());
  }

  // Combines the shared app settings with a repository built just for this use case, so each
  // injection point gets its own UpdateDataPointsUseCase.
  private UpdateDataPointsUseCase updateDataPointsUseCase() {
    return new UpdateDataPointsUseCase(provideOpIntelAppSettingsProvider.get(), localDataPointRepository());
  }

  // Same shape as updateDataPointsUseCase: shared settings plus a repository built for this call.
  private PruneDataPointsUseCase pruneDataPointsUseCase() {
    return new PruneDataPointsUseCase(provideOpIntelAppSettingsProvider.get(), localDataPointRepository());
  }

  // A new distributor for each injection, built from the cached Context.
  private ExternalTelemetryDistributor externalTelemetryDistributor() {
    return new ExternalTelemetryDistributor(provideContextProvider.get());
  }

  private ExternalGatewayDistributor externalGatewayDistributor() {
    return new ExternalGatewayDistributor(provideContextProvider.get());
  }

  // Takes only a fresh repository and no settings, unlike the update and prune use cases.
  private InsertDataPointsUseCase insertDataPointsUseCase() {
    return new InsertDataPointsUseCase(localDataPointRepository());
  }

  // Built only for InjectableWorker, and a new one for each injection.
  private GetDataPointsUseCase getDataPointsUseCase() {
    return new GetDataPointsUseCase(localDataPointRepository());
  }

  // Order matters here. provideContextProvider must be assigned before the CommandsDao and
  // RxDataPointDao providers are created, because their create calls read the field's value at
  // that moment. Moving either of those calls earlier would hand them a null Context provider.
  private void initialize(final ApplicationModule applicationModuleParam,
      final Application applicationParam) {
    // Each get builds a new factory. The factory's inner classes are non-static, so they read
    // singletons through the enclosing component.
    this.abuseDetectionHandlerModuleFactoryProvider = new Provider<AbuseDetectionHandlerModule.Factory>() {
      @Override
      public AbuseDetectionHandlerModule.Factory get() {
        return new AbuseDetectionHandlerModuleFactory();
      }
    };
    this.dataPointEventHandlerModuleFactoryProvider = new Provider<DataPointEventHandlerModule.Factory>() {
      @Override
      public DataPointEventHandlerModule.Factory get() {
        return new DataPointEventHandlerModuleFactory();
      }
    };
    this.dataPointWWANHandlerModuleFactoryProvider = new Provider<DataPointWWANHandlerModule.Factory>() {
      @Override
      public DataPointWWANHandlerModule.Factory get() {
        return new DataPointWWANHandlerModuleFactory();
      }
    };
    this.honeywellOIProviderSubcomponentFactoryProvider = new Provider<HoneywellOIProviderSubcomponent.Factory>() {
      @Override
      public HoneywellOIProviderSubcomponent.Factory get() {
        return new HoneywellOIProviderSubcomponentFactory();
      }
    };
    this.packageReplacedReceiverSubcomponentFactoryProvider = new Provider<PackageReplacedReceiverSubcomponent.Factory>() {
      @Override
      public PackageReplacedReceiverSubcomponent.Factory get() {
        return new PackageReplacedReceiverSubcomponentFactory();
      }
    };
    this.startupIntentReceiverSubcomponentFactoryProvider = new Provider<StartupIntentReceiverSubcomponent.Factory>() {
      @Override
      public StartupIntentReceiverSubcomponent.Factory get() {
        return new StartupIntentReceiverSubcomponentFactory();
      }
    };
    this.managedProvisioningReceiverSubcomponentFactoryProvider = new Provider<ManagedProvisioningReceiverSubcomponent.Factory>() {
      @Override
      public ManagedProvisioningReceiverSubcomponent.Factory get() {
        return new ManagedProvisioningReceiverSubcomponentFactory();
      }
    };
    // DoubleCheck.provider wraps the module factory. The first get calls the module method and
    // caches the result under a lock, and later gets return that same instance, so every consumer
    // shares one Context.
    this.provideContextProvider = DoubleCheck.provider(ApplicationModule_ProvideContextFactory.create(applicationModuleParam));
    this.provideOpIntelAppSettingsProvider = DoubleCheck.provider(ApplicationModule_ProvideOpIntelAppSettingsFactory.create(applicationModuleParam));
    this.provideOpIntelSectionSettingsProvider = DoubleCheck.provider(ApplicationModule_ProvideOpIntelSectionSettingsFactory.create(applicationModuleParam));
    this.provideOpIntelEventSettingsProvider = DoubleCheck.provider(ApplicationModule_ProvideOpIntelEventSettingsFactory.create(applicationModuleParam));
    this.provideStartupStateMachineFacadeProvider = DoubleCheck.provider(ApplicationModule_ProvideStartupStateMachineFacadeFactory.create(applicationModuleParam));
    this.provideConnectivityManagerBusProvider = DoubleCheck.provider(ApplicationModule_ProvideConnectivityManagerBusFactory.create(applicationModuleParam));
    this.provideNotificationControllerProvider = DoubleCheck.provider(ApplicationModule_ProvideNotificationControllerFactory.create(applicationModuleParam));
    this.provideAutoConnectSettingsProvider = DoubleCheck.provider(ApplicationModule_ProvideAutoConnectSettingsFactory.create(applicationModuleParam));
    // Receives the Context provider, not a Context, so the Context is only resolved when the DAO
    // is first requested.
    this.provideCommandsDaoProvider = DoubleCheck.provider(ApplicationModule_ProvideCommandsDaoFactory.create(applicationModuleParam, provideContextProvider));
    this.provideTenantSettingsProvider = DoubleCheck.provider(ApplicationModule_ProvideTenantSettingsFactory.create(applicationModuleParam));
    this.provideCollectionJobJarProvider = DoubleCheck.provider(ApplicationModule_ProvideCollectionJobJarFactory.create(applicationModuleParam));
    this.provideDistributionJobJarProvider = DoubleCheck.provider(ApplicationModule_ProvideDistributionJobJarFactory.create(applicationModuleParam));
    this.provideTroubleshootSettingsProvider = DoubleCheck.provider(ApplicationModule_ProvideTroubleshootSettingsFactory.create(applicationModuleParam));
    this.provideApplicationDisruptionsSettingsProvider = DoubleCheck.provider(ApplicationModule_ProvideApplicationDisruptionsSettingsFactory.create(applicationModuleParam));
    // The DAO behind every LocalDataPointRepository this component builds.
    this.provideRxDataPointDaoProvider = DoubleCheck.provider(ApplicationModule_ProvideRxDataPointDaoFactory.create(applicationModuleParam, provideContextProvider));
    this.provideApplicationBatteryUsageSettingsProvider = DoubleCheck.provider(ApplicationModule_ProvideApplicationBatteryUsageSettingsFactory.create(applicationModuleParam));
  }

  // Installs the two dispatching injectors on the application; it does not set any settings
  // fields.
  @Override
  public void inject(SSClientApp sSClientApp) {
    injectSSClientApp(sSClientApp);
  }

  // This and the provision methods below return the cached singleton. The first call anywhere
  // creates it, and later calls return the same instance that the inject methods hand out.
  @Override
  public OpIntelAppSettings provideOpIntelAppSettings() {
    return provideOpIntelAppSettingsProvider.get();
  }

  @Override
  public OpIntelSectionSettings provideOpIntelSectionSettings() {
    return provideOpIntelSectionSettingsProvider.get();
  }

  @Override
  public OpIntelEventSettings provideOpIntelEventSettings() {
    return provideOpIntelEventSettingsProvider.get();
  }

  @Override
  public StartupStateMachineFacade provideStartupStateMachineFacade() {
    return provideStartupStateMachineFacadeProvider.get();
  }

  @Override
  public ConnectivityManagerBus provideConnectivityManagerBus() {
    return provideConnectivityManagerBusProvider.get();
  }

  @Override
  public NotificationController provideNotificationController() {
    return provideNotificationControllerProvider.get();
  }

  @Override
  public AutoConnectSettings provideAutoConnectSettings() {
    return provideAutoConnectSettingsProvider.get();
  }

  @Override
  public CommandsDao provideCommandsDao() {
    return provideCommandsDaoProvider.get();
  }

  @Override
  public TenantSettings provideTenantSettings() {
    return provideTenantSettingsProvider.get();
  }

  @Override
  public CollectionJobJar provideCollectionJobJar() {
    return provideCollectionJobJarProvider.get();
  }

  @Override
  public DistributionJobJar provideDistributionJobJar() {
    return provideDistributionJobJarProvider.get();
  }

  @Override
  public TroubleshootSettings provideTroubleshootSettings() {
    return provideTroubleshootSettingsProvider.get();
  }

  @Override
  public ApplicationDisruptionsSettings provideApplicationDisruptionsSettings() {
    return provideApplicationDisruptionsSettingsProvider.get();
  }

  // The job receives the shared app settings and both shared job jars, so every InjectedJob sees
  // the same jar instances.
  @Override
  public void inject(InjectedJob injectedJob) {
    injectInjectedJob(injectedJob);
  }

  @Override
  public void inject(AbuseObservable abuseObservable) {
    injectAbuseObservable(abuseObservable);
  }

  @Override
  public void inject(AbuseEventManager abuseEventManager) {
    injectAbuseEventManager(abuseEventManager);
  }

  @Override
  public void inject(AbuseDetectionHandler abuseDetectionHandler) {
    injectAbuseDetectionHandler(abuseDetectionHandler);
  }

  // Fills the fields of whatever DistributionJobJar instance is passed in; the instance held by
  // provideDistributionJobJarProvider is untouched unless that same object is passed here.
  @Override
  public void inject(DistributionJobJar distributionJobJar) {
    injectDistributionJobJar(distributionJobJar);
  }

  // Accepts the base type, so the members filled are those declared on DataPointsCollectorBase.
  @Override
  public void inject(DataPointsCollectorBase dataPointsCollectorBase) {
    injectDataPointsCollectorBase(dataPointsCollectorBase);
  }

  @Override
  public void inject(OpIntelConfigParserBase opIntelConfigParserBase) {
    injectOpIntelConfigParserBase(opIntelConfigParserBase);
  }

  @Override
  public void inject(AutoConnectActivityFragment autoConnectActivityFragment) {
    injectAutoConnectActivityFragment(autoConnectActivityFragment);
  }

  @Override
  public void inject(TroubleshootActivity troubleshootActivity) {
    injectTroubleshootActivity(troubleshootActivity);
  }

  @Override
  public void inject(AutoConnectManualOptionHelper autoConnectManualOptionHelper) {
    injectAutoConnectManualOptionHelper(autoConnectManualOptionHelper);
  }

  @Override
  public void inject(InjectableWorker injectableWorker) {
    injectInjectableWorker(injectableWorker);
  }

  // Sets DaggerApplication's androidInjector first and then the app's mHandlerInjector. Each
  // receives its own new dispatching injector, but both are built over the same class map.
  private SSClientApp injectSSClientApp(SSClientApp instance) {
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
    SSClientApp_MembersInjector.injectMHandlerInjector(instance, dispatchingAndroidInjectorOfHandler());
    return instance;
  }

  // Each get returns the cached singleton, so repeated injections of InjectedJob share the same
  // settings and jars.
  private InjectedJob injectInjectedJob(InjectedJob instance) {
    InjectedJob_MembersInjector.injectMOpIntelAppSettings(instance, provideOpIntelAppSettingsProvider.get());
    InjectedJob_MembersInjector.injectMCollectionJobJar(instance, provideCollectionJobJarProvider.get());
    InjectedJob_MembersInjector.injectMDistributionJobJar(instance, provideDistributionJobJarProvider.get());
    return instance;
  }

  // Needs only the shared app settings.
  private AbuseObservable injectAbuseObservable(AbuseObservable instance) {
    AbuseObservable_MembersInjector.injectMOpIntelAppSettings(instance, provideOpIntelAppSettingsProvider.get());
    return instance;
  }

  private AbuseEventManager injectAbuseEventManager(AbuseEventManager instance) {
    AbuseEventManager_MembersInjector.injectMOpIntelAppSettings(instance, provideOpIntelAppSettingsProvider.get());
    return instance;
  }

  // The same two fields are set by the AbuseDetectionHandlerModuleImpl route, so direct injection
  // and dispatching injection wire the handler identically.
  private AbuseDetectionHandler injectAbuseDetectionHandler(AbuseDetectionHandler instance) {
    AbuseDetectionHandler_MembersInjector.injectMOpIntelAppSettings(instance, provideOpIntelAppSettingsProvider.get());
    AbuseDetectionHandler_MembersInjector.injectMOpIntelEventSettings(instance, provideOpIntelEventSettingsProvider.get());
    return instance;
  }

  // Five members: the shared settings plus four objects built for this call. The update and prune
  // use cases each get a separate repository over the one DAO, and both distributors are new and
  // share the cached Context.
  private DistributionJobJar injectDistributionJobJar(DistributionJobJar instance) {
    DistributionJobJar_MembersInjector.injectMOpIntelAppSettings(instance, provideOpIntelAppSettingsProvider.get());
    DistributionJobJar_MembersInjector.injectMUpdateDataPointsUseCase(instance, updateDataPointsUseCase());
    DistributionJobJar_MembersInjector.injectMPruneDataPointsUseCase(instance, pruneDataPointsUseCase());
    DistributionJobJar_MembersInjector.injectMExternalTelemetryDistributor(instance, externalTelemetryDistributor());
    DistributionJobJar_MembersInjector.injectMExternalGatewayDistributor(instance, externalGatewayDistributor());
    return instance;
  }

  // Six members. Four repositories are created here (direct, insert, prune, update) over one DAO.
  // The app settings and battery usage settings are both cached singletons.
  private DataPointsCollectorBase injectDataPointsCollectorBase(DataPointsCollectorBase instance) {
    DataPointsCollectorBase_MembersInjector.injectMOpIntelAppSettings(instance, provideOpIntelAppSettingsProvider.get());
    DataPointsCollectorBase_MembersInjector.injectMInsertDataPointsUseCase(instance, insertDataPointsUseCase());
    DataPointsCollectorBase_MembersInjector.injectMLocalDataPointRepository(instance, localDataPointRepository());
    DataPointsCollectorBase_MembersInjector.injectMPruneDataPointsUseCase(instance, pruneDataPointsUseCase());
    DataPointsCollectorBase_MembersInjector.injectMUpdateDataPointsUseCase(instance, updateDataPointsUseCase());
    DataPointsCollectorBase_MembersInjector.injectMApplicationBatteryUsageSettings(instance, provideApplicationBatteryUsageSettingsProvider.get());
    return instance;
  }

  // The three settings objects are singletons, so the parser writes into the same settings
  // instances that every other consumer reads. The prune use case is built fresh with its own
  // repository.
  private OpIntelConfigParserBase injectOpIntelConfigParserBase(OpIntelConfigParserBase instance) {
    OpIntelConfigParserBase_MembersInjector.injectMOpIntelAppSettings(instance, provideOpIntelAppSettingsProvider.get());
    OpIntelConfigParserBase_MembersInjector.injectMOpIntelSectionSettings(instance, provideOpIntelSectionSettingsProvider.get());
    OpIntelConfigParserBase_MembersInjector.injectMOpIntelEventSettings(instance, provideOpIntelEventSettingsProvider.get());
    OpIntelConfigParserBase_MembersInjector.injectMPruneDataPointsUseCase(instance, pruneDataPointsUseCase());
    return instance;
  }

  // This method and the two injectors below all share the single cached AutoConnectSettings, so a
  // change made through one is visible to the others.
  private AutoConnectActivityFragment injectAutoConnectActivityFragment(
      AutoConnectActivityFragment instance) {
    AutoConnectActivityFragment_MembersInjector.injectMAutoConnectSettings(instance, provideAutoConnectSettingsProvider.get());
    return instance;
  }

  private TroubleshootActivity injectTroubleshootActivity(TroubleshootActivity instance) {
    TroubleshootActivity_MembersInjector.injectMAutoConnectSettings(instance, provideAutoConnectSettingsProvider.get());
    return instance;
  }

  private AutoConnectManualOptionHelper injectAutoConnectManualOptionHelper(
      AutoConnectManualOptionHelper instance) {
    AutoConnectManualOptionHelper_MembersInjector.injectMAutoConnectSettings(instance, provideAutoConnectSettingsProvider.get());
    return instance;
  }

  // Five members, four of them use cases that each build their own repository, so one worker
  // injection creates four repositories over the shared DAO.
  private InjectableWorker injectInjectableWorker(InjectableWorker instance) {
    InjectableWorker_MembersInjector.injectMOpIntelAppSettings(instance, provideOpIntelAppSettingsProvider.get());
    InjectableWorker_MembersInjector.injectMInsertDataPointsUseCase(instance, insertDataPointsUseCase());
    InjectableWorker_MembersInjector.injectMPruneDataPointsUseCase(instance, pruneDataPointsUseCase());
    InjectableWorker_MembersInjector.injectMUpdateDataPointsUseCase(instance, updateDataPointsUseCase());
    InjectableWorker_MembersInjector.injectMGetDataPointsUseCase(instance, getDataPointsUseCase());
    return instance;
  }

  // Throws NullPointerException through checkNotNull for a null seed. The seed is then passed to
  // the Impl, which does not keep it.
  private final class AbuseDetectionHandlerModuleFactory implements AbuseDetectionHandlerModule.Factory {
    @Override
    public AbuseDetectionHandlerModule create(AbuseDetectionHandler seedInstance) {
      Preconditions.checkNotNull(seedInstance);
      return new AbuseDetectionHandlerModuleImpl(seedInstance);
    }
  }

  // Stateless. Its inject reads the enclosing component's providers through
  // DaggerApplicationComponent.this, so handlers injected through dispatching get the same
  // singletons as direct injection.
  private final class AbuseDetectionHandlerModuleImpl implements AbuseDetectionHandlerModule {
    private AbuseDetectionHandlerModuleImpl(AbuseDetectionHandler seedInstance) {

    }

    @Override
    public void inject(AbuseDetectionHandler abuseDetectionHandler) {
      injectAbuseDetectionHandler2(abuseDetectionHandler);
    }

    /**
     * Sets the same two fields as the component-level injectAbuseDetectionHandler.
     */
    private AbuseDetectionHandler injectAbuseDetectionHandler2(AbuseDetectionHandler instance) {
      AbuseDetectionHandler_MembersInjector.injectMOpIntelAppSettings(instance, DaggerApplicationComponent.this.provideOpIntelAppSettingsProvider.get());
      AbuseDetectionHandler_MembersInjector.injectMOpIntelEventSettings(instance, DaggerApplicationComponent.this.provideOpIntelEventSettingsProvider.get());
      return instance;
    }
  }

  // Same null check and seed handling as AbuseDetectionHandlerModuleFactory.
  private final class DataPointEventHandlerModuleFactory implements DataPointEventHandlerModule.Factory {
    @Override
    public DataPointEventHandlerModule create(DataPointEventHandler seedInstance) {
      Preconditions.checkNotNull(seedInstance);
      return new DataPointEventHandlerModuleImpl(seedInstance);
    }
  }

  // Keeps no state; every dependency comes from the enclosing component.
  private final class DataPointEventHandlerModuleImpl implements DataPointEventHandlerModule {
    private DataPointEventHandlerModuleImpl(DataPointEventHandler seedInstance) {

    }

    @Override
    public void inject(DataPointEventHandler dataPointEventHandler) {
      injectDataPointEventHandler(dataPointEventHandler);
    }

    /**
     * Shared settings plus three use cases, each with a new repository: three repositories per
     * injection.
     */
    private DataPointEventHandler injectDataPointEventHandler(DataPointEventHandler instance) {
      DataPointEventHandler_MembersInjector.injectMOpIntelAppSettings(instance, DaggerApplicationComponent.this.provideOpIntelAppSettingsProvider.get());
      DataPointEventHandler_MembersInjector.injectMInsertDataPointsUseCase(instance, DaggerApplicationComponent.this.insertDataPointsUseCase());
      DataPointEventHandler_MembersInjector.injectMPruneDataPointsUseCase(instance, DaggerApplicationComponent.this.pruneDataPointsUseCase());
      DataPointEventHandler_MembersInjector.injectMUpdateDataPointsUseCase(instance, DaggerApplicationComponent.this.updateDataPointsUseCase());
      return instance;
    }
  }

  // Rejects a null seed; the Impl does not store it.
  private final class DataPointWWANHandlerModuleFactory implements DataPointWWANHandlerModule.Factory {
    @Override
    public DataPointWWANHandlerModule create(DataPointWWANHandler seedInstance) {
      Preconditions.checkNotNull(seedInstance);
      return new DataPointWWANHandlerModuleImpl(seedInstance);
    }
  }

  // Stateless wrapper around the enclosing component.
  private final class DataPointWWANHandlerModuleImpl implements DataPointWWANHandlerModule {
    private DataPointWWANHandlerModuleImpl(DataPointWWANHandler seedInstance) {

    }

    @Override
    public void inject(DataPointWWANHandler dataPointWWANHandler) {
      injectDataPointWWANHandler(dataPointWWANHandler);
    }

    /**
     * Sets only the shared app settings.
     */
    private DataPointWWANHandler injectDataPointWWANHandler(DataPointWWANHandler instance) {
      DataPointWWANHandler_MembersInjector.injectMOpIntelAppSettings(instance, DaggerApplicationComponent.this.provideOpIntelAppSettingsProvider.get());
      return instance;
    }
  }

  // Rejects a null provider instance before creating the subcomponent.
  private final class HoneywellOIProviderSubcomponentFactory implements HoneywellOIProviderSubcomponent.Factory {
    @Override
    public HoneywellOIProviderSubcomponent create(HoneywellOIProvider honeywellOIProviderParam) {
      Preconditions.checkNotNull(honeywellOIProviderParam);
      return new HoneywellOIProviderSubcomponentImpl(honeywellOIProviderParam);
    }
  }

  // Stateless; the injected values come from the enclosing component.
  private final class HoneywellOIProviderSubcomponentImpl implements HoneywellOIProviderSubcomponent {
    private HoneywellOIProviderSubcomponentImpl(HoneywellOIProvider honeywellOIProviderParam) {

    }

    @Override
    public void inject(HoneywellOIProvider honeywellOIProvider) {
      injectHoneywellOIProvider(honeywellOIProvider);
    }

    /**
     * Wired like DataPointEventHandler: shared settings plus insert, prune and update use cases,
     * each with its own repository.
     */
    private HoneywellOIProvider injectHoneywellOIProvider(HoneywellOIProvider instance) {
      HoneywellOIProvider_MembersInjector.injectMOpIntelAppSettings(instance, DaggerApplicationComponent.this.provideOpIntelAppSettingsProvider.get());
      HoneywellOIProvider_MembersInjector.injectMInsertDataPointsUseCase(instance, DaggerApplicationComponent.this.insertDataPointsUseCase());
      HoneywellOIProvider_MembersInjector.injectMPruneDataPointsUseCase(instance, DaggerApplicationComponent.this.pruneDataPointsUseCase());
      HoneywellOIProvider_MembersInjector.injectMUpdateDataPointsUseCase(instance, DaggerApplicationComponent.this.updateDataPointsUseCase());
      return instance;
    }
  }

  // Rejects a null receiver; the Impl does not keep it.
  private final class PackageReplacedReceiverSubcomponentFactory implements PackageReplacedReceiverSubcomponent.Factory {
    @Override
    public PackageReplacedReceiverSubcomponent create(
        PackageReplacedReceiver packageReplacedReceiverParam) {
      Preconditions.checkNotNull(packageReplacedReceiverParam);
      return new PackageReplacedReceiverSubcomponentImpl(packageReplacedReceiverParam);
    }
  }

  // Exists so the class map has an entry for this receiver. Without one,
  // DispatchingAndroidInjector would throw when asked to inject it.
  private final class PackageReplacedReceiverSubcomponentImpl implements PackageReplacedReceiverSubcomponent {
    private PackageReplacedReceiverSubcomponentImpl(
        PackageReplacedReceiver packageReplacedReceiverParam) {

    }

    /**
     * Intentionally sets nothing. Injection succeeds, but no fields change.
     */
    @Override
    public void inject(PackageReplacedReceiver packageReplacedReceiver) {

    }
  }

  // Rejects a null receiver; the Impl does not keep it.
  private final class StartupIntentReceiverSubcomponentFactory implements StartupIntentReceiverSubcomponent.Factory {
    @Override
    public StartupIntentReceiverSubcomponent create(
        StartupIntentReceiver startupIntentReceiverParam) {
      Preconditions.checkNotNull(startupIntentReceiverParam);
      return new StartupIntentReceiverSubcomponentImpl(startupIntentReceiverParam);
    }
  }

  // Registered only so dispatching lookups for this receiver class find a factory.
  private final class StartupIntentReceiverSubcomponentImpl implements StartupIntentReceiverSubcomponent {
    private StartupIntentReceiverSubcomponentImpl(
        StartupIntentReceiver startupIntentReceiverParam) {

    }

    /**
     * Sets no fields.
     */
    @Override
    public void inject(StartupIntentReceiver startupIntentReceiver) {

    }
  }

  // Rejects a null receiver; the Impl does not keep it.
  private final class ManagedProvisioningReceiverSubcomponentFactory implements ManagedProvisioningReceiverSubcomponent.Factory {
    @Override
    public ManagedProvisioningReceiverSubcomponent create(
        ManagedProvisioningReceiver managedProvisioningReceiverParam) {
      Preconditions.checkNotNull(managedProvisioningReceiverParam);
      return new ManagedProvisioningReceiverSubcomponentImpl(managedProvisioningReceiverParam);
    }
  }

  // Like the other receiver subcomponents, it only makes the class resolvable by the dispatching
  // injector.
  private final class ManagedProvisioningReceiverSubcomponentImpl implements ManagedProvisioningReceiverSubcomponent {
    private ManagedProvisioningReceiverSubcomponentImpl(
        ManagedProvisioningReceiver managedProvisioningReceiverParam) {

    }

    /**
     * Sets no fields.
     */
    @Override
    public void inject(ManagedProvisioningReceiver managedProvisioningReceiver) {

    }
  }

  // Both setters reject null immediately with NullPointerException, and calling a setter again
  // replaces the earlier value.
  private static final class Builder implements ApplicationComponent.Builder {
    private ApplicationModule applicationModule;

    private Application application;

    @Override
    public Builder applicationModule(ApplicationModule applicationModuleParam) {
      this.applicationModule = Preconditions.checkNotNull(applicationModuleParam);
      return this;
    }

    @Override
    public Builder application(Application applicationParam) {
      this.application = Preconditions.checkNotNull(applicationParam);
      return this;
    }

    @Override
    public ApplicationComponent build() {
      // Checks the application first, so if both values are missing the IllegalStateException
      // names Application. Each build creates a new component, and components built this way do
      // not share singletons.
      Preconditions.checkBuilderRequirement(application, Application.class);
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      return new DaggerApplicationComponent(applicationModule, application);
    }
  }
}
