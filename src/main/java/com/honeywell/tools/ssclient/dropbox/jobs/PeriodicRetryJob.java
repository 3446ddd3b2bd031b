/*
 * Runs a periodic job that calls DropboxService.queueRetry each time it fires. scheduleJob
 * registers the job under JOBTAG, and DropboxJobCreator matches that same tag to create the
 * instance when the job runs. The id returned by scheduling is kept in a static JobInfo shared by
 * all callers.
 */
package com.honeywell.tools.ssclient.dropbox.jobs;

import com.honeywell.tools.ssclient.dropbox.service.DropboxService;
import com.honeywell.tools.ssclient.opintel.helpers.JobInfo;
import com.honeywell.tools.ssclient.opintel.job.InjectedJob;
import com.honeywell.tools.ssclient.opintel.job.Job;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;

import timber.log.Timber;

public class PeriodicRetryJob extends InjectedJob {

    /**
     * Package-private so DropboxJobCreator can match on it in its switch.
     */
    static final String JOBTAG = "periodic_retry_job_jobtag";

    public static final JobInfo mJobInfo = new JobInfo();

    @Override
    protected Job.Result onRunJob(final Job.Params params) {
        Timber.d("onRunJob");
        DropboxService.queueRetry();
        rescheduleJob();
        // SUCCESS is returned unconditionally once queueRetry returns.
        return Job.Result.SUCCESS;
    }

    public static void scheduleJob() {
        // Requests repetition at JobRequest's minimum interval and flex, with a connected network
        // required, requirements enforced and updateCurrent set.
        int jobId = new JobRequest.Builder(JOBTAG)
                .setPeriodic(JobRequest.MIN_INTERVAL, JobRequest.MIN_FLEX)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .setUpdateCurrent(true)
                .build()
                .schedule();
        Timber.d("scheduleJob %d", jobId);
        // Each call overwrites the earlier id, so mJobInfo holds the id from the latest
        // scheduleJob call.
        mJobInfo.setJobId(jobId);
    }

    private void rescheduleJob() {
    }
}
