package com.honeywell.sentience.common;

/**
 * interface for a timer that raises elapsed events to registered handlers
 * 
 * 
 */
public interface ITimer
{

    public boolean IsStarted();

    public void Start();

    public void Stop();

    /**
     * Delay before the first elapsed event; PollTimer uses the interval when this is zero.
     */
    public void setDelay(long delay);

    public void setInterval(long time);

    public void addElapsedEventHandler(
            ActionHandler<EventArgs> timerEventHandler);

    public void removeElapsedEventHandler(
            ActionHandler<EventArgs> timerEventHandler);
}
