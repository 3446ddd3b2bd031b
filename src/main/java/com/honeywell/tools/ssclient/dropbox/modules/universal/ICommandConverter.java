/*
 * Declares one conversion from a CommandAsJson to a String.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;

/**
 * The command converter.
 */
public interface ICommandConverter {
	String convertCommandToJson(CommandAsJson commandAsJson);
}
