/*
 * Reads and writes registration properties as a string-to-string map.
 */
package com.honeywell.sentience.cloud.connector;

import java.util.Map;

public interface IRegistrationStore {
    Map<String, String> Read();

    void Write(Map<String, String> prop);
}
