package com.honeywell.sentience.common;

/**
 * Two-argument variant; it does not extend EventHandler, so it cannot stand in for one.
 */
public abstract class ActionHandlerWithParams<T, T1>
{

    /**
     * Raise event
     * 
     * @param sender
     * @param arg1
     * @param arg2
     */
    public void raiseEvent(Object sender, T arg1, T1 arg2)
    {
        actionExecuted(sender, arg1, arg2);
    }

    /**
     * Abstract function to be implemented in handler implementing classes
     * 
     * @param sender
     * @param arg1
     * @param arg2
     */
    protected abstract void actionExecuted(Object sender, T arg1, T1 arg2);
}
