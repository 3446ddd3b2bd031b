/*
 * Supplies a fixed history polling interval of 5000 milliseconds, which HistoryProcessor applies
 * to its new timer on each Activate.
 */
package com.honeywell.sentience.connectorplugins;

/**
 * Basic class for HistoryServicePluginConfig
 * 
 *
 */
public class HistoryServicePluginConfiguration implements IHistoryServicePluginConfiguration
{
    private static final int HISTORY_INTERVAL_MILLI_SECONDS = 5000;

    @Override
    public int getHistoryIntervalMilliseconds()
    {
        return HISTORY_INTERVAL_MILLI_SECONDS;
    }
}
