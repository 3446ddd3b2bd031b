/*
 * Callback that takes one int value and returns nothing.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal.function;

public interface IntConsumer7 {
    void accept(int value);
}
