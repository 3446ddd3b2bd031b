/*
 * A one-off job that asks the inherited distribution jar to schedule its periodic jobs, passing
 * the force flag stored in its extras, and runs them if any were queued. scheduleJob stores that
 * flag under the key "force", which onRunJob reads back with false as the default. The run is
 * requested between 1000 and 2000 ms later, with the CONNECTED network requirement enforced.
 */
package com.honeywell.tools.ssclient.opintel.jobs;

import com.honeywell.tools.ssclient.opintel.helpers.JobInfo;
import com.honeywell.tools.ssclient.opintel.job.InjectedJob;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.job.util.support.PersistableBundleCompat;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class PeriodicConnectedDistributionJob extends InjectedJob {

  static final String JOBTAG = "periodic_connected_distribution_job_jobtag";
  public static final JobInfo mJobInfo = new JobInfo();

  @Override
  protected Result onRunJob(final Params params) {
    Timber.d("onRunJob");
    PersistableBundleCompat extras = params.getExtras();
    int queued = mDistributionJobJar.schedulePeriodicJobs(extras.getBoolean("force", false));
    if (queued > 0) {
      mDistributionJobJar.runPeriodicJobs();
    }

    // SUCCESS is returned whether or not anything was queued.
    return Result.SUCCESS;
  }

  public static void scheduleJob(final boolean force) {
    PersistableBundleCompat extras = new PersistableBundleCompat();
    extras.putBoolean("force", force);
    int jobId =
        new JobRequest.Builder(PeriodicConnectedDistributionJob.JOBTAG)
            .setExecutionWindow(TimeUnit.SECONDS.toMillis(1), TimeUnit.SECONDS.toMillis(2))
            .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
            .setRequirementsEnforced(true)
            .setUpdateCurrent(true)
            .setExtras(extras)
            .build()
            .schedule();

    Timber.d("scheduleJob %d", jobId);
    // The id goes into the static mJobInfo, shared by every instance; a later call overwrites it.
    mJobInfo.setJobId(jobId);
  }
}
