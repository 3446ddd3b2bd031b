/*
 * Abstract base for jobs that need app settings and the collection and distribution job jars;
 * dependency injection fills these fields after construction, and the class also defines a shared
 * job key and a set of QA integer constants.
 */
package com.honeywell.tools.ssclient.opintel.job;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.jobjar.CollectionJobJar;
import com.honeywell.tools.ssclient.opintel.jobjar.DistributionJobJar;
import com.honeywell.tools.ssclient.opintel.jobs.UnInjectedJob;

public abstract class InjectedJob extends UnInjectedJob {

    // Job key.
    protected static final String KEY_FORCE   = "force";

    /**
     * These fields are set by InjectedJob_MembersInjector rather than a constructor, so they stay
     * null until injectMembers has run on the instance.
     */
    protected OpIntelAppSettings mOpIntelAppSettings;
    protected CollectionJobJar mCollectionJobJar;
    protected DistributionJobJar mDistributionJobJar;


    // Parameters for QA
    protected final static int QA_END_DISTRIBUTION_IN_MS_JOB_METHOD = 2;
    protected final static int QA_START_COLLECTION_IN_MS = 30;
    protected final static int QA_END_COLLECTION_IN_MS = 35;
    protected final static int QA_START_DISTRIBUTION_IN_MS_JOB_METHOD = 1;
    protected final static int QA_START_DISTRIBUTION_IN_MS_THREAD_METHOD = 90;
    protected final static int QA_END_DISTRIBUTION_IN_MS_THREAD_METHOD = 95;
}
