package com.honeywell.sentience.connectorplugins;

/**
 * Interface that defines the basic configuration needed for the History Worker Role
 *
 */
public interface IHistoryServicePluginConfiguration
{
    /**
     * Milliseconds between history polls, read each time the processor activates.
     */
    int getHistoryIntervalMilliseconds();
}
