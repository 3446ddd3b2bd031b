/*
 * Declares one check that takes the commands DAO and a JSON command and returns a boolean.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import com.honeywell.tools.ssclient.dropbox.data.CommandsDao;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;

/**
 * The command checker.
 */
public interface ICommandChecker {
    boolean checkCommand(CommandsDao commandsDao, CommandAsJson commandAsJson);
}
