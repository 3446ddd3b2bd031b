/*
 * Holds an event body's value together with its type and format.
 */
package com.honeywell.sentience.connector.services.event;

public class Body
{
    private String Type;
    private String Format;
    private String Value;

    /**
     * An empty type becomes BodyTypes.Text and an empty format becomes BodyFormats.Json; a null
     * type or format throws NullPointerException at length().
     */
    public Body(String value, String type, String format)
    {
        this.Value = value;
        if (type.length() > 0)
        {
            this.Type = type;
        }
        else
        {
            this.Type = BodyTypes.Text;
        }
        if (format.length() > 0)
        {
            this.Format = format;
        }
        else
        {
            this.Format = BodyFormats.Json;
        }
    }

}
