/*
 * Contract for the connection monitor: start or restart, stop with optional LOST suppression, and
 * add or remove state handlers.
 */
package com.honeywell.sentience.cloud.connector;

import com.honeywell.sentience.common.ActionHandler;

public interface IConnectionMonitor {
    void Start();

    boolean StartRevisited();

    void Reset();

    void Stop(boolean isDisconnectionFromRegistry);

    void addConnectionStateEventHandler(ActionHandler<ConnectionStateEventArgs> handler);

    void removeConnectionStateEventHandler(ActionHandler<ConnectionStateEventArgs> handler);
}
