/*
 * Callback that receives each new value of a tracked constraint.
 */
package com.honeywell.tools.honeywellsinapsapi.common.networkstate;

public interface ConstraintListener<T> {
    void onConstraintChanged(T value);
}
