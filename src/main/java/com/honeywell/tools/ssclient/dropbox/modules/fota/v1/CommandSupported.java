/*
 * Accepts a command only when it is INSTALLOTA with one of three priority strings; everything else
 * is reported unsupported.
 */
package com.honeywell.tools.ssclient.dropbox.modules.fota.v1;

import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;

public class CommandSupported {

    private CommandSupported() {
        throw new UnsupportedOperationException();
    }

    public static boolean check(final CommandCommandIds command, final String priority) {
        if (command.equals(CommandCommandIds.INSTALLOTA)) {
            // Matching is exact and case-sensitive, so "optional" fails; a null priority throws
            // NullPointerException.
            return priority.equals("OPTIONAL") ||
                    priority.equals("IMMEDIATE") || priority.equals("MANDATORY");
        }
        else {
            return false;
        }
    }
}
