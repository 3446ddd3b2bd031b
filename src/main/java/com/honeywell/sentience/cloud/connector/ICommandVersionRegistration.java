/*
 * Start subscribes to connection events; Stop unsubscribes and allows re-registration.
 */
package com.honeywell.sentience.cloud.connector;

public interface ICommandVersionRegistration {
    void Start();

    void Stop();
}
