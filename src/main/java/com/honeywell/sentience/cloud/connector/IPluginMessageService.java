/*
 * Starts and stops a plugin message service and reports the command details it registers.
 */
package com.honeywell.sentience.cloud.connector;

import com.honeywell.sentience.connector.services.systemcommand.RegisterCommandDetail;

import java.util.Set;

public interface IPluginMessageService {
    Set<RegisterCommandDetail> GetRegisterCommands();

    void Start();

    void Stop();
}
