/*
 * Describes a system command request under message type SystemCommand, version 1: an identifier,
 * the command name, string parameters and the calling identity, each stored as given with no
 * checks.
 */
package com.honeywell.sentience.connector.services.systemcommand;

import com.honeywell.sentience.common.CustomAnnotation;

import java.util.Map;
import java.util.UUID;

/**
 * Request to execute a system command
 *
 */
@CustomAnnotation(MessageType = "SystemCommand", MessageVersion = 1)
public class SendCommandRequestDtoV1 
{
	/**
	 * Unique identifier for this command request
	 */
	protected UUID CommandId ;
	
	/**
	 * Type of System Command to execute
	 */
	protected String Command ;
	
	/**
	 * Command Parameters
	 */
	protected Map<String, String> CommandParameters ;

	/**
	 * User identity that triggered the call. 
	 */
	protected String CallingIdentity ;


	public UUID getCommandId() {
		return CommandId;
	}

	public void setCommandId(UUID commandId) {
		CommandId = commandId;
	}

	public String getCommand() {
		return Command;
	}

	public void setCommand(String command) {
		Command = command;
	}

	public Map<String, String> getCommandParameters() {
		return CommandParameters;
	}

	public void setCommandParameters(Map<String, String> commandParameters) {
		CommandParameters = commandParameters;
	}

	public String getCallingIdentity() {
		return CallingIdentity;
	}

	public void setCallingIdentity(String callingIdentity) {
		CallingIdentity = callingIdentity;
	}
	
	@Override
	public String toString()
	{
		// Puts all four fields on one line for logging; a null field prints as "null", and the
		// parameter map prints through its own toString, so a map holding a=1 shows as
		// "CommandParameters: {a=1}".
		return String.format("CallingIdentity: %s, Command: %s, CommandId: %s, CommandParameters: %s",
				CallingIdentity,
				Command,
				CommandId,
				CommandParameters) ;
	}
	
}
