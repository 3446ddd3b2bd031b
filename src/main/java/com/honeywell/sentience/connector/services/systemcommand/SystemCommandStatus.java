package com.honeywell.sentience.connector.services.systemcommand;

/**
 * The response status of the System Command
 * 
 * 
 */
public enum SystemCommandStatus 
{
    UNKNOWN(0),
    SUCCESS(1),
    ERROR(2);

    /**
     * SystemCommandResponseV1 holds this int, not the enum, so these numbers must stay fixed.
     */
    private int value;

    /**
     * @param value The value of the system command status
     */
	SystemCommandStatus(int value)
    {
        this.value = value;
    }

	/**
	 * @return The value of the system command status
	 */
    public int getValue() 
    {
        return value;
    }

}
