package com.honeywell.tools.ssclient;

/**
 * DEBUG follows the flavor's DEBUG_FLAG, not the build type's DEBUG.
 */
public class AppConfig {
	
	//************* SERVER AGENT PACKAGE LEVEL BUILD FLAGS - 
	// SET THIS FLAG TO TRUE INSIDE com.honeywell.tools.ssclient.AppConfig FOR PACKAGE DEBUGGING
	public static final boolean DEBUG=BuildConfig.DEBUG_FLAG; 
	
}
