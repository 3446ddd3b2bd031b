/*
 * Lists the command ids that the v1 device-config path accepts: only SETRAWCONFIG passes.
 */
package com.honeywell.tools.ssclient.dropbox.modules.devconfig.v1;

import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;

public class CommandSupported {

    private CommandSupported() {
        throw new UnsupportedOperationException();
    }

    /**
     * Calls equals on commandId, so a null id throws instead of returning false.
     */
    public static boolean check(CommandCommandIds commandId) {
        return commandId.equals(CommandCommandIds.SETRAWCONFIG);
    }
}
