/*
 * Callback run once per registered listener with the name and options of a deleted instance.
 */
package com.honeywell.tools.honeywellsinapsapi;

public interface HoneywellSinapsApiLifecycleListener {

    void onDeleted(String honeywellSinapsApiName, HoneywellSinapsApiOptions options);
}
