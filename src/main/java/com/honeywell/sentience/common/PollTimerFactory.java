/*
 * Returns a fresh PollTimer on each createTimer call, so callers never share timer state.
 */
package com.honeywell.sentience.common;

/**
 * create Timer instances
 */
public class PollTimerFactory implements IPollTimerFactory
{

    @Override
    public ITimer createTimer()
    {
        return new PollTimer();
    }
}
