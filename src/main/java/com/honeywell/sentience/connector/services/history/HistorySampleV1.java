/*
 * Carries one history sample: the item name, quality and time as strings and the value as an
 * untyped Object, read and written through plain getters and setters with no checks.
 */
package com.honeywell.sentience.connector.services.history;

public class HistorySampleV1
{
	private String ItemName ;

	private String Quality;

	private String Time;

	private Object Value;

	public String getItemName() {
		return ItemName;
	}

	public void setItemName(String itemName) {
		ItemName = itemName;
	}
	
	public String getQuality() {
		return Quality;
	}

	public void setQuality(String quality) {
		Quality = quality;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public Object getValue() {
		return Value;
	}

	public void setValue(Object value) {
		Value = value;
	}

}
