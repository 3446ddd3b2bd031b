package com.honeywell.tools.ssclient.opintel.job;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.honeywell.tools.ssclient.opintel.job.di.JobDependencyInjector;
import com.honeywell.tools.ssclient.opintel.job.util.support.PersistableBundleCompat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Schedules job requests on the platform scheduler and makes the job for a tag when the platform
 * runs it: the first creator that knows the tag makes it, and an InjectedJob then gets its fields
 * from every dependency injector.
 */
public final class JobManager {

    private static volatile JobManager sInstance;

    private final Context mContext;
    private final List<JobCreator> mJobCreators = new CopyOnWriteArrayList<>();
    private final List<JobDependencyInjector> mJobDependencyInjectors = new CopyOnWriteArrayList<>();

    private JobManager(final Context context) {
        mContext = context;
    }

    /**
     * Creates the single instance, or returns it when it exists.
     */
    public static JobManager create(final Context context) {
        synchronized (JobManager.class) {
            if (sInstance == null) {
                sInstance = new JobManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    public static JobManager instance() {
        if (sInstance == null) {
            throw new IllegalStateException("JobManager.create() was not called");
        }
        return sInstance;
    }

    public JobManager addJobCreator(final JobCreator jobCreator) {
        mJobCreators.add(jobCreator);
        return this;
    }

    public JobManager addJobDependencyInjector(final JobDependencyInjector injector) {
        mJobDependencyInjectors.add(injector);
        return this;
    }

    /**
     * Gives the request an id above JobConfig's offset (or the id of the job with its tag, when
     * it updates the current one) and hands it to the platform scheduler.
     *
     * @return the job id
     */
    int schedule(final JobRequest request) {
        synchronized (this) {
            final JobProxy proxy = getProxy();
            final SparseArray<String> scheduled = proxy.getScheduledTags();
            int jobId = -1;
            if (request.isUpdateCurrent()) {
                for (int i = 0; i < scheduled.size() && jobId == -1; i++) {
                    if (TextUtils.equals(request.getTag(), scheduled.valueAt(i))) {
                        jobId = scheduled.keyAt(i);
                    }
                }
            }
            if (jobId == -1) {
                jobId = JobConfig.getJobIdOffset() + 1;
                for (int i = 0; i < scheduled.size(); i++) {
                    jobId = Math.max(jobId, scheduled.keyAt(i) + 1);
                }
            }
            request.setJobId(jobId);
            proxy.plan(request);
            Timber.d("schedule %s as %d", request.getTag(), jobId);
            return jobId;
        }
    }

    /**
     * @return whether a job with this id was scheduled
     */
    public boolean cancel(final int jobId) {
        final JobProxy proxy = getProxy();
        final boolean scheduled = proxy.getScheduledTags().indexOfKey(jobId) >= 0;
        proxy.cancel(jobId);
        return scheduled;
    }

    /**
     * Cancels every job of this scheduler; other jobs of the app (WorkManager's) stay.
     *
     * @return the number of jobs cancelled
     */
    public int cancelAll() {
        final JobProxy proxy = getProxy();
        final SparseArray<String> scheduled = proxy.getScheduledTags();
        for (int i = 0; i < scheduled.size(); i++) {
            proxy.cancel(scheduled.keyAt(i));
        }
        return scheduled.size();
    }

    /**
     * Makes the job for a tag with its extras, or returns null when no creator knows the tag.
     */
    public Job createJob(final String tag, final PersistableBundleCompat extras) {
        for (JobCreator jobCreator : mJobCreators) {
            final Job job = jobCreator.create(tag);
            if (job != null) {
                if (job instanceof InjectedJob) {
                    for (JobDependencyInjector injector : mJobDependencyInjectors) {
                        injector.inject((InjectedJob) job);
                    }
                }
                job.setRequest(mContext, new Job.Params(extras));
                return job;
            }
        }
        Timber.w("no job for tag %s", tag);
        return null;
    }

    private JobProxy getProxy() {
        return JobApi.getDefault(mContext).getProxy(mContext);
    }
}
