/*
 * Builds the set of RegisterCommand objects to be registered.
 */
package com.honeywell.sentience.cloud.connector;

import com.honeywell.sentience.connector.services.systemcommand.RegisterCommand;

import java.util.Set;

public interface IRegisterCommandBuilder {
    Set<RegisterCommand> GetRegisterCommands();
}
