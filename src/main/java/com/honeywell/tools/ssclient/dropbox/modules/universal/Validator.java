/*
 * Static entry point that picks a command validator from the command's format version and returns
 * its verdict. Only V1 has a validator; any other version is rejected.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandValidator;

public class Validator {

    private Validator() {
        throw new UnsupportedOperationException();
    }

    public static boolean validate(CommandAsJson commandAsJson) {
        ICommandValidator commandValidator = null;
        switch (commandAsJson.getCommandFormatVersion()) {
        case V1:
            commandValidator = new CommandValidator();
            break;
        default:
            break;
        }
        // An unsupported format version leaves the validator null, which counts as invalid rather
        // than an error.
        if (commandValidator == null)
            return false;

        return commandValidator.validate(commandAsJson);
    }
}
