package com.honeywell.sentience.connector.services.systemcommand;

/**
 * Wrapper class to register commands with Iot Hub for a server plugin
 *
 */
public class RegisterCommand 
{

	/**
	 * Command type
	 */
	protected String CommandType;
	
	/**
	 * Command version
	 */
	protected String Version;
	

	/**
	 * Stores the command type as given, null included; there is no getter on this class.
	 */
	public void setCommandType(String commandTypes) {
		CommandType = commandTypes;
	}

	/**
	 * Represents the version of the System Command request
	 * @param version
	 */
	public void setVersion(String version) {
		Version = version;
	}
	
	
}
