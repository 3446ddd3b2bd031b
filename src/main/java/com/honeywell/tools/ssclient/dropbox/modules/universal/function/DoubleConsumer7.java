/*
 * Callback that takes one double value and returns nothing.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal.function;

public interface DoubleConsumer7 {
    void accept(double value);
}
