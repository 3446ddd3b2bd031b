package com.honeywell.tools.ssclient.opintel.job.v21;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.SparseArray;

import com.honeywell.tools.ssclient.opintel.job.JobProxy;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;

import timber.log.Timber;

/**
 * Schedules job requests as platform jobs run by PlatformJobService. The job's tag and extras
 * travel in the platform job's extras.
 */
public class JobProxy21 implements JobProxy {

    static final String KEY_TAG = "tag";
    static final String KEY_EXTRAS = "extras";

    protected final Context mContext;

    public JobProxy21(final Context context) {
        mContext = context;
    }

    @Override
    public void plan(final JobRequest request) {
        final PersistableBundle extras = new PersistableBundle();
        extras.putString(KEY_TAG, request.getTag());
        extras.putPersistableBundle(KEY_EXTRAS, request.getExtras().getPersistableBundle());

        final JobInfo.Builder builder = new JobInfo.Builder(request.getJobId(),
                new ComponentName(mContext, PlatformJobService.class))
                .setExtras(extras);
        if (request.requirementsEnforced()) {
            builder.setRequiredNetworkType(convertNetworkType(request.requiredNetworkType()));
        }
        if (request.isPeriodic()) {
            setPeriodic(builder, request.getIntervalMs(), request.getFlexMs());
        } else {
            builder.setMinimumLatency(request.getStartMs())
                    .setOverrideDeadline(request.getEndMs());
        }

        if (getJobScheduler().schedule(builder.build()) != JobScheduler.RESULT_SUCCESS) {
            Timber.w("platform scheduler refused job %d", request.getJobId());
        }
    }

    /**
     * Flex comes with API 24; here the job may run anywhere in the period.
     */
    protected void setPeriodic(final JobInfo.Builder builder, final long intervalMs, final long flexMs) {
        builder.setPeriodic(intervalMs);
    }

    /**
     * A metered-only network comes with API 26; here METERED needs any network.
     */
    protected int convertNetworkType(final JobRequest.NetworkType networkType) {
        switch (networkType) {
            case CONNECTED:
            case METERED:
                return JobInfo.NETWORK_TYPE_ANY;
            case UNMETERED:
                return JobInfo.NETWORK_TYPE_UNMETERED;
            default:
                return JobInfo.NETWORK_TYPE_NONE;
        }
    }

    @Override
    public void cancel(final int jobId) {
        getJobScheduler().cancel(jobId);
    }

    @Override
    public SparseArray<String> getScheduledTags() {
        final SparseArray<String> tags = new SparseArray<>();
        final String service = PlatformJobService.class.getName();
        for (JobInfo jobInfo : getJobScheduler().getAllPendingJobs()) {
            if (service.equals(jobInfo.getService().getClassName())) {
                tags.put(jobInfo.getId(), jobInfo.getExtras().getString(KEY_TAG));
            }
        }
        return tags;
    }

    protected JobScheduler getJobScheduler() {
        return (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
