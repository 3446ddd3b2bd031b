package com.honeywell.tools.ssclient.opintel.helpers;

import com.honeywell.tools.ssclient.opintel.job.JobManager;

/**
 * A helper class that contains the job id
 */
public class JobInfo {

    /**
     * -1 means no job is saved; cancelJob skips JobManager for it.
     */
    private int mJobId = -1;

    public int getJobId() {
        return mJobId;
    }

    public void setJobId(final int jobId) {
        mJobId = jobId;
    }

    /**
     * Cancel job with the saved id
     */
    public void cancelJob() {
        if (mJobId != -1) {
            JobManager.instance().cancel(mJobId);
        }
        // Reset even when nothing was saved, so repeated calls cancel at most once.
        mJobId = -1;
    }
}
