package com.honeywell.sentience.common;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * internally used class in the API
 * 
 * 
 */

public class PollTimer implements ITimer
{

	private long timeInterval;
	private Timer timer;
	private long initialDelay;
	private boolean started;
	private TimerElapsedHandler timerElapsedHandler = null;

	/**
	 * set of elapsed event listeners for Timer event
	 */
	private final Set<ActionHandler<EventArgs>> handlerSet = new CopyOnWriteArraySet<ActionHandler<EventArgs>>();

	public PollTimer()
	{

	}

	public boolean IsStarted()
	{
		return started;
	}

	public void setInterval(long interval)
	{
		this.timeInterval = interval;
	}

	public void Start()
	{
		if (started)
			return;
		// A java.util.Timer cannot be reused after cancel, so each start creates a new one.
		timer = new Timer();
		// With zero delay the first tick waits one full interval: interval 5000 fires at 5000,
		// 10000, and so on. The value is stored, so later setInterval calls leave the first delay
		// unchanged.
		if (initialDelay == 0)
			initialDelay = timeInterval;
		timerElapsedHandler = new TimerElapsedHandler();
		// Fixed-rate scheduling catches up on late ticks instead of drifting. A non-positive
		// interval throws IllegalArgumentException.
		timer.scheduleAtFixedRate(timerElapsedHandler, initialDelay,
				timeInterval);
		started = true;
	}

	public void Stop()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		started = false;
	}

	public void setDelay(long delay)
	{
		this.initialDelay = delay;
	}

	/**
	 * Add deleaget method to the elapsed event
	 * 
	 * @param h
	 */
	public void addElapsedEventHandler(ActionHandler<EventArgs> h)
	{
		handlerSet.add(h);
	}

	/**
	 * Remove deleaget method from the elapsed event
	 * 
	 * @param h
	 */
	public void removeElapsedEventHandler(ActionHandler<EventArgs> h)
	{
		handlerSet.remove(h);
	}

	private final class TimerElapsedHandler extends TimerTask
	{

		@Override
		public void run()
		{

			RaiseElapsedEvent();
		}

		/**
		 * invoke method for each member in the elapsed event variable
		 */
		private void RaiseElapsedEvent()
		{
			for (ActionHandler<EventArgs> h : handlerSet)
			{
				// Handlers run on the timer thread in the order they were added; the sender is the
				// TimerTask, not this PollTimer.
				h.raiseEvent(this, new EventArgs());
			}
		}
	}
}
