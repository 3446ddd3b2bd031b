/*
 * Carries one ConnectionStates value to subscribers; ConnectionMonitor builds a new instance per
 * handler for each raised state.
 */
package com.honeywell.sentience.cloud.connector;

import com.honeywell.sentience.common.EventArgs;

public class ConnectionStateEventArgs extends EventArgs {
    private ConnectionStates connectionStatus;

    public ConnectionStates getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStates connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
