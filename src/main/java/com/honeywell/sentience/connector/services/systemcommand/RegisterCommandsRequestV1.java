/*
 * Holds the set of commands a plugin supports under message type RegisterCommandsRequest, version
 * 1; the getter and setter pass the same set reference straight through.
 */
package com.honeywell.sentience.connector.services.systemcommand;

import com.honeywell.sentience.common.CustomAnnotation;

import java.util.Set;

@CustomAnnotation(MessageType = "RegisterCommandsRequest", MessageVersion = 1)
public class RegisterCommandsRequestV1 
{

	/**
	 * The collection of commands supported
	 */
	protected Set<RegisterCommand> RegisterCommands ;

	public Set<RegisterCommand> getRegisterCommands() {
		return RegisterCommands;
	}

	public void setRegisterCommands(Set<RegisterCommand> commandTypes) {
		RegisterCommands = commandTypes;
	}

}
