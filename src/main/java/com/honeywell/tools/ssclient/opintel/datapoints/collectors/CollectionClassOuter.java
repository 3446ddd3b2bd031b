/*
 * Pairs a collection class with its interval; both are fixed at construction and exposed only
 * through getters.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

public class CollectionClassOuter {

    private long mInterval;
    private CollectionClass mCollectionClass;

    CollectionClassOuter(final long interval, final CollectionClass collectionClass) {
        mInterval = interval;
        mCollectionClass = collectionClass;
    }

    public long getInterval() {
        return mInterval;
    }

    public CollectionClass getCollectionClass() {
        return mCollectionClass;
    }
}
