/*
 * Sets up the application process. During super.onCreate, DaggerApplication calls
 * applicationInjector, which builds the three dependency components, seeds settings and decides
 * whether a debug logging tree is planted. On device models outside the two excluded ones,
 * onCreate then installs the exception reporter, plants logging, registers job creators and
 * cancels jobs. It also wipes and reinitialises WorkManager's stored state and opens the two
 * databases on background threads. The getters expose the components to receivers and other code,
 * so they return null until applicationInjector has run.
 */
package com.honeywell.tools.ssclient;

import android.annotation.SuppressLint;
import android.os.Handler;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.honeywell.tools.ssclient.dropbox.data.CommandsDatabase;
import com.honeywell.tools.ssclient.dropbox.di.dropbox.DaggerDropboxComponent;
import com.honeywell.tools.ssclient.dropbox.di.dropbox.DropboxComponent;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;
import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;
import com.honeywell.tools.ssclient.opintel.config.ApplicationBatteryUsageSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelEventSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelSectionSettings;
import com.honeywell.tools.ssclient.opintel.data.DataPointDatabase;
import com.honeywell.tools.ssclient.opintel.datapoints.hsmcounters.HSMCountersObservable;
import com.honeywell.tools.ssclient.opintel.di.application.ApplicationComponent;
import com.honeywell.tools.ssclient.opintel.di.application.ApplicationModule;
import com.honeywell.tools.ssclient.opintel.di.application.ContextModule;
import com.honeywell.tools.ssclient.opintel.di.application.DaggerApplicationComponent;
import com.honeywell.tools.ssclient.opintel.di.handlerinjection.HasHandlerInjector;
import com.honeywell.tools.ssclient.opintel.domain.DaggerDomainComponent;
import com.honeywell.tools.ssclient.opintel.domain.DomainComponent;
import com.honeywell.tools.ssclient.opintel.exceptionhandling.ExceptionReporter;
import com.honeywell.tools.ssclient.opintel.helpers.NotificationController;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.job.InjectedJob;
import com.honeywell.tools.ssclient.opintel.job.JobConfig;
import com.honeywell.tools.ssclient.opintel.job.JobManager;
import com.honeywell.tools.ssclient.opintel.job.di.JobDependencyInjector;
import com.honeywell.tools.ssclient.opintel.jobjar.CollectionJobJar;
import com.honeywell.tools.ssclient.opintel.jobjar.DistributionJobJar;
import com.honeywell.tools.ssclient.opintel.jobs.HDDBInjectedJobCreator;
import com.honeywell.tools.ssclient.opintel.jobs.HDDBJobCreator;
import com.honeywell.tools.ssclient.opintel.logging.SeedLogging;
import com.honeywell.tools.ssclient.opintel.startup.StartupStateMachineFacade;
import com.honeywell.tools.ssclient.opintel.tenant.TenantSettings;
import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;
import com.honeywell.tools.ssclient.opintel.workers.ApplicationDisruptionsSettings;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;
import dagger.android.DispatchingAndroidInjector;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;

public class SSClientApp extends DaggerApplication implements HasHandlerInjector, IConstants
{
    private static final String TAG = "SSClientApp";

    protected ApplicationComponent mApplicationComponent;
    private DomainComponent mDomainComponent;
    private DropboxComponent mDropboxComponent;

    protected Thread.UncaughtExceptionHandler mExceptionHandler;

    @Inject
    DispatchingAndroidInjector<Handler> mHandlerInjector;

    /**
     * Set by applicationInjector from the stored plant count, then read in onCreate when logging
     * is planted.
     */
    protected boolean mPlantDebugTree = false;


