package com.honeywell.sentience.common;

/**
 * Interface for logging debug and error messages
 * 
 */
public interface ICcLogger
{
    /**
     * Logging error logs
     * 
     * @param message
     */
    public void LogError(String message);

    /**
     * Logging error logs given exception
     * 
     * @param message
     * @param ex
     */
    public void LogError(String message, Exception ex);

    /**
     * Logging debug logs
     * 
     * @param message
     */
    public void LogDebug(String message);
    
    /**
     * Logging info logs
     * 
     * @param message
     */
    public void LogInfo(String message);
    
    /**
     * logging info with enter message
     */
    public void LogInfoEnter();
    
    /**
     * loggin info with exit message
     */
    public void LogInfoExit();
}
