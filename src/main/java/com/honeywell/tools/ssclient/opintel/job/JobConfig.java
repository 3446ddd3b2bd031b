package com.honeywell.tools.ssclient.opintel.job;

/**
 * Settings of the job scheduler: the offset of the job ids it gives out.
 */
public final class JobConfig {

    private static volatile int sJobIdOffset = 0;

    private JobConfig() {
    }

    /**
     * Job ids start above this offset, so they do not collide with other users of the platform
     * scheduler in this app (WorkManager).
     */
    public static void setJobIdOffset(final int jobIdOffset) {
        sJobIdOffset = jobIdOffset;
    }

    static int getJobIdOffset() {
        return sJobIdOffset;
    }

    /**
     * No API level is switched off in this app.
     */
    public static boolean isApiEnabled(final JobApi api) {
        return true;
    }
}
