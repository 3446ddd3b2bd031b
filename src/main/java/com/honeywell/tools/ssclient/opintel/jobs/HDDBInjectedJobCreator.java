/*
 * Maps a job tag to a new instance of the matching distribution job, one per call, and returns
 * null for any other tag. A null tag throws NullPointerException, because a switch on a String
 * dereferences it.
 */
package com.honeywell.tools.ssclient.opintel.jobs;

import com.honeywell.tools.ssclient.opintel.job.InjectedJob;
import com.honeywell.tools.ssclient.opintel.job.JobCreator;

public class HDDBInjectedJobCreator implements JobCreator {

    @Override
    public InjectedJob create(String tag) {
        switch (tag) {
            case PeriodicMeteredDistributionJob.JOBTAG:
                return new PeriodicMeteredDistributionJob();

            case PeriodicConnectedDistributionJob.JOBTAG:
                return new PeriodicConnectedDistributionJob();

            case PeriodicUnmeteredDistributionJob.JOBTAG:
                return new PeriodicUnmeteredDistributionJob();

            default:
                return null;
        }
    }
}
