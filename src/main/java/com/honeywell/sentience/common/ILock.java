/*
 * Empty package-private marker interface that LockFactory implements.
 */
package com.honeywell.sentience.common;

interface ILock
{    
}
