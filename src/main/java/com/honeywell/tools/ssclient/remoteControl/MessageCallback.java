package com.honeywell.tools.ssclient.remoteControl;

/**
 * Receives connection and RV connection changes and raw received bytes.
 */
public interface MessageCallback
{
	public void callbackMessageConnectedReceiver();
	public void callbackMessageDisConnectedReceiver();
	public void callbackMessageRVConnectedReceiver();
	public void callbackMessageRVDisConnectedReceiver();
	public void callbackMessageReceiver(byte x[]);	
}
