package com.honeywell.sentience.connectorplugins;

import com.honeywell.sentience.common.EventArgs;
import com.honeywell.sentience.common.ReplyState;

/**
 * A reply a plugin wants sent, with the state of the message it answers.
 */
public class ReplyEventArgs extends EventArgs
{
	private final Object message;
	private final ReplyState replyState;

	public ReplyEventArgs(Object message, ReplyState replyState)
	{
		this.message = message;
		this.replyState = replyState;
	}

	public Object getMessage()
	{
		return message;
	}

	public ReplyState getReplyState()
	{
		return replyState;
	}
}
