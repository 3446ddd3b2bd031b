/*
 * Supplies a fixed event polling interval of 5000 milliseconds, that is five seconds.
 */
package com.honeywell.sentience.connectorplugins;

public class EventPluginConfiguration implements IEventPluginConfiguration {

    private static final int EVENT_INTERVAL_MILLI_SECONDS = 5000;

    @Override
    public int getEventIntervalMilliseconds()
    {
        return EVENT_INTERVAL_MILLI_SECONDS;
    }
}
