package com.honeywell.tools.ssclient.opintel.job;

import android.util.SparseArray;

/**
 * Hands job requests to the platform scheduler of one API level.
 */
public interface JobProxy {

    void plan(JobRequest request);

    void cancel(int jobId);

    /**
     * The ids and tags of the jobs of this scheduler that the platform holds.
     */
    SparseArray<String> getScheduledTags();
}
