/*
 * Declares one check of a CommandAsJson that returns a boolean.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;

/**
 * The command validator.
 */
public interface ICommandValidator {
    boolean validate(CommandAsJson commandAsJson);
}
