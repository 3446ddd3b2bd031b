/*
 * Maps a job tag to a new job instance for the job framework; only the periodic retry tag is
 * recognized.
 */
package com.honeywell.tools.ssclient.dropbox.jobs;

import com.honeywell.tools.ssclient.opintel.job.Job;
import com.honeywell.tools.ssclient.opintel.job.JobCreator;

public class DropboxJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case PeriodicRetryJob.JOBTAG:
                return new PeriodicRetryJob();
            default:
                // Any other tag yields null instead of a job.
                return null;
        }
    }
}
