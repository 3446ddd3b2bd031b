/*
 * A periodic job that reads the battery level and stops early when it is below the configured
 * cutoff. Otherwise it refreshes counter data points, schedules and runs the collection jar's
 * periodic jobs, then enqueues the distribution worker. The settings and collection jar it uses
 * are inherited fields, not declared here. scheduleJob registers the job and records its id in the
 * static mJobInfo, shared by all instances.
 */
package com.honeywell.tools.ssclient.opintel.jobs;

import com.honeywell.tools.ssclient.opintel.bus.BatteryManagerDataPointsBus;
import com.honeywell.tools.ssclient.opintel.datapoints.hsmcounters.HSMCountersObservable;
import com.honeywell.tools.ssclient.opintel.helpers.JobInfo;
import com.honeywell.tools.ssclient.opintel.job.InjectedJob;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.BatteryManagerDataPoints;
import com.honeywell.tools.ssclient.opintel.workers.StartDistributionWorker;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import timber.log.Timber;

public class PeriodicCollectionJob extends InjectedJob {
  public static final String JOBTAG = "periodic_collection_job_jobtag";

  public static final JobInfo mJobInfo = new JobInfo();

  private int mBatteryPct;


  @SuppressWarnings("CheckResult")
  @Override
  protected Result onRunJob(final Params params) {
    final CompositeDisposable disposable = new CompositeDisposable();

    disposable.add(BatteryManagerDataPointsBus.get(getApplicationContext())
        .observe()
        .subscribe(new Consumer<BatteryManagerDataPoints>() {
          @Override
          public void accept(BatteryManagerDataPoints
                                 batteryManagerDataPoints) throws Exception {
            mBatteryPct = batteryManagerDataPoints.mLevelAsInt;
          }
        }));

    // Clearing right after subscribing disposes the subscription, so mBatteryPct changes only if
    // the bus delivers a value during subscribe itself. Otherwise the comparison uses the level
    // from an earlier run, or 0 on the first.
    disposable.clear();
    Timber.d("onRunJob %d, %d", mBatteryPct, mOpIntelAppSettings.getBatteryCutoff());
    // Example: a level of 15 with a cutoff of 20 returns here, skipping collection and
    // distribution but still reporting SUCCESS.
    if (mBatteryPct < mOpIntelAppSettings.getBatteryCutoff()) {
      rescheduleJob();
      return Result.SUCCESS;
    }

    HSMCountersObservable.updateDataPoints();
    final int count = mCollectionJobJar.schedulePeriodicJobs(true);

    // The collection jobs run only when schedulePeriodicJobs returned a positive count. The
    // distribution worker below is enqueued either way.
    if (count > 0) {
      Timber.d("onRunJob: count %d", count);
      mCollectionJobJar.runPeriodicJobs();
    }
    Timber.d("StartDistributionWorker.enqueue");
    StartDistributionWorker.enqueue(getApplicationContext(), true);
    rescheduleJob();
    return Result.SUCCESS;
  }

  private void rescheduleJob() {
  }

  public static void scheduleJob() {
    int jobId = new JobRequest.Builder(PeriodicCollectionJob.JOBTAG)
        .setPeriodic(JobRequest.MIN_INTERVAL, JobRequest.MIN_FLEX)
        .setRequirementsEnforced(true)
        .setUpdateCurrent(true)
        .build()
        .schedule();

    Timber.d("scheduleJob %d", jobId);

    mJobInfo.setJobId(jobId);
  }
}
