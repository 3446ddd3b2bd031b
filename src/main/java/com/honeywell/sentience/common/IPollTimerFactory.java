package com.honeywell.sentience.common;

/**
 * interface for create Timer instances
 *
 */
public interface IPollTimerFactory
{
    /**
     * Lets callers obtain timers without depending on a concrete ITimer class.
     */
    ITimer createTimer();
}
