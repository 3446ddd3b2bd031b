/*
 * Accepts exactly one command id, FWDCOMMAND, and reports every other id as unsupported.
 */
package com.honeywell.tools.ssclient.dropbox.modules.extcommand.v1;

import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;

public class CommandSupported {

    private CommandSupported() {
        throw new UnsupportedOperationException();
    }

    /**
     * Calls equals on the argument, so a null id throws.
     */
    public static boolean check(CommandCommandIds commandId) {
        return commandId.equals(CommandCommandIds.FWDCOMMAND);
    }
}
