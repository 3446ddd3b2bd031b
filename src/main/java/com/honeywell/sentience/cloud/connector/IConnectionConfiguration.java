/*
 * Supplies timing values in milliseconds; ConnectionMonitor reads only the heartbeat and monitor
 * intervals, once at construction.
 */
package com.honeywell.sentience.cloud.connector;

public interface IConnectionConfiguration {
    int getHeartbeatTimeIntervalInMilliSeconds();

    int getConnectionMonitorTimerIntervalInMilliSeconds();

    int getProvisionDetailsRefreshingIntervalInMilliSeconds();

    int getProvisionDetailsRefreshingDelayInMilliSeconds();
}
