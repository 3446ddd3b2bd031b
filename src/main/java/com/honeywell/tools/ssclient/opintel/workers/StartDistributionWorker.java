/*
 * Gates and starts the periodic distribution jobs according to a process-wide mode and the network
 * state. Callers enable distribution and pick a mode (metered, unmetered or connected) through
 * static setters, then call enqueue, which queues this worker with a force flag in its input data.
 * doWork reads that flag and, under a static lock, checks the selected mode's network condition
 * through ConnectivityManagerBus. If the condition holds, it asks DistributionJobJar to schedule
 * and run the periodic jobs. cancelDistributionJobs clears both the flag and the mode and cancels
 * the three periodic jobs.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;
import com.honeywell.tools.ssclient.opintel.jobjar.DistributionJobJar;
import com.honeywell.tools.ssclient.opintel.jobs.PeriodicConnectedDistributionJob;
import com.honeywell.tools.ssclient.opintel.jobs.PeriodicMeteredDistributionJob;
import com.honeywell.tools.ssclient.opintel.jobs.PeriodicUnmeteredDistributionJob;

import timber.log.Timber;

public class StartDistributionWorker extends Worker {
    public static final String TAG = "start_distribution_worker_tag";
    static final String KEY_FORCE = "force";
    private static final Object DISTRIBUTION_LOCK = new Object();
    /**
     * Selected mode. The first of the three use methods called while this is None wins, and later
     * calls are ignored until cancelDistributionJobs resets it. For example, calling
     * useMeteredDistributionJob and then useConnectedDistributionJob leaves the mode Metered.
     */
    private static DistributionJobs mDistributionJob = DistributionJobs.None;
    /**
     * Master switch checked by enqueue and again when the work runs, so a cancel between queueing
     * and running stops the run.
     */
    private static boolean mDistributionEnable = false;


    public StartDistributionWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void setDistributionEnable(boolean enable) {
        mDistributionEnable = enable;
    }

    public static void useMeteredDistributionJob() {
        Timber.d("useMeteredDistributionJob");
        if (mDistributionJob != DistributionJobs.None) {
            return;
        }
        mDistributionJob = DistributionJobs.Metered;
    }

    public static void useUnmeteredDistributionJob() {
        Timber.d("useUnmeteredDistributionJob");
        if (mDistributionJob != DistributionJobs.None) {
            return;
        }
        mDistributionJob = DistributionJobs.Unmetered;
    }

    public static void useConnectedDistributionJob() {
        Timber.d("useConnectedDistributionJob");
        if (mDistributionJob != DistributionJobs.None) {
            return;
        }
        mDistributionJob = DistributionJobs.Connected;
    }

    /***
     *
     * @param context - context
     * @param force - flag to force distribution
     */
    private static void runDistributionJob(final Context context, final boolean force) {

        if (!mDistributionEnable) {
            return;
        }

        // get ConnectivityManager
        ConnectivityManagerBus connectivityManagerBus = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideConnectivityManagerBus();
        // get DistributionJobJar
        DistributionJobJar distributionJobJar = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideDistributionJobJar();

        switch (mDistributionJob) {
            case Metered: {
                Timber.d("startDistributionJob - Metered");

                // Both conditions are required, so the network must be available and not
                // roaming.
                if (connectivityManagerBus.isNetworkAvailable() && connectivityManagerBus.isNotRoaming()) {

                    // The force flag from the input data is passed to schedulePeriodicJobs, and
                    // the jobs run only when it reports more than zero scheduled.
                    if (distributionJobJar.schedulePeriodicJobs(force) > 0) {
                        distributionJobJar.runPeriodicJobs();
                    }
                }
                break;
            }
            case Unmetered:
                Timber.d("startDistributionJob - Unmetered");

                // Because && short-circuits, schedulePeriodicJobs is not called at all on a
                // metered network, so nothing is scheduled in that case.
                if (!connectivityManagerBus.isMetered() && distributionJobJar.schedulePeriodicJobs(force) > 0) {
                    distributionJobJar.runPeriodicJobs();
                }
                break;

            case Connected:
                Timber.d("startDistributionJob - Connected");

                if (connectivityManagerBus.isNetworkAvailable() && distributionJobJar.schedulePeriodicJobs(force) > 0) {
                    distributionJobJar.runPeriodicJobs();
                }
                break;

            case None:
                Timber.d("startDistributionJob - None");
                break;
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        synchronized (DISTRIBUTION_LOCK) {
            Timber.d("doWork");
            // A request without the force key defaults to false and runs as not forced.
            boolean force = getInputData().getBoolean(KEY_FORCE, false);
            runDistributionJob(getApplicationContext(), force);

            return Result.success();
        }
    }

    public static void cancelDistributionJobs() {

        // Takes the same lock as doWork, so a cancel waits for a running distribution pass, and
        // the next pass sees distribution disabled.
        synchronized (DISTRIBUTION_LOCK) {
            Timber.d("cancelJobs");

            mDistributionEnable = false;
            mDistributionJob = DistributionJobs.None;
            PeriodicMeteredDistributionJob.mJobInfo.cancelJob();
            PeriodicUnmeteredDistributionJob.mJobInfo.cancelJob();
            PeriodicConnectedDistributionJob.mJobInfo.cancelJob();
        }
    }


    // enqueue a distribution run if distribution is enabled and a job type has been selected
    public static void enqueue(final Context context, final boolean force) {

        Timber.d("enqueue %b-%s", mDistributionEnable, mDistributionJob.name());
        if ((!mDistributionEnable) || (mDistributionJob == DistributionJobs.None)) {
            return;
        }

        OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();

        // Unlike the heartbeat and event workers, this uses the factory's plain one-time request,
        // with the force flag packed into the request data by makeOneTimeWorkRequestData.
        workerFactory.makeOneTimeWorkRequest(context, OpIntelWorkerTypes.START_DISTRIBUTION_WORKER,
                workerFactory.makeOneTimeWorkRequestData(context, OpIntelWorkerTypes.START_DISTRIBUTION_WORKER, force));
    }


    private enum DistributionJobs {
        None,
        Metered,
        Unmetered,
        Connected,
    }
}
