/*
 * Converts the command details reported by an IPluginMessageService into a set of RegisterCommand
 * objects, each carrying a command type and version.
 */
package com.honeywell.sentience.cloud.connector;

import com.honeywell.sentience.connector.services.systemcommand.RegisterCommand;
import com.honeywell.sentience.connector.services.systemcommand.RegisterCommandDetail;

import java.util.HashSet;
import java.util.Set;

public class RegisterCommandBuilder implements IRegisterCommandBuilder {

    private final IPluginMessageService pluginMessageService;

    public RegisterCommandBuilder(IPluginMessageService pluginMessageService) {
        this.pluginMessageService = pluginMessageService;
    }

    @Override
    public Set<RegisterCommand> GetRegisterCommands() {
        Set<RegisterCommand> commands = new HashSet<RegisterCommand>();
        Set<RegisterCommandDetail> registerCommands = this.pluginMessageService.GetRegisterCommands();
        // Drops a null entry so that GetCommandItem never dereferences null; this edits the set
        // returned by the service in place.
        registerCommands.remove(null);
        for (RegisterCommandDetail cmdDetail : registerCommands) {
            // Because the result is a HashSet, two details that map to equal RegisterCommand
            // objects produce a single entry.
            commands.add(GetCommandItem(cmdDetail));
        }
        return commands;
    }

    /**
     * Maps a command detail to a RegisterCommand.
     */
    private RegisterCommand GetCommandItem(RegisterCommandDetail cmdDetail) {
        // Only the command and version are copied; no other field of the detail reaches the
        // RegisterCommand.
        RegisterCommand commandItem = new RegisterCommand();
        commandItem.setCommandType(cmdDetail.getCommand());
        commandItem.setVersion(cmdDetail.getVersion());
        return commandItem;
    }
}
