package com.honeywell.tools.ssclient.opintel.job.v21;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.SparseArray;

import com.honeywell.tools.ssclient.opintel.job.Job;
import com.honeywell.tools.ssclient.opintel.job.JobManager;
import com.honeywell.tools.ssclient.opintel.job.util.support.PersistableBundleCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * The platform scheduler starts this service for the jobs that JobProxy21 and its successors
 * scheduled. It makes the job through JobManager and runs it on a worker thread.
 */
public class PlatformJobService extends JobService {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final SparseArray<Job> mRunningJobs = new SparseArray<>();

    @Override
    public boolean onStartJob(final JobParameters params) {
        final String tag = params.getExtras().getString(JobProxy21.KEY_TAG);
        final Job job = JobManager.create(this).createJob(tag,
                new PersistableBundleCompat(params.getExtras().getPersistableBundle(JobProxy21.KEY_EXTRAS)));
        if (job == null) {
            return false;
        }
        synchronized (mRunningJobs) {
            mRunningJobs.put(params.getJobId(), job);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Job.Result result = job.runJob();
                Timber.d("job %d (%s): %s", params.getJobId(), tag, result);
                synchronized (mRunningJobs) {
                    mRunningJobs.remove(params.getJobId());
                }
                jobFinished(params, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        final Job job;
        synchronized (mRunningJobs) {
            job = mRunningJobs.get(params.getJobId());
            mRunningJobs.remove(params.getJobId());
        }
        if (job != null) {
            job.cancel();
        }
        return false;
    }
}
