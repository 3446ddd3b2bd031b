package com.honeywell.tools.ssclient.opintel.job.v24;

import android.app.job.JobInfo;
import android.content.Context;

import com.honeywell.tools.ssclient.opintel.job.v21.JobProxy21;

/**
 * Adds the flex of periodic jobs (API 24).
 */
public class JobProxy24 extends JobProxy21 {

    public JobProxy24(final Context context) {
        super(context);
    }

    @Override
    protected void setPeriodic(final JobInfo.Builder builder, final long intervalMs, final long flexMs) {
        builder.setPeriodic(intervalMs, flexMs);
    }
}
