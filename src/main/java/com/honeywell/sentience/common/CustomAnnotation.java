/*
 * Tags a class, readable at runtime, with a message type name and version number, as the heartbeat
 * and event message classes do.
 */
package com.honeywell.sentience.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CustomAnnotation
{
    public String MessageType();
    public int MessageVersion();    
}
