package com.honeywell.tools.ssclient.dropbox.modules.universal;

import com.honeywell.tools.ssclient.dropbox.models.CommandUpdateDetails;
import com.honeywell.tools.ssclient.dropbox.models.Commands;

/**
 * Updates a Commands object with the given update details.
 */
public interface ICommandUpdater {
    /**
     * Applies the update details and returns the resulting Commands object for the caller to use.
     */
    public Commands updateCommand(Commands command, CommandUpdateDetails commandUpdateDetails);
}
