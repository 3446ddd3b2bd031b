/*
 * Mutable key and value pair of strings for an event's body properties; both stay null until set.
 */
package com.honeywell.sentience.connector.services.event;

public class BodyProperty
{
    private String Key;
    private String Value;

    public void setValue(String Value)
    {
        this.Value = Value;
    }

    public String getValue()
    {
        return this.Value;
    }

    public String getKey()
    {
        return this.Key;
    }

    public void setKey(String Key)
    {
        this.Key = Key;
    }
}
