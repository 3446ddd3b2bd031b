/*
 * Media type strings used as body formats; Body falls back to Json.
 */
package com.honeywell.sentience.connector.services.event;

public class BodyFormats
{
    public static final String Text = "text/html";

    public static final String Json = "application/json";
}
