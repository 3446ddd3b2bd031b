package com.honeywell.sentience.connectorplugins;

import com.honeywell.sentience.common.EventArgs;

/**
 * A message a plugin wants sent to the cloud.
 */
public class SendEventArgs extends EventArgs
{
	private final Object message;

	public SendEventArgs(Object message)
	{
		this.message = message;
	}

	public Object getMessage()
	{
		return message;
	}
}
