/*
 * Static front for command validation that hands all four arguments unchanged to
 * CommandSupported.check and returns its answer.
 */
package com.honeywell.tools.ssclient.dropbox.modules.devcommand;

import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.models.DevCommandNames;
import com.honeywell.tools.ssclient.dropbox.modules.devcommand.v1.CommandSupported;

public class Validator {

    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private Validator() { throw new UnsupportedOperationException(); }

    public static boolean validate(final CommandCommandIds commandId, final DevCommandNames commandName, final String commandParameters, final String authToken) {
        return CommandSupported.check(commandId, commandName, commandParameters, authToken);
    }
}