    @SuppressLint("LogNotTimber")
    @Override
    public void onCreate()
    {
        // Must stay first: it triggers applicationInjector, which assigns the
        // mApplicationComponent read just below.
        super.onCreate();
        System.out.println("SSClientApp onCreate");
        String model = Utils.getSystemProperty("ro.product.model");
        // On the two excluded models none of the following setup runs: no reporter, logging, jobs,
        // WorkManager reset or database opening.
        if(!model.contains("CX75") && (!model.equals("CN51"))) {
            // The reporter is given the previous default handler and the app, and then becomes the
            // new default.
            mExceptionHandler = new ExceptionReporter(true, Thread.getDefaultUncaughtExceptionHandler(), this);
            Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);

            boolean isDebug =  ((SSClientApp)(getApplicationContext())).getApplicationComponent()
                    .provideTroubleshootSettings().getBoolean(
                            IConstants.TroubleshootAppKeys.IS_DEBUG_LOGS_ENABLED);
            if (!isDebug) {
                SeedLogging.plant(this, mPlantDebugTree);
            }

            // The WorkManager job ID range set in resetWorkManager, 1073739823 to 1073740823, ends
            // 1000 below this offset, so the two values do not overlap.
            JobConfig.setJobIdOffset(1073741823);
            JobManager.create(this)
                    .addJobDependencyInjector(new JobDependencyInjector()
                    {
                        @Override
                        public void inject(InjectedJob job)
                        {
                            getApplicationComponent().inject(job);
                        }
                    })
                    .addJobCreator(new HDDBJobCreator())
                    .addJobCreator(new HDDBInjectedJobCreator());

            // Runs only after the dependency injector and both creators are registered on the
            // JobManager created above.
            JobManager.instance().cancelAll();

            // WorkManager is set up here, after the job setup and before the databases are opened.
            resetWorkManager();

            HSMCountersObservable.initialize(this);

            DataPointDatabase db = DataPointDatabase.get(this, false);
            // Each database is opened on its own single-thread executor. Calling shutdown right
            // after execute still lets the queued open run, after which the thread ends.
            ScheduledExecutorService executorDb = Executors.newSingleThreadScheduledExecutor();
            executorDb.execute(new Runnable() {
                @Override
                public void run() {
                    db.getRxDataPointDao().openDatabase();
                }
            });
            executorDb.shutdown();

            CommandsDatabase cdb = CommandsDatabase.get(this, false);
            ScheduledExecutorService cexecutorDb = Executors.newSingleThreadScheduledExecutor();
            cexecutorDb.execute(new Runnable() {
                @Override
                public void run() {
                    cdb.getCommandsDao().openDatabase();
                }
            });
            cexecutorDb.shutdown();
        }
    }

    @SuppressLint("LogNotTimber")
    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector()
    {

        System.out.println("SSClientApp applicationInjector");
        // Built from a context module alone, separately from the application and domain components
        // that share the module below.
        mDropboxComponent = DaggerDropboxComponent
                .builder()
                .contextModule(new ContextModule(getApplicationContext()))
                .build();
        DistributionJobJar distributionJobJar = new DistributionJobJar(this);
        OpIntelAppSettings settings = OpIntelAppSettings.get(this);
        // Each process start records a start timestamp and resets the remote view state to
        // disconnected before the module receives these settings.
        settings.putStartTimestamp();
        settings.putRemoteViewState(OpIntelAppSettings.RemoteViewState.DISCONNECTED);
        final ApplicationModule module = new ApplicationModule(this,
                new CollectionJobJar(this),
                distributionJobJar,
                settings,
                OpIntelSectionSettings.get(this),
                OpIntelEventSettings.get(this),
                AutoConnectSettings.get(this),
                ConnectivityManagerBus.get(this),
                StartupStateMachineFacade.get(this),
                NotificationController.get(this),
                TenantSettings.get(this),
                TroubleshootSettings.get(this),
                ApplicationDisruptionsSettings.get(this),
                ApplicationBatteryUsageSettings.get(this));

        // The domain and application components are built from the same module instance, so they
        // share the settings objects passed above.
        mDomainComponent = DaggerDomainComponent
                .builder()
                .applicationModule(module)
                .build();

        mApplicationComponent = DaggerApplicationComponent.builder()
                .application(this)
                .applicationModule(module).build();

        // The job jar created above is injected only once the application component exists.
        mApplicationComponent.inject(distributionJobJar);

        // Reading the component through getApplicationContext works here only because
        // mApplicationComponent was assigned just above.
        boolean isDebug =  ((SSClientApp)(getApplicationContext())).getApplicationComponent()
                .provideTroubleshootSettings().getBoolean(
                        IConstants.TroubleshootAppKeys.IS_DEBUG_LOGS_ENABLED);
        if (!isDebug) {
            // Each start with debug logs off uses up one plant. A stored count of 3 plants the
            // tree and saves 2; at 0, the debug logs setting is stored as false.
            int count = settings.getDebugTreePlantCount();
            if (count > 0) {
                mPlantDebugTree = true;
                settings.putDebugTreePlantCount(--count);
            } else {
                settings.putDebugLogsEnabled(false);
            }
        }

        // DaggerApplication uses the returned component to inject this application, which fills
        // mHandlerInjector.
        return mApplicationComponent;
    }
    public ApplicationComponent getApplicationComponent()
    {
        return mApplicationComponent;
    }

    public DomainComponent getDomainComponent()
    {
        return mDomainComponent;
    }

    public DropboxComponent getDropboxComponent()
    {
        return mDropboxComponent;
    }

    @Override
    public DispatchingAndroidInjector<Handler> handlerInjector()
    {
        return mHandlerInjector;
    }

    /**
     * Deletes WorkManager's database files, with their -shm and -wal companions, from both the
     * databases and no_backup directories, plus its two shared preference files. It then
     * initialises WorkManager with a job ID range of 1001 IDs. The deletions come first so that
     * initialisation starts from no stored work, and WorkManager.initialize throws if WorkManager
     * was already initialised in this process.
     */
    private void resetWorkManager() {

        //Deleting the WorkManager database here
        File workDbFile = new File("/data/data/com.honeywell.tools.ssclient/databases", "androidx.work.workdb");
        if (workDbFile.exists()) {
            workDbFile.delete();
        }
        workDbFile = new File("/data/data/com.honeywell.tools.ssclient/databases", "androidx.work.workdb-shm");
        if (workDbFile.exists()) {
            workDbFile.delete();
        }
        workDbFile = new File("/data/data/com.honeywell.tools.ssclient/databases", "androidx.work.workdb-wal");
        if (workDbFile.exists()) {
            workDbFile.delete();
        }

        //Deleting the WorkManager database in no_backup
        workDbFile = new File("/data/data/com.honeywell.tools.ssclient/no_backup", "androidx.work.workdb");
        if (workDbFile.exists()) {
            workDbFile.delete();
        }
        workDbFile = new File("/data/data/com.honeywell.tools.ssclient/no_backup", "androidx.work.workdb-shm");
        if (workDbFile.exists()) {
            workDbFile.delete();
        }
        workDbFile = new File("/data/data/com.honeywell.tools.ssclient/no_backup", "androidx.work.workdb-wal");
        if (workDbFile.exists()) {
            workDbFile.delete();
        }

        //Deleting the WorkPreferences
        File workIdFile = new File("/data/data/com.honeywell.tools.ssclient/shared_prefs", "androidx.work.util.id.xml");
        if (workIdFile.exists()) {
            workIdFile.delete();
        }

        File workUtilFile = new File("/data/data/com.honeywell.tools.ssclient/shared_prefs", "androidx.work.util.preferences.xml");
        if (workUtilFile.exists()) {
            workUtilFile.delete();
        }

        // Both ends of the range are inclusive, so 1073739823 through 1073740823 gives 1001 usable
        // job IDs.
        Configuration config = new Configuration.Builder()
                .setJobSchedulerJobIdRange(1073739823, 1073740823)
                .build();
        WorkManager.initialize(this, config);
    }
}
