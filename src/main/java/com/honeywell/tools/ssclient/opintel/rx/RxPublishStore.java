package com.honeywell.tools.ssclient.opintel.rx;

import com.jakewharton.rxrelay2.PublishRelay;

public class RxPublishStore<T> {
    /**
     * A relay never terminates. Items published with no subscriber are dropped, and late
     * subscribers see only later items.
     */
    private final PublishRelay<T> storeSubject = PublishRelay.create();

    /**
     * access the store
     * @return PublishRelay stream
     */
    public PublishRelay<T> observe() {
      return storeSubject;
    }

    /**
     * accept the new item
     * @param item the item to publish, passed by reference
     */
    public void publish(T item) {
        storeSubject.accept(item);
    }
}
