/*
 * Declares one call that takes a context, a command status and a command and returns a boolean
 * result.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import android.content.Context;

import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;

/**
 * The command distributor interface.
 */
public interface ICommandDistributor {
	boolean distributeCommand(Context context, CommandStatus commandStatus, Commands command);
}
