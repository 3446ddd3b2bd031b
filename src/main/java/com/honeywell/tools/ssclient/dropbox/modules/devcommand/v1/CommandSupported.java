/*
 * Decides whether a command can run: it accepts only RUNCOMMAND ids whose dev-command name is one
 * of nine listed names, the same nine that DevCommandV1Processor.processInProgress has its own
 * branches for, so the two lists must change together.
 */
package com.honeywell.tools.ssclient.dropbox.modules.devcommand.v1;

import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.models.DevCommandNames;

public class CommandSupported {

    private CommandSupported() { throw new UnsupportedOperationException(); }

    public static boolean check(final CommandCommandIds commandId, final DevCommandNames commandName, final String commandParameters, final String authToken) {
        // A null commandId, or a null commandName reaching the switch, throws NullPointerException
        // rather than returning false.
        if (!commandId.equals(CommandCommandIds.RUNCOMMAND)) {
            return false;
        }

        boolean result = true;
        switch (commandName) {
            case FACTORY_RESET:
            case ENTERPRISE_RESET:
            case RVSTART:
            case RVSTOP:
            case RVPSTART:
            case SANITIZE:
            case REBOOT:
            case ONDEMAND_TELEMETRY:
            case REQUEST_FILE:
                break;

            default:
                result = false;
                break;
        }

        return result;
    }
}
