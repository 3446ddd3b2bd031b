/*
 * Event bus on which subscribers get live events from a serialized PublishSubject, plus a replay
 * of the last sticky event as it stood when asObservable was called. sendSticky and
 * sendStickyLocked keep at most one event in the list, replacing it each time. asObservable merges
 * the live stream with a snapshot of that list, both filtered to the requested class.
 */
package com.honeywell.tools.ssclient.opintel.rx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class RxBus<T> {

    private Subject<T> publishSubject;
    private List<T> events;

    private final Object mLock = new Object();

    public RxBus() {
        // toSerialized allows onNext to be called from several threads at once.
        publishSubject = PublishSubject.<T>create().toSerialized();

        events = new ArrayList<>(1);
    }

    public <E extends T> void send(E update) {
        publishSubject.onNext(update);
    }

    public <E extends T> void sendSticky(E update) {
        events.clear();
        events.add(update);
        publishSubject.onNext(update);
    }

    public <E extends T> void sendStickyLocked(E update) {
        synchronized (mLock) {
            events.clear();
            events.add(update);
        }

        publishSubject.onNext(update);
    }

    public <E extends T> Observable<E> asObservable(Class<E> eventClass) {
        return Observable.merge(asHotObservable(eventClass), asColdObservable(eventClass));
    }

    private <E extends T> Observable<E> asHotObservable(Class<E> eventClass) {
        return publishSubject.ofType(eventClass);
    }

    private <E extends T> Observable<E> asColdObservable(Class<E> eventClass) {
        List<T> copy;
        synchronized (mLock) {
            // The copy is taken when asObservable is called, not on subscription, so a sticky
            // event sent after that call but before subscribing reaches neither stream.
            copy = new ArrayList<>(events);
        }
        return Observable.fromIterable(copy).ofType(eventClass);
    }
}
