/*
 * Reports whether a V1 command duplicates a stored one by scanning every stored command and
 * comparing request ids. Stored commands with no version or a non-V1 version are skipped, as are
 * those whose JSON does not parse into a V1 command.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal.v1;

import com.honeywell.tools.ssclient.dropbox.commands.CommandFormatVersions;
import com.honeywell.tools.ssclient.dropbox.commands.CommandInstanceFactory;
import com.honeywell.tools.ssclient.dropbox.data.CommandsDao;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.modules.universal.ICommandChecker;

import java.util.List;

public class CommandChecker implements ICommandChecker {

    @Override
    public boolean checkCommand(CommandsDao commandsDao, CommandAsJson commandAsJson) {
        boolean isDuplicate = false;
        // The cast throws ClassCastException if the caller passes a command that is not V1.
        CommandAsJsonV1 commandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
        List<Commands> existingCommands = commandsDao.selectAll();
        for (Commands existingCommand : existingCommands) {
            // valueOf throws IllegalArgumentException if a stored version string is not a
            // CommandFormatVersions name.
            if (existingCommand.getCommandVersion() == null || CommandFormatVersions.valueOf(existingCommand.getCommandVersion()) != CommandFormatVersions.V1)
                continue;

            CommandInstanceFactory commandFactory = new CommandInstanceFactory();
            CommandAsJsonV1 existingCommandAsJson = commandFactory.makeCommandAsJsonV1(existingCommand.getCommandAsJson());
            // The first match returns true; an empty table returns false.
            if (existingCommandAsJson != null && commandAsJsonV1.getRequestId().equals(
                    existingCommandAsJson.getRequestId())) {
                isDuplicate = true;
                break;
            }
        }
        return isDuplicate;
    }
}
