/*
 * States ConnectionMonitor raises; AVAILABLE and RESUME trigger command registration.
 */
package com.honeywell.sentience.cloud.connector;

public enum ConnectionStates {
    AVAILABLE,
    LOST,
    LOST_HEARTBEAT,
    RESUME
}
