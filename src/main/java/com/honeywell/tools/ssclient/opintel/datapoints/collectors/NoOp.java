package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import com.honeywell.tools.ssclient.opintel.models.JobResult;

/**
 * NoOp Collection class, used for "dummy" datapoints. Defaults to unsupported and evicted.
 */
class NoOp extends CollectionClass {
    /**
     * Unsupported and evicted from the start, so the collectors' run loops skip it.
     */
    NoOp() {
        super("NoOp");

        mUnsupported = true;
        mEvicted = true;
    }

    /**
     * Does nothing.
     *
     * @return always {@link JobResult#Success}
     */
    @Override
    public JobResult call() {
        // Only reached if a caller ignores those flags.
        return JobResult.Success;
    }
}
