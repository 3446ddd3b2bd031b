package com.honeywell.tools.ssclient.opintel.job.v26;

import android.app.job.JobInfo;
import android.content.Context;

import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.job.v24.JobProxy24;

/**
 * Adds the metered-only network (API 26).
 */
public class JobProxy26 extends JobProxy24 {

    public JobProxy26(final Context context) {
        super(context);
    }

    @Override
    protected int convertNetworkType(final JobRequest.NetworkType networkType) {
        if (networkType == JobRequest.NetworkType.METERED) {
            return JobInfo.NETWORK_TYPE_METERED;
        }
        return super.convertNetworkType(networkType);
    }
}
