/*
 * Process-wide singleton around an RxJava PublishSubject. Static callers post Messages through it,
 * and DropboxService subscribes to receive them. Messages sent while nobody is subscribed are not
 * buffered and are lost.
 */
package com.honeywell.tools.ssclient.dropbox.service;

import android.os.Message;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

class DropboxServiceMsgChannel {
    private static DropboxServiceMsgChannel INSTANCE;
    private PublishSubject<Message> subject = PublishSubject.create();

    /**
     * Creates the instance on the first call; later calls return the same one.
     */
    static DropboxServiceMsgChannel get() {
        if (INSTANCE == null) {
            INSTANCE = new DropboxServiceMsgChannel();
        }
        return INSTANCE;
    }

    private DropboxServiceMsgChannel() {
    }

    public void sendCommand(Message message) {
        subject.onNext(message);
    }

    public Observable<Message> toObservable() {
        return subject;
    }

    public boolean hasObservers() {
        return subject.hasObservers();
    }
}
