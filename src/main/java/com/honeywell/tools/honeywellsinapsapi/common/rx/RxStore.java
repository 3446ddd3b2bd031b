package com.honeywell.tools.honeywellsinapsapi.common.rx;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

/**
 * A thread-safe wrapper class for an Rx {@link BehaviorRelay}
 *
 * @param <T> the value type
 */
public class RxStore<T> {
    private final Relay<T> storeSubject;

    /**
     * Constructs a RxStore with no value
     */
    public RxStore() {
        // Without an initial value, subscribers receive nothing until the first publish.
        storeSubject = BehaviorRelay.<T>create().toSerialized();
    }

    /**
     * Constructs a RxStore with a default value
     */
    public RxStore(T initalValue) {
        storeSubject = BehaviorRelay.createDefault(initalValue).toSerialized();
    }

    /**
     * Returns an Rx observable that can be used to follow data updates.
     */
    public Observable<T> observe() {
        // New subscribers get the latest value at once, and consecutive equal values are dropped
        // for each subscriber.
        return storeSubject.distinctUntilChanged();
    }

    /**
     * Publishes the data and sends it to all other objects that are following
     * the store.
     */
    public void publish(T data) {
        // The relay is serialized, so this may be called from any thread. Null data is rejected
        // with a NullPointerException.
        storeSubject.accept(data);
    }
}
