package com.honeywell.sentience.cloud.connector;

/**
 * All values are static, so every instance shares them. Constructing with a positive interval
 * changes what earlier, default-constructed instances return too.
 */
public class ConnectionConfiguration implements IConnectionConfiguration {

    private static final int HEARTBEAT_INTERVAL = 5 * 60 * 1000; // 5 minutes
    private static final int CONNECTION_MONITOR_INTERVAL = 2;
    private static final int PROVISION_DETAILS_INTERVAL = 5 * 1000; // 5 seconds
    private static final int PROVISION_DETAILS_REFRESHING_DELAY_IN_MS = 10; // 10 ms
    private static int HeartbeatIntervalInMS = HEARTBEAT_INTERVAL;
    private static int provisionDetailsIntervalInMS = PROVISION_DETAILS_INTERVAL;
    private static int provisionDetailsRefreshingDelayInMilliSeconds = PROVISION_DETAILS_REFRESHING_DELAY_IN_MS;
    /**
     * The monitor interval is twice the heartbeat interval. The default is 600000 ms, which is 10
     * minutes.
     */
    private static int connectionMonitorIntervalMS = HEARTBEAT_INTERVAL * CONNECTION_MONITOR_INTERVAL;

    /**
     * This constructor is used to generate default configuration for the monitor
     */
    public ConnectionConfiguration() {

    }

    /**
     * This constructor  will set the appropriate heartbeat time interval and calculate the monitor interval
     * @param heartbeatInterval heartbeat interval in milliseconds; ignored unless positive
     */
    public ConnectionConfiguration(int heartbeatInterval) {
        // A value of zero or less keeps whatever is currently set, which may come from an earlier
        // constructor call. For example, 30000 gives a monitor interval of 60000, and values above
        // 1073741823 overflow the int product.
        if( heartbeatInterval > 0 ) {
            ConnectionConfiguration.HeartbeatIntervalInMS = heartbeatInterval;
            ConnectionConfiguration.connectionMonitorIntervalMS = HeartbeatIntervalInMS * CONNECTION_MONITOR_INTERVAL;
        }
    }

    @Override
    public int getHeartbeatTimeIntervalInMilliSeconds() {
        return HeartbeatIntervalInMS;
    }

    @Override
    public int getConnectionMonitorTimerIntervalInMilliSeconds() {
        return connectionMonitorIntervalMS;
    }

    @Override
    public int getProvisionDetailsRefreshingIntervalInMilliSeconds() { return provisionDetailsIntervalInMS; }

    @Override
    public int getProvisionDetailsRefreshingDelayInMilliSeconds() { return provisionDetailsRefreshingDelayInMilliSeconds; }
}
