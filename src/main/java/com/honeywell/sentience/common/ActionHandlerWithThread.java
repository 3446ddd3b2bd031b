package com.honeywell.sentience.common;

/**
 * Define argument hander for events with threading enabled
 * 
 * @param <T>
 */
public abstract class ActionHandlerWithThread<T> extends ActionHandler<T>
{

    /**
     * Raise event
     * 
     * @param sender
     * @param args
     */
    @Override
    public void raiseEvent(final Object sender, final T args)
    {
        // Each call starts a new thread, so raiseEvent returns at once, calls may overlap, and
        // exceptions never reach the caller.
        new Thread(new Runnable()
        {
            public void run()
            {
                actionExecuted(sender, args);
            }

        }).start();
    }

    /**
     * Abstract function to be implemented in handler implementing classes
     * 
     * @param sender
     * @param args
     */
    @Override
    protected abstract void actionExecuted(Object sender, T args);
}
