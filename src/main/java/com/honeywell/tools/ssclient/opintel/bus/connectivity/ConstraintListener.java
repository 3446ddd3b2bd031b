/*
 * Callback that is handed each new state value of type T.
 */
package com.honeywell.tools.ssclient.opintel.bus.connectivity;

public interface ConstraintListener<T> {
    void onConstraintChanged(T newState);
}
