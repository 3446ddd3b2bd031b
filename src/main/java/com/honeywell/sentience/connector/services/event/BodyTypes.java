/*
 * Body type names; Body uses Text when given an empty type.
 */
package com.honeywell.sentience.connector.services.event;

public class BodyTypes
{
    public static final String Text = "TextualBody";
}
