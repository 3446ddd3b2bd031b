/*
 * Supplies the application-scoped bindings for ApplicationComponent. Nearly every binding is an
 * object the caller builds up front and passes to the constructor; the module keeps each in a
 * final field and returns it unchanged. The Context is the one input the module builds on: the two
 * DAO bindings open their databases from it, and the repository binding wraps the data-point DAO
 * in a new LocalDataPointDataStore. Every binding except the repository carries @ApplicationScope,
 * so each of those is resolved once per component.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import android.annotation.SuppressLint;
import android.content.Context;

import com.honeywell.tools.ssclient.dropbox.data.CommandsDao;
import com.honeywell.tools.ssclient.dropbox.data.CommandsDatabase;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;
import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;
import com.honeywell.tools.ssclient.opintel.config.ApplicationBatteryUsageSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelEventSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelSectionSettings;
import com.honeywell.tools.ssclient.opintel.data.DataPointDatabase;
import com.honeywell.tools.ssclient.opintel.data.LocalDataPointDataStore;
import com.honeywell.tools.ssclient.opintel.data.RxDataPointDao;
import com.honeywell.tools.ssclient.opintel.domain.LocalDataPointRepository;
import com.honeywell.tools.ssclient.opintel.helpers.NotificationController;
import com.honeywell.tools.ssclient.opintel.jobjar.CollectionJobJar;
import com.honeywell.tools.ssclient.opintel.jobjar.DistributionJobJar;
import com.honeywell.tools.ssclient.opintel.startup.StartupStateMachineFacade;
import com.honeywell.tools.ssclient.opintel.tenant.TenantSettings;
import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;
import com.honeywell.tools.ssclient.opintel.workers.ApplicationDisruptionsSettings;

import dagger.Module;
import dagger.Provides;

@Module
@SuppressWarnings("unused")
public class ApplicationModule {

    private static final String TAG = "ApplicationModule";

    /**
     * The sole Context binding in the graph; both database providers receive it as their
     * parameter.
     */
    private final Context mContext;

    private final OpIntelAppSettings mOpIntelAppSettings;
    private final OpIntelEventSettings mOpIntelEventSettings;
    private final OpIntelSectionSettings mOpIntelSectionSettings;
    private final AutoConnectSettings mAutoConnectSettings;
    private final CollectionJobJar mCollectionJobJar;
    private final DistributionJobJar mDistributionJobJar;
    private final ConnectivityManagerBus mConnectivityManagerBus;
    private final StartupStateMachineFacade mStartupStateMachineFacade;
    private final NotificationController mNotificationController;
    private final TenantSettings mTenantSettings;
    private final TroubleshootSettings mTroubleshootSettings;
    private final ApplicationDisruptionsSettings  mApplicationDisruptionsSettings;
    private final ApplicationBatteryUsageSettings mApplicationBatteryUsageSettings;

    /**
     * The parameter order differs from the field order, for example section settings before event
     * settings. Every parameter has a distinct type, so a misordered call fails to compile rather
     * than swapping values. No argument is checked here; a null only shows up later, as a
     * NullPointerException from the factory null check when that binding is first requested.
     */
    public ApplicationModule(Context context,
                             CollectionJobJar collectionJobJar,
                             DistributionJobJar distributionJobJar,
                             OpIntelAppSettings opIntelAppSettings,
                             OpIntelSectionSettings opIntelSectionSettings,
                             OpIntelEventSettings opIntelEventSettings,
                             AutoConnectSettings autoConnectSettings,
                             ConnectivityManagerBus connectivityManagerBus,
                             StartupStateMachineFacade startupStateMachineFacade,
                             NotificationController notificationController,
                             TenantSettings tenantSettings,
                             TroubleshootSettings  troubleshootSettingsSettings,
                             ApplicationDisruptionsSettings applicationDisruptionsSettings,
                             ApplicationBatteryUsageSettings applicationBatteryUsageSettings) {
        
        mContext = context;
        mOpIntelAppSettings = opIntelAppSettings;
        mOpIntelEventSettings = opIntelEventSettings;
        mOpIntelSectionSettings = opIntelSectionSettings;
        mAutoConnectSettings = autoConnectSettings;
        mCollectionJobJar = collectionJobJar;
        mDistributionJobJar = distributionJobJar;
        mConnectivityManagerBus = connectivityManagerBus;
        mStartupStateMachineFacade = startupStateMachineFacade;
        mNotificationController = notificationController;
        mTenantSettings = tenantSettings;
        mTroubleshootSettings = troubleshootSettingsSettings;
        mApplicationDisruptionsSettings = applicationDisruptionsSettings;
        mApplicationBatteryUsageSettings = applicationBatteryUsageSettings;
    }
    
    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    Context provideContext() {
        // Hands back the constructor's Context, which provideRxDataPointDao and provideCommandsDao
        // receive through the graph.
        return mContext;
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    OpIntelAppSettings provideOpIntelAppSettings() {
        return mOpIntelAppSettings;
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    OpIntelSectionSettings provideOpIntelSectionSettings() {
        return mOpIntelSectionSettings;
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    OpIntelEventSettings provideOpIntelEventSettings() {
        return mOpIntelEventSettings;
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    AutoConnectSettings provideAutoConnectSettings() {
        return mAutoConnectSettings;
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    StartupStateMachineFacade provideStartupStateMachineFacade() {
        return mStartupStateMachineFacade;
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    CollectionJobJar provideCollectionJobJar() {
        return mCollectionJobJar;
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    DistributionJobJar provideDistributionJobJar() {
        return mDistributionJobJar;
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    ConnectivityManagerBus provideConnectivityManagerBus() {
        return mConnectivityManagerBus;
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    RxDataPointDao provideRxDataPointDao(final Context context) {
        // Opens the data-point database from the injected Context and returns its DAO. The binding
        // is scoped, so DataPointDatabase.get runs at most once per component, and every consumer
        // shares that DAO, including each repository instance.
        return DataPointDatabase.get(context, false).getRxDataPointDao();
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    CommandsDao provideCommandsDao(final Context context) {
        // Follows the same pattern for the commands database. This DAO is also exposed directly
        // through ApplicationComponent.provideCommandsDao.
        return CommandsDatabase.get(context, false).getCommandsDao();
    }

    /**
     * Unscoped, so each injection point gets a new LocalDataPointDataStore. For example, three
     * classes injecting the repository get three stores, all wrapping the one scoped
     * RxDataPointDao.
     */
    @Provides
    @SuppressLint("LogNotTimber")
    LocalDataPointRepository provideLocalDataPointRepository(final RxDataPointDao rxDataPointDao) {
        return new LocalDataPointDataStore(rxDataPointDao);
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    NotificationController provideNotificationController() {
        return mNotificationController;
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    TenantSettings provideTenantSettings() {
        return mTenantSettings;
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    TroubleshootSettings provideTroubleshootSettings() {
        return mTroubleshootSettings;
    }

    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    ApplicationDisruptionsSettings provideApplicationDisruptionsSettings() {
        return mApplicationDisruptionsSettings;
    }

    /**
     * Bound here but not listed as a provision method on ApplicationComponent, so it is reachable
     * only through injection.
     */
    @ApplicationScope
    @Provides
    @SuppressLint("LogNotTimber")
    ApplicationBatteryUsageSettings provideApplicationBatteryUsageSettings() {
        return mApplicationBatteryUsageSettings;
    }
}
