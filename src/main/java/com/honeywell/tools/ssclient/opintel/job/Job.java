package com.honeywell.tools.ssclient.opintel.job;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.job.util.support.PersistableBundleCompat;

import timber.log.Timber;

/**
 * A unit of work that a JobCreator makes for a tag. JobManager hands it the application context
 * and the request's extras; PlatformJobService runs it off the main thread.
 */
public abstract class Job {

    public enum Result {
        SUCCESS,
        FAILURE
    }

    private Context mContext;
    private Params mParams;

    protected abstract Result onRunJob(Params params);

    /**
     * Called when the platform stops the job before it finished.
     */
    protected void onCancel() {
    }

    public final Context getApplicationContext() {
        return mContext;
    }

    final void setRequest(final Context context, final Params params) {
        mContext = context;
        mParams = params;
    }

    /**
     * Runs the job. An exception from onRunJob counts as FAILURE.
     */
    public final Result runJob() {
        try {
            return onRunJob(mParams);
        } catch (RuntimeException e) {
            Timber.e(e, "runJob");
            return Result.FAILURE;
        }
    }

    public final void cancel() {
        onCancel();
    }

    public static final class Params {
        private final PersistableBundleCompat mExtras;

        Params(final PersistableBundleCompat extras) {
            mExtras = extras;
        }

        public PersistableBundleCompat getExtras() {
            return mExtras;
        }
    }
}
