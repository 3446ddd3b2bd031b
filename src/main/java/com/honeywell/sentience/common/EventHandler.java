package com.honeywell.sentience.common;

/**
 * Define argument hander for events
 * 
 * @param <T>
 */
public abstract class EventHandler<T>
{
    /**
     * Raise event
     * 
     * @param sender
     * @param args
     */
    public abstract void raiseEvent(Object sender, T args);
}
