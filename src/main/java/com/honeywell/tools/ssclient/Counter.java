/*
 * Holds a counter's name and value as strings, both null until set, with plain getters and
 * setters.
 */
package com.honeywell.tools.ssclient;

public class Counter {
	private String mCounterName;
	private String mCounterValue;
	
	public String getCounterName(){
		return this.mCounterName;
	}

	public String getCounterValue(){
		return this.mCounterValue;
	}
	
	public void setCounterName(String sName){
		mCounterName= sName;
	}

	public void setCounterValue(String sValue){
		mCounterValue=sValue;
	}

}
