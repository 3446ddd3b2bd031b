/*
 * Used by CommandProcessor to turn a system command request into its response, with the incoming
 * message id passed as correlationId for the reply.
 */
package com.honeywell.sentience.connectorplugins;

import com.honeywell.sentience.connector.services.systemcommand.SendCommandRequestDtoV1;
import com.honeywell.sentience.connector.services.systemcommand.SystemCommandResponseV1;

import java.util.UUID;

/**
 * 
 * Interface for command accessor to read system commands
 *
 */
public interface ICommandAccessor
{
	SystemCommandResponseV1 ReadSystemCommand(SendCommandRequestDtoV1 systemCommand, UUID correlationId);
}
