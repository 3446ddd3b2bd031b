package com.honeywell.sentience.connector.services.systemcommand;

/**
 * Class containing Register Command Details
 *
 */
public class RegisterCommandDetail 
{
	/**
	 * Gets or Sets the command type
	 */
	protected String Command;

	/**
	 * Gets or Sets the version of the command
	 */
	protected String Version;

	/**
	 * CommandProcessor fills Command with "SystemCommand" and Version with "1" when it reports
	 * what it handles.
	 */
	public String getCommand() {
		return Command;
	}

	public void setCommand(String command) {
		Command = command;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	
}
