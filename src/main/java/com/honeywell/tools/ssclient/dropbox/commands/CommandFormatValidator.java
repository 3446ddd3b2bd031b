package com.honeywell.tools.ssclient.dropbox.commands;

import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;

/**
 * Validates a command against supported format versions.
 * <p>
 * If the command is in a known format then more validation
 * can be done (e.g. required data is present).
 */
class CommandFormatValidator {

    /**
     * Attempts to determine whether a provided command is in
     * a known format.
     * @param command JSON command as object
     * @return The version of the format found, or UNKNOWN
     */
    public CommandFormatVersions validateReceivedCommand(CommandAsJson command) {
        // A null command, or one that fails the V1 check, yields UNKNOWN.
        CommandFormatVersions version = CommandFormatVersions.UNKNOWN;

        if(command != null) {
            // V1 is the only format tried, so a command is either V1 or UNKNOWN.
            CommandFormatValidatorV1 versionOneValidator = new CommandFormatValidatorV1();
            if (versionOneValidator.validateRequiredCommandKeys(command)) {
                version = CommandFormatVersions.V1;
            }
        }
        return version;
    }

}
