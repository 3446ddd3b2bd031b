package com.honeywell.sentience.connectorplugins;

/**
 * Interface that defines the basic configuration needed for the event processor
 *
 */
public interface IEventPluginConfiguration
{
    /**
     * Milliseconds between event polls, passed to the timer on each activation.
     */
    int getEventIntervalMilliseconds();
}
