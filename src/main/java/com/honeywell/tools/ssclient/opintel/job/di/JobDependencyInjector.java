package com.honeywell.tools.ssclient.opintel.job.di;

import com.honeywell.tools.ssclient.opintel.job.InjectedJob;

/**
 * Implementations set the dependencies on a job instance that already exists.
 */
public interface JobDependencyInjector {
    /**
     * Injects the dependencies of the given job.
     *
     * @param job The job instance to inject
     */
    void inject(InjectedJob job);
}
