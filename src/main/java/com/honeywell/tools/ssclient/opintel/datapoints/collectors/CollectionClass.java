/*
 * Base for a single data point's collector: subclasses implement call(), and updateState turns
 * each Result into a JobResult while recording whether the collector should be skipped from then
 * on.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import com.honeywell.tools.ssclient.opintel.models.JobResult;
import com.honeywell.tools.ssclient.opintel.models.Result;

abstract class CollectionClass {
    protected String mDataPointName;
    /**
     * Counts errors over the object's lifetime; a success does not reset it here.
     */
    private int mFailureCount = 0;
    protected boolean mEvicted = false;
    protected boolean mUnsupported = false;

    /**
     * set for any one time call past first nudge
     */
    protected String mOneTimeCollectionTimeStamp;

    /**
     * temp supports any one time object
     */
    protected String mTempAsString;
    protected int mTempAsInt;

    CollectionClass(String datapoint) {
        mDataPointName = datapoint;
        mFailureCount = 0;
        mEvicted = false;
        mUnsupported = false;
    }

    public abstract JobResult call();

    public boolean isEvicted() {
        return mEvicted;
    }

    public boolean isUnsupported() {
        return mUnsupported;
    }

    /**
     * An error returns Fail, and the third error sets mEvicted. An unsupported result permanently
     * sets mUnsupported and returns Unsupported. The error check comes first, so a result flagged
     * as both counts as an error.
     */
    protected JobResult updateState(Result<?> result) {

        JobResult jr = JobResult.Success;

        if (result.isError()) {
            ++mFailureCount;
            if (3 == mFailureCount) {
                mEvicted = true;
            }
            jr = JobResult.Fail;
        } else if (result.isUnsupported()) {
            mUnsupported = true;
            jr = JobResult.Unsupported;
        }

        return jr;
    }

    /**
     * set for any one time call past first nudge
     */
    protected void setOneTimeCollectionTimeStamp(final String t) {
        mOneTimeCollectionTimeStamp = t;
    }
}
