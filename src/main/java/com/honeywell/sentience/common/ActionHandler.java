package com.honeywell.sentience.common;

/**
 * Define argument hander for events
 * 
 * @param <T>
 */
public abstract class ActionHandler<T> extends EventHandler<T>
{
    /**
     * Raise event
     * 
     * @param sender
     *            - the object that raises the event
     * @param args
     *            - event arguments
     */
    @Override
    public void raiseEvent(Object sender, T args)
    {
        // Runs the handler on the caller's thread, so raiseEvent returns only after actionExecuted
        // finishes, and its exceptions reach the caller.
        actionExecuted(sender, args);
    }

    /**
     * Abstract function to be implemented in handler implementing classes
     * 
     * @param sender
     *            - the object that raises the event
     * @param args
     *            - event arguments
     */
    protected abstract void actionExecuted(Object sender, T args);
}
