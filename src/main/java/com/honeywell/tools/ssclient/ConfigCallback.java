/*
 * Lets Config notify listeners with the key that setConfigValue just handled.
 */
package com.honeywell.tools.ssclient;

public interface ConfigCallback {
	public void callbackConfigReceiver(String sItem);
}
