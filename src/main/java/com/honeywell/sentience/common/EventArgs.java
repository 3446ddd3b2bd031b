package com.honeywell.sentience.common;

/**
 * Provides data for the event.
 * 
 */
public class EventArgs
{
}
