/*
 * Decides whether the external-command module accepts a command id by delegating to the v1
 * supported-command check.
 */
package com.honeywell.tools.ssclient.dropbox.modules.extcommand;

import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.modules.extcommand.v1.CommandSupported;

/**
 * Validator
 *
 */
public class Validator {

    /**
     * Private Constructor
     */
    private Validator() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns true only for ids the v1 check accepts; a null id throws inside that check.
     */
    public static boolean validate(CommandCommandIds commandId) {
        return
                CommandSupported.check(commandId);
    }
}
