/*
 * Wraps an RxJava PublishSubject as a command bus. sendCommand emits only to current subscribers,
 * so commands sent while nothing observes are lost rather than buffered; hasObservers lets a
 * sender check first.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.service;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class DataPointEventServiceCmdChannel {
    private PublishSubject<DataPointEventServiceCmd>   subject = PublishSubject.create();

    DataPointEventServiceCmdChannel() {
    }

    public void sendCommand(DataPointEventServiceCmd dataPointReceiverServiceCmd) {
        subject.onNext(dataPointReceiverServiceCmd);
    }

    public Observable<DataPointEventServiceCmd> toObservable() {
        // Returns the subject itself, typed as an Observable so holders can subscribe but not
        // emit.
        return subject;
    }

    public boolean hasObservers() {
        return subject.hasObservers();
    }
}
