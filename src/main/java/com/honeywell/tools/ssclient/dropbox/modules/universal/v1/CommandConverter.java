/*
 * Serializes a V1 command object to its JSON string with Gson, returning "" if writing fails.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal.v1;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.modules.universal.ICommandConverter;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import timber.log.Timber;

public class CommandConverter implements ICommandConverter, IConstants {

    @Override
    public String convertCommandToJson(CommandAsJson command) {
        String commandAsJson = "";
        Gson gson = new Gson();
        // The input must be a CommandAsJsonV1, or the cast throws ClassCastException.
        CommandAsJsonV1 commandAsJsonV1 = (CommandAsJsonV1) command;
        try {
            commandAsJson = gson.toJson(commandAsJsonV1);
        } catch (JsonIOException e) {
            Timber.e(e);
        }

        return commandAsJson;
    }
}
